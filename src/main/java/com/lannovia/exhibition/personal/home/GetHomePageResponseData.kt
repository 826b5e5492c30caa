/*
 * Payload that getHomePage returns inside BaseResponse: read-only strings followed by three lists,
 * adlist, caselist and servicelist.
 */
package com.lannovia.exhibition.personal.home

/**
 * This is not a data class, unlike the beans around it, so equals compares references and toString
 * shows no fields.
 */
class GetHomePageResponseData(val ztype: String,
                              val zheaderpic: String,
                              val zcompany: String,
                              val zaddress: String,
                              val zcontent: String,
                              val zusername: String,
                              val zworkyear: String,
                              val zheaderpicshow: String,
                              val adlist: List<AdListBean>,
                              val caselist: List<CaseListBean>,
                              val servicelist: List<ServiceListBean>)
