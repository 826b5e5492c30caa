package com.lannovia.exhibition.drawing

/**
 * 美术接口请求参数
 */
data class DrawingFilter(
        val zid: String,//筛选编号
        val zval: String//筛选值
)
