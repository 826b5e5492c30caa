/*
 * Holds one project's details as mutable properties. All are nullable except iscan, which defaults
 * to 0. user2list carries the Participant records for the project.
 */
package com.lannovia.exhibition.personal.project

class ProjectDetails {
    var user2list: ArrayList<Participant>? = null
    var count: String? = null
    var zthreetype: String? = null
    var ztwotype: String? = null
    var iscan: Int = 0
    var zid: String? = null
    var zcompany: String? = null
    var zname: String? = null
    var zcontent: String? = null
    var zspace: String? = null
    var zcity: String? = null
    var zcontacttel: String? = null
    var zcontactname: String? = null
    var zaddress: String? = null
    var zstarttime: String? = null
    var zstatus: String? = null
    var zprice: String? = null
}
