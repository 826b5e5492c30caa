/*
 * Paged per-user project list request whose timestamp is fixed, in epoch seconds, when the object
 * is built.
 */
package com.lannovia.exhibition.personal.project

class GetUserProjectListRequest {
    var uid: String? = null
    val timestamp = (System.currentTimeMillis() / 1000).toString()
    var num: String? = null
    var pagesize: String? = null
}
