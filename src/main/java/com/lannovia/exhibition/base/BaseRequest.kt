/*
 * Common request fields, captured when each request object is constructed.
 */
package com.lannovia.exhibition.base

import com.lannovia.exhibition.common.util.StorageUtils

open class BaseRequest {
    /**
     * Unix time in seconds, for example 1700000000123 ms becomes "1700000000".
     */
    val timestamp: String = (System.currentTimeMillis() / 1000).toString()
    var uid: String? = StorageUtils.getCurrentToken()
    val version: String = "1.2.0"
    val system: String = "Android"
}
