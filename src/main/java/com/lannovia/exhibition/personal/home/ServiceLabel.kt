package com.lannovia.exhibition.personal.home

/**
 * Element of the list returned by getServiceLabel. Its fields are read-only.
 */
data class ServiceLabel(
    val bid: String,
    val zname: String,
    val zcreated: String,
    val zpid: String
)
