package com.lannovia.exhibition.app

import com.lannovia.exhibition.base.ServiceFactory

/**
 * 全局常量
 */
object Constants {
    /** Toast 显示时长(毫秒), 同一内容在此时间内不重复显示 */
    const val TOAST_DURATION = 2000L

    /** 服务端的"是"/"否"标志 */
    const val VALUE_TRUE = "1"
    const val VALUE_FALSE = "0"

    /** 协议页面地址, 后接协议类型, 如 "5" */
    val PROTOCOL_BASE: String
        get() = ServiceFactory.requestRetrofit.baseUrl().toString() + "file/show-yx?type="
}
