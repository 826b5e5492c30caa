/*
 * Holds an optional uid with a per-instance seconds timestamp, fixed version and platform.
 */
package com.lannovia.exhibition.personal.userinfo

class SetUserInfoRequest {

    var uid: String? = null

    val timestamp = (System.currentTimeMillis() / 1000).toString()

    val version = "1.2.0"

    val system = "Android"

}
