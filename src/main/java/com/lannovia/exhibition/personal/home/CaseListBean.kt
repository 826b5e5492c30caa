/*
 * Immutable data holder for one element of caselist in GetHomePageResponseData.
 */
package com.lannovia.exhibition.personal.home

data class CaseListBean(
    val ztitle: String,
    val zpic: String,
    val baseUrl: String
)
