/*
 * Keeps small app values in one SharedPreferences file, opened from ExhibitionApp.appContext in
 * private mode on every call. Typed get/put helpers do the reads and writes, and named wrappers
 * bind them to fixed keys for the login token, RongCloud token, avatar path, first-launch flag and
 * WeChat pay status. Writes use apply, so later reads see them at once while the disk write
 * finishes in the background.
 */
package com.lannovia.exhibition.common.util

import android.content.Context

import com.lannovia.exhibition.app.ExhibitionApp

object StorageUtils {

    val SP_STORAGE = "app"

    val LOGIN_USER = "loginUser"

    /**
     * Read-once value: getWXStatus returns the stored code and then overwrites it with
     * Integer.MIN_VALUE, so a second call returns MIN_VALUE until storageWXStatus runs again.
     */
    val WX_PAY_STATUS = "wxStatus"


    /**
     * Absent on a fresh install, so isFirstLaunch reads true until hasLaunched stores false.
     */
    val FIRST_LAUNCH = "firstLaunch"

    val RONG_CLOUD_TOKEN = "RongCloud"

    val USER_HEADER = "userHead"
    /**
     *  保存融云Token
     */
    fun storageRongCloudToken(token:String?){
        putSpString(RONG_CLOUD_TOKEN,token)
    }
    /**
     *  获取融云Token
     */
    fun getRongCloudToken():String?{
        return getSpString(RONG_CLOUD_TOKEN)
    }


    fun storageToken(token: String?) {
        putSpString(LOGIN_USER, token)
    }

    fun getCurrentToken(): String? {
        return getSpString(LOGIN_USER)
    }


    fun isFirstLaunch(): Boolean {
        return getSpBoolean(FIRST_LAUNCH)
    }


    fun hasLaunched() {
        putSpBoolean(FIRST_LAUNCH, false)
    }

    /**
     * 存储微信支付状态码
     */
    fun storageWXStatus(statusCode: Int) {
        putSpInt(WX_PAY_STATUS, statusCode)
    }

    /**
     * 获取微信支付状态码
     */
    fun getWXStatus(): Int {
        return getSpInt(WX_PAY_STATUS)
    }

    ////////////////////////
    //   Sp
    ///////////////////////

    fun getSpString(key: String): String? {
        val sp = ExhibitionApp.appContext.getSharedPreferences(SP_STORAGE, Context.MODE_PRIVATE)
        return sp.getString(key, null)
    }

    /**
     * 读取到有效值后会把微信支付状态重置为 Integer.MIN_VALUE
     */
    fun getSpInt(key: String): Int {
        val sp = ExhibitionApp.appContext.getSharedPreferences(SP_STORAGE, Context.MODE_PRIVATE)
        // Integer.MIN_VALUE doubles as "nothing stored", so storing that exact value looks the
        // same as never storing one.
        val value = sp.getInt(key, Integer.MIN_VALUE)
        if (value != Integer.MIN_VALUE)
            storageWXStatus(Integer.MIN_VALUE)
        return value
    }

    fun getSpBoolean(key: String): Boolean {
        val sp = ExhibitionApp.appContext.getSharedPreferences(SP_STORAGE, Context.MODE_PRIVATE)
        return sp.getBoolean(key, true)
    }


    fun putSpString(key: String, value: String?) {
        val sp = ExhibitionApp.appContext.getSharedPreferences(SP_STORAGE, Context.MODE_PRIVATE)
        // Passing null to putString removes the key, so storageToken(null) or
        // storageUserHeader(null) clears the entry and later reads return null.
        sp.edit().putString(key, value).apply()
    }

    fun putSpInt(key: String, value: Int) {
        val sp = ExhibitionApp.appContext.getSharedPreferences(SP_STORAGE, Context.MODE_PRIVATE)
        sp.edit().putInt(key, value).apply()
    }

    fun putSpBoolean(key: String, value: Boolean) {
        val sp = ExhibitionApp.appContext.getSharedPreferences(SP_STORAGE, Context.MODE_PRIVATE)
        sp.edit().putBoolean(key, value).apply()
    }


    /**
     *  保存我的头像路径
     */
    fun storageUserHeader(userHeader:String?){
        putSpString(USER_HEADER,userHeader)
    }

    /**
     *  获取我的头像路径
     */
    fun getUserHeader():String?{
        return getSpString(USER_HEADER)
    }

}
