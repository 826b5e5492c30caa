/*
 * Mutable data holder that pairs an image source and its isNetUrl flag with showUrl.
 */
package com.lannovia.exhibition.personal.home

data class AdvertisementBean(
    var imageSrc: String,
    var isNetUrl: Boolean,
    var showUrl: String
)
