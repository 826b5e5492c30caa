/*
 * Holds one row of the share list as received from the server; every field is nullable and starts
 * as null.
 */
package com.lannovia.exhibition.share

class ShareListData {
    var shareurl: String? = null
    var zpic: String? = null
    var ztitle: String? = null
    var zuid: String? = null
    var Zuser: String? = null
    var zheaderpic: String? = null
    var timestr: String? = null
    var zid: String? = null
    var zcreated: String? = null
}
