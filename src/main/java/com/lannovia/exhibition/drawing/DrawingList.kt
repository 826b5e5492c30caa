package com.lannovia.exhibition.drawing

/**
 *  展位图
 */
class DrawingList(
        val zid: String,//zid
        val zname: String,//zname
        val zprice: String,//zprice
        val spacename: String,//适用面积
        val pathname: String,//开线方向
        val zpic: String//图纸
) {
    /**
     * 购买状态
     */
    var zstatus: String? = null
}
