package com.lannovia.exhibition.common.util

import android.util.Log
import com.lannovia.exhibition.BuildConfig

/**
 * 日志工具, 仅在 debug 包输出
 */
object LogUtils {

    @JvmStatic
    fun e(tag: String, msg: String?) {
        if (BuildConfig.DEBUG) Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun e(tag: String, msg: String?, tr: Throwable?) {
        if (BuildConfig.DEBUG) Log.e(tag, msg.toString(), tr)
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        if (BuildConfig.DEBUG) Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        if (BuildConfig.DEBUG) Log.i(tag, msg.toString())
    }
}
