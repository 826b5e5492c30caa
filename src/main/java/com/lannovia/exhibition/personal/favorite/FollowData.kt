/*
 * A plain mutable holder for one followed item. Every property is a nullable String that starts as
 * null, so readers must handle any field that is missing from the source data.
 */
package com.lannovia.exhibition.personal.favorite

class FollowData {
    var drawid: String? = null
    var drawpic: String? = null
    var pname: String? = null

    var zaddress: String? = null
    var kefuphone: String? = null
    var userphone: String? = null
    var pprice: String? = null
    var spacename:String? = null
    var zcompany: String? = null
    var zusername: String? = null
    var zuser2id: String? = null
    var zid: String? = null
    var zheaderpic: String? = null
    var ztypetwo: String? = null
    var zprice: String? = null
    var pathname: String? = null
    var kefuid: String? = null
}
