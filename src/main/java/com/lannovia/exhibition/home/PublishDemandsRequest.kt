/*
 * A BaseRequest subclass with twelve mutable nullable strings, each null until a caller assigns
 * it, so callers fill in only the values they have.
 */
package com.lannovia.exhibition.home

import com.lannovia.exhibition.base.BaseRequest

class PublishDemandsRequest: BaseRequest() {
    var zcontactname: String? = null
    var zcontacttel: String? = null
    var zcity: String? = null
    var ztwotype: String? = null
    var zthreetype: String? = null
    var zname: String? = null
    var zspace: String? = null
    var zprice: String? = null
    var zaddress: String? = null
    var zstarttime: String? = null
    var zendtime: String? = null
    var zcontent: String? = null

}
