/*
 * Reads ints from the app's private "config" preferences file and returns defValue when the key is
 * absent.
 */
package com.lannovia.exhibition.utils

import android.content.Context

/**
 * SharedPreferences 读取工具
 */
object SpUtils {
    private const val SP_NAME = "config"

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, defValue)
    }
}
