package com.lannovia.exhibition.bean

/**
 * 案例: 图片地址和描述
 */
class MyCaseBean {
    var pic: String? = null
    var name: String? = null
}
