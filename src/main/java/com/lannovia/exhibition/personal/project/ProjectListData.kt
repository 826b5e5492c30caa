/*
 * Holds one project list row. Every property is a nullable String that defaults to null, so
 * readers must handle absent values.
 */
package com.lannovia.exhibition.personal.project

class ProjectListData {
    var zname: String? = null
    var zstarttime: String? = null
    var expired: String? = null
    var zstatus: String? = null
    var zspace: String? = null
    var zcity: String? = null
    var zthreetype: String? = null
    var zcontent: String? = null
    var zcreated: String? = null
    var zisend: String? = null
    var zid: String? = null
}
