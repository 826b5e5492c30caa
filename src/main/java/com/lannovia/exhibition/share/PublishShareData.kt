/*
 * Holds the nullable share URL returned after publishing a share.
 */
package com.lannovia.exhibition.share

/**
 * 说    明：发布分享返回
 */
class PublishShareData(shareurl: String? = null) {

    val shareurl: String? = shareurl
}
