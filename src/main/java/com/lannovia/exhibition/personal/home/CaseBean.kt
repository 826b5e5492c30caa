/*
 * Mutable data holder for an image and an optional title, where isNetUrl defaults to true.
 */
package com.lannovia.exhibition.personal.home

data class CaseBean(
    var imageSrc: String,
    var title: String?,
    var isNetUrl: Boolean = true,
    var baseUrl: String?
)
