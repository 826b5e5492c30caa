/*
 * Hosts a private chat screen whose conversation view comes from the RongIM kit in the layout,
 * while this activity fills in the title and handles taps on user portraits. On create it
 * registers a behaviour listener with RongIM. It then reads targetId from the launch URI and
 * fetches that user's simple info so the title bar can show their name. Tapping a portrait fetches
 * the full profile and opens PersonInfoActivity on success, or shows a toast on failure. Each
 * network call goes through addSubScribe.
 */
package com.lannovia.exhibition.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.UserSimpleInfo
import com.lannovia.exhibition.personal.userinfo.PersonInfoActivity
import com.lannovia.exhibition.personal.userinfo.SetUserInfoRequest
import com.lannovia.exhibition.personal.userinfo.UserInfoDetail
import com.lannovia.exhibition.personal.userinfo.UserService
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import kotlinx.android.synthetic.main.activity_conversation.*

class ConversationActivity : BaseActivity() {

    // One request object is built on first use and reused for every portrait tap, and each tap
    // overwrites its uid before sending.
    val setUserInfoRequest: SetUserInfoRequest by lazy {
        SetUserInfoRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        // This is a static RongIM setter, so any later call to it replaces this listener.
        RongIM.setConversationBehaviorListener(MyConversationBehaviorListener())
        initView()
    }

    private fun initView() {
        titleBar.setOnActivityBack(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        // The target user's id is read from the query string of the intent's data URI, for example
        // targetId=42.
        val targetId = intent.data.getQueryParameter("targetId")
        // The title bar shows the target user's name once it is loaded
        val request = BaseRequest()
        request.uid = targetId
        addSubScribe(ServiceFactory.get(LoginService::class.java).getUserSimpleInfo(request), object : ResponseSubscriber<UserSimpleInfo>() {
            override fun requestSuccess(message: String, data: UserSimpleInfo) {
                titleBar.setTitle(data.zusername)
            }

            override fun requestComplete() {

            }
        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    // Each callback returns true when it has handled the event itself, or false to let the chat
    // kit run its default behaviour. Only portrait clicks are handled here.
    inner class MyConversationBehaviorListener : RongIM.ConversationBehaviorListener {
        override fun onUserPortraitLongClick(context: Context, conversationType: Conversation.ConversationType, userInfo: UserInfo): Boolean {
            return false
        }

        override fun onMessageLongClick(context: Context, view: View, message: Message): Boolean {
            return false
        }

        override fun onMessageLinkClick(context: Context, link: String): Boolean {
            return false
        }

        override fun onUserPortraitClick(context: Context, conversationType: Conversation.ConversationType, userInfo: UserInfo): Boolean {
            setUserInfoRequest.uid = userInfo.userId
            addSubScribe(ServiceFactory.get(UserService::class.java).getUserInfo(setUserInfoRequest),
                    object : ResponseSubscriber<UserInfoDetail>() {
                        override fun requestComplete() {

                        }

                        override fun requestSuccess(message: String, data: UserInfoDetail) {
                            val intent = Intent(this@ConversationActivity, PersonInfoActivity::class.java)
                            // The user id passed along comes from the tapped portrait, not from
                            // the reply.
                            PersonInfoActivity.init(intent, data, userInfo.userId)
                            startActivity(intent)
                        }

                        override fun requestFail(responseMessage: String) {
                            // The message says ordinary users have no home page yet, and any
                            // failed profile fetch shows it.
                            MakeToast.create("普通用户暂无主页信息")
                        }
                    })
            // Returns true before the fetch finishes, so the kit's default portrait action is
            // skipped even if the fetch later fails.
            return true
        }

        override fun onMessageClick(context: Context, view: View, message: Message): Boolean {
            return false
        }

    }
}
