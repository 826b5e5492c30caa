/*
 * Covers the new-user entry screen: its register, login and later buttons, and sign-in through the
 * QQ and WeChat platforms of ShareSDK. The platform tests loop over both platforms with a fresh
 * screen each time, click the platform button, then either wait for NavigationActivity or deliver
 * a cancel through the platform's registered listener. The stored user is looked up through the
 * token in StorageUtils, so these checks rely on the chain having saved both.
 */
package com.lannovia.exhibition.login

import android.view.View
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NewUserActivityTest : AppTest() {


    private fun newUser() = Robolectric.buildActivity(NewUserActivity::class.java).setup().get()

    @Test
    fun registerLoginAndLaterButtons() {
        val activity = newUser()
        activity.findViewById<View>(R.id.registerText).performClick()
        // nextStartedActivity removes the intent it returns, so the next click's intent is the one
        // read after it.
        assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.loginText).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.registerLaterText).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun qqAndWeChatLoginRunTheSignInChain() {
        for ((button, platform, nickname) in listOf(Triple(R.id.qqLogin, QQ.NAME, "QQ用户"), Triple(R.id.weChatLogin, Wechat.NAME, "微信用户"))) {
            val activity = newUser()
            activity.findViewById<View>(button).performClick()
            // Waiting with peek keeps the intent for the nextStartedActivity assertion below.
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(NavigationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            // The loading dialog shown during the platform login must be dismissed once the chain
            // ends.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            val stored = UserModel.getUserByToken(StorageUtils.getCurrentToken()!!)!!
            assertEquals(nickname, stored.nickname)
            val platformUser = ShareSDK.getPlatform(platform).db.userId
            // The user id in the platform's db must be stored in the binding field of the platform
            // used: isBindQQ for QQ, isBindWechat otherwise.
            assertEquals(platformUser, if (platform == QQ.NAME) stored.isBindQQ else stored.isBindWechat)
        }
    }

    @Test
    fun cancelledPlatformLoginClosesTheLoading() {
        for ((button, platform) in listOf(R.id.qqLogin to QQ.NAME, R.id.weChatLogin to Wechat.NAME)) {
            val activity = newUser()
            activity.findViewById<View>(button).performClick()
            // The loading dialog is already showing right after the click, before any platform
            // answer.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            // the stand-in always signs in; the platform's cancel is delivered before its answer runs
            ShareSDK.getPlatform(platform).platformActionListener.onCancel(ShareSDK.getPlatform(platform), Platform.ACTION_AUTHORIZING)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
