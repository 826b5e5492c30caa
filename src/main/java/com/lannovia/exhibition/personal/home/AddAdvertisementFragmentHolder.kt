/*
 * Implemented by whoever hosts the fragment, to receive image URLs.
 */
package com.lannovia.exhibition.personal.home

/**
 * @描述： 持有"广告设置Fragment"的对象需要实现该接口，用于接收广告图片列表
 */
interface AddAdvertisementFragmentHolder {
    fun updateAdvertisementList(adList: List<String>)
}
