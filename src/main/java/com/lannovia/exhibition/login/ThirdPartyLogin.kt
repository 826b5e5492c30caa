/*
 * Drives QQ and WeChat one-tap sign-in through ShareSDK. Each login method gets its platform,
 * calls SSOSetting(false), attaches a PlatformActionListener and only then calls authorize(), so
 * the listener is in place before the flow starts. On completion the profile is read back from the
 * platform's db into a ThirdPartyMessage, with sex mapped to User constants, and passed to func.
 * On error any valid authorization is removed, and only the QQ flow reports cancel or error to its
 * caller.
 */
package com.lannovia.exhibition.login

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.lannovia.exhibition.common.util.LogUtils
import com.lannovia.exhibition.model.database.User

object ThirdPartyLogin {

    /**
     * QQ一键登录
     *
     * @param onFail 取消或失败时执行
     * @param func 登录成功后执行该函数参数
     */
    fun qqLogin(onFail: () -> Unit = {}, func: (message: ThirdPartyMessage) -> Unit) {
        val qqPlatform = ShareSDK.getPlatform(QQ.NAME)
        qqPlatform.SSOSetting(false)
        qqPlatform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(
                platform: Platform?, action: Int,
                result: HashMap<String, Any>?
            ) {
                LogUtils.e("Login", "QQ Login complete")
                // The profile comes from the platform's db, not from the result map, which is
                // ignored here.
                val message = getQQMessage()
                // 将平台返回的性别转换为User中的取值
                message.sex = if (message.sex == "m") User.MALE else User.FEMALE
                func(message)
            }

            // Cancel only reports to onFail; unlike onError it leaves any stored authorization in
            // place.
            override fun onCancel(platform: Platform?, action: Int) {
                LogUtils.e("Login", "QQ Login cancel")
                onFail()
            }

            override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                // Removes a still-valid authorization before onFail runs.
                removeQQMessage()
                LogUtils.e("Login", "QQ Login Error, action = $action")
                t?.printStackTrace()
                onFail()
            }

        })
        qqPlatform.authorize()
    }

    /**
     * 微信一键登录
     */
    fun weChatLogin(func: (message: ThirdPartyMessage) -> Unit) {
        val weChatPlatform = ShareSDK.getPlatform(Wechat.NAME)
        weChatPlatform.SSOSetting(false)
        weChatPlatform.setPlatformActionListener(object : PlatformActionListener {
                override fun onComplete(
                    platform: Platform?,
                    action: Int,
                    result: HashMap<String, Any>?
                ) {
                    LogUtils.e("Login", "WeChat Login complete")
                    val message = getWeChatMessage()
                    // 将平台返回的性别转换为User中的取值
                    message.sex = if (message.sex == "m") User.MALE else User.FEMALE
                    func(message)
                }

                override fun onCancel(platform: Platform?, action: Int) {
                    LogUtils.e("Login", "WeChat Login cancel")
                }

                override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                    removeWeChatMessage()
                    LogUtils.e("Login", "WeChat Login Error, action = $action")
                    t?.printStackTrace()
                }

            })
        weChatPlatform.authorize()
    }

    /**
     * 获取QQ登录的用户信息
     */
    fun getQQMessage(): ThirdPartyMessage {
        val qqPlatform = ShareSDK.getPlatform(QQ.NAME)
        val message = ThirdPartyMessage()
        message.unionID = qqPlatform.db.userId
        message.nickname = qqPlatform.db.userName
        message.headImageUrl = qqPlatform.db.userIcon
        message.sex = qqPlatform.db.userGender
        return message
    }

    /**
     * 获取微信登录的用户信息
     */
    fun getWeChatMessage(): ThirdPartyMessage {
        val weChatPlatform = ShareSDK.getPlatform(Wechat.NAME)
        val message = ThirdPartyMessage()
        message.unionID = weChatPlatform.db.userId
        message.nickname = weChatPlatform.db.userName
        message.headImageUrl = weChatPlatform.db.userIcon
        message.sex = weChatPlatform.db.userGender
        return message
    }

    /**
     * Calls removeAccount(true) only when isAuthValid is true; otherwise it does nothing.
     */
    fun removeQQMessage() {
        val qqPlatform = ShareSDK.getPlatform(QQ.NAME)
        if (qqPlatform.isAuthValid) {
            qqPlatform.removeAccount(true)
        }
    }

    /**
     * Same guard as removeQQMessage, applied to the WeChat platform.
     */
    fun removeWeChatMessage() {
        val weChatPlatform = ShareSDK.getPlatform(Wechat.NAME)
        if (weChatPlatform.isAuthValid) {
            weChatPlatform.removeAccount(true)
        }
    }

}
