/*
 * Profile page data for one user, where every field starts as an empty string or empty list; the
 * outer class and all four nested item classes implement Serializable because Java serialization
 * of the Intent extra must write the whole object graph.
 */
package com.lannovia.exhibition.personal.userinfo

import java.io.Serializable

/**
 * 用户主页信息(user/user-msg), 经 Intent 传给 PersonInfoActivity
 */
class UserInfoDetail : Serializable {
    val zheaderpic: String = ""
    val zheaderpic1: String = ""
    val name: String = ""
    val sex: String = ""
    val type: String = ""          // 身份, 2 供应商, 3 展商
    val typetwo: String = ""       // 供应商类型 4-7
    val userinfo: String = ""
    val introduction: String = ""
    val zusername: String = ""
    val zcompany: String = ""
    val zaddress: String = ""
    /**
     * Each list holds one of the nested item types below, so code reading them can iterate without
     * a null check while the defaults stand.
     */
    val serList: List<SerListBean> = emptyList()
    val demand: List<DemandBean> = emptyList()
    val share: List<ShareBean> = emptyList()
    val draw: List<DrawBean> = emptyList()

    // 服务分类
    class SerListBean : Serializable {
        val bid: String = ""
        val zname: String = ""
    }

    // 发布的需求
    class DemandBean : Serializable {
        val zid: String = ""
        val zname: String = ""
        val zcity: String = ""
        val zstarttime: String = ""
        val zspace: String = ""
        val zcontent: String = ""
        val zcreated: String = ""
    }

    // 最新动态(分享)
    class ShareBean : Serializable {
        val zpic: String = ""
        val ztitle: String = ""
        val zcreated: String = ""
        val shareurl: String = ""
    }

    // 发布的图纸
    class DrawBean : Serializable {
        val zid: String = ""
        val zpic: String = ""
        val zname: String = ""
        val spacename: String = ""
        val pathname: String = ""
        val zprice: String = ""
    }
}
