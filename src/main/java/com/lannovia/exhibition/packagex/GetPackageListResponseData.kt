/*
 * Holds one package entry from a list response. The two contact fields are mutable, optional and
 * null unless set.
 */
package com.lannovia.exhibition.packagex

data class GetPackageListResponseData(
    val pishot: String,
    val pid: String,
    val pname: String,
    val pspace: String,
    val ppath: String,
    val pprice: String,
    val pimage: String,
    val addressname: String,
    val spacename: String,
    val pathname: String,
    var kefuid: String? = null,
    var kefuphone: String? = null
)
