package com.lannovia.exhibition.app

import android.app.Application
import android.content.Context

/**
 * 应用入口, 保存全局 Context
 */
class ExhibitionApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext
    }

    companion object {
        /** 微信开放平台 AppID */
        const val WE_CHAT_APP_ID = "wx0000000000000000"

        /** 数据库等需要 Application 的地方使用 */
        lateinit var instance: ExhibitionApp

        lateinit var appContext: Context
    }
}
