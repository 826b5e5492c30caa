/*
 * Wraps the RongIM chat SDK to connect the current user, supply names and portraits for chat
 * users, and open chat screens. connect also installs a user info provider. That provider fetches
 * profiles through the activity passed to connect and pushes each result into RongIM's user cache.
 * The start methods only forward their arguments to RongIM.
 */
package com.lannovia.exhibition.chat

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.util.Log
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.util.LogUtils
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.UserSimpleInfo
import io.rong.imkit.RongIM
import io.rong.imkit.utils.SystemUtils
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

object RongCloud {
    /**
     * Connects with the given token only when the current process name equals the package name.
     * From any other process it does nothing, so no provider is installed either.
     */
    fun connect(token: String, applicationInfo: ApplicationInfo, activity: BaseActivity) {
        Log.i("===", "--rong---")
        // Only connect from the app's main process
        if (applicationInfo.packageName == SystemUtils.getCurProcessName(activity.applicationContext)) {
            RongIM.connect(token, object : RongIMClient.ConnectCallback() {
                override fun onTokenIncorrect() {
                    // Retries with the stored token. A blank stored token, or the same one just
                    // rejected, ends the retries.
                    val newToken = StorageUtils.getRongCloudToken()
                    if (newToken != null && newToken.trim().isNotEmpty() && newToken != token) {
                        RongCloud.connect(newToken, applicationInfo, activity)
                    }
                    LogUtils.e("RongCloudConnect", "token incorrect")
                }

                override fun onSuccess(userid: String) {
                    LogUtils.d("RongCloudConnect", "--onSuccess" + userid)

                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    LogUtils.e("RongCloudConnect", "--onError" + errorCode)
                }
            })
            // The second argument, true, lets RongIM cache the user info it receives. The requests
            // are tied to the activity passed to connect.
            RongIM.setUserInfoProvider(object : RongIM.UserInfoProvider {

                override fun getUserInfo(userID: String?): UserInfo? {

                    val request = BaseRequest()
                    request.uid = userID
                    activity.addSubScribe(ServiceFactory.get(LoginService::class.java).getUserSimpleInfo(request), object : ResponseSubscriber<UserSimpleInfo>() {
                        override fun requestSuccess(message: String, data: UserSimpleInfo) {
                            RongIM.getInstance().refreshUserInfoCache(UserInfo(userID, data.zusername, Uri.parse(data.zheaderpic)))
                        }

                        override fun requestComplete() {

                        }

                    })
                    // Returns null at once, so RongIM has no info for this user yet. When the
                    // request succeeds, refreshUserInfoCache above supplies the name and portrait.
                    return null
                }

            }, true)

            // Makes RongIM attach the current user's info to each message it sends.
            RongIM.getInstance().setMessageAttachedUserInfo(true)
        }
    }

    fun startConversation(context: Context, targetId: String, title: String) {
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title)
    }

    fun startPrivateChat(context: Context, targetUserID: String, title: String) {
        RongIM.getInstance().startPrivateChat(context, targetUserID, title)
    }

    fun startConversationList(context: Context) {
        // Maps each conversation type name to whether that type is aggregated. With false, each
        // private chat is listed on its own.
        var supportedConversation = HashMap<String, Boolean>()
        supportedConversation.put(Conversation.ConversationType.PRIVATE.getName(), false)
        RongIM.getInstance().startConversationList(context, supportedConversation)
    }
}
