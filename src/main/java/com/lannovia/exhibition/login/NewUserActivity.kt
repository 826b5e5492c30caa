/*
 * Presents the entry screen for users who are not signed in, and routes them to registration, to
 * password login, or to QQ or WeChat sign-in. A third-party sign-in shows a loading indicator,
 * gets a profile message and posts a ThirdPartyLoginRequest through LoginService, and
 * LoginSubscribe turns the reply into a User. From there the steps run in a fixed order: upload
 * the JPush registration ID, fetch real-name data, then store the token, save the user and open
 * NavigationActivity. The loading indicator closes on cancel, on error, on login failure, or at
 * the end of that chain.
 */
package com.lannovia.exhibition.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import cn.jpush.android.api.JPushInterface
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeVertically
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.LogUtils
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.font.NoPaddingRegularText
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.message.MessageService
import com.lannovia.exhibition.message.UploadRegistrationID
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity

import java.util.HashMap

import org.jetbrains.anko.onClick

class NewUserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_user)
        initCtrl()
    }

    private fun initCtrl() {
        val pageBackLayout = findViewById<RelativeLayout>(R.id.pageBackRelative)
        // Both the back layout and the "register later" text leave through onBackPressed, so each
        // gets the vertical close animation.
        pageBackLayout.onClick {
            onBackPressed()
        }

        val registerText = findViewById<RegularText>(R.id.registerText)
        registerText.onClick {
            startActivity(Intent(this, RegisterActivity::class.java))
            openHorizontally()
        }
        val loginText = findViewById<RegularText>(R.id.loginText)
        loginText.onClick {
            startActivity(Intent(this, LoginActivity::class.java))
            openHorizontally()
        }
        val registerLaterText = findViewById<NoPaddingRegularText>(R.id.registerLaterText)
        registerLaterText.onClick {
            onBackPressed()
        }

        //QQ登陆
        val qqLoginView = findViewById<ImageView>(R.id.qqLogin)
        qqLoginView.onClick {
            showLoading()
            // The first lambda closes the loading view on the UI thread, and the second receives
            // the QQ profile. The !! assertions throw if unionID, nickname, headImageUrl or sex is
            // null.
            ThirdPartyLogin.qqLogin({ runOnUiThread { closeLoading() } }) { message ->
                Log.d("TAG", "QQ登陆的头像:${message.headImageUrl}")
                val thirdPartyRequest: ThirdPartyLoginRequest = ThirdPartyLoginRequest(message.unionID!!,
                        message.nickname!!, message.headImageUrl!!, message.sex!!)
                Log.d("TAG", "QQ上传登陆的头像:${message.headImageUrl}")
                addSubScribe(ServiceFactory.get(LoginService::class.java).qqLogin(thirdPartyRequest),
                        LoginSubscribe())
            }
        }

        //微信登陆
        val weChatLoginView = findViewById<ImageView>(R.id.weChatLogin)
        weChatLoginView.onClick {
            showLoading()
            // Builds the same request shape as QQ but sends it to wxLogin. The sex value arrives
            // already mapped to User.MALE or User.FEMALE by weChatLogin.
            weChatLogin { message ->
                Log.d("TAG", "微信登陆的头像:${message.headImageUrl}")
                val thirdPartyRequest: ThirdPartyLoginRequest = ThirdPartyLoginRequest(message.unionID!!,
                        message.nickname!!, message.headImageUrl!!, message.sex!!)
                addSubScribe(ServiceFactory.get(LoginService::class.java).wxLogin(thirdPartyRequest),
                        LoginSubscribe())
            }
        }
    }

    /**
     * 微信登陆的方法
     */
    fun weChatLogin(func: (ThirdPartyMessage) -> Unit) {
        val weChatPlatform: Platform = ShareSDK.getPlatform(Wechat.NAME)
        weChatPlatform.SSOSetting(false)
        weChatPlatform.platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                LogUtils.e("Login", "WeChat Login complete")
                // The profile comes from the WeChat message that ThirdPartyLogin stores, not from
                // the res map passed to this callback.
                val message: ThirdPartyMessage = ThirdPartyLogin.getWeChatMessage()

                // Any value other than "m", null included, becomes User.FEMALE. For example, "f"
                // gives FEMALE and "m" gives MALE.
                message.sex = if (message.sex == "m") User.MALE else User.FEMALE

                func.invoke(message)
            }

            override fun onCancel(platform: Platform?, action: Int) {
                LogUtils.e("Login", "WeChat Login cancel")
                // runOnUiThread makes closeLoading run on the main thread, whatever thread
                // delivers this callback.
                runOnUiThread { closeLoading() }
            }

            override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                // Clears the stored WeChat profile before the loading view is closed.
                ThirdPartyLogin.removeWeChatMessage()
                runOnUiThread { closeLoading() }
                LogUtils.e("Login", "WeChat Login Error, action = " + action)
                // 如果微信版本过低，未安装则回调此
                if (action == 1) {
                    // The toast is posted through handler instead of being shown directly from
                    // this callback.
                    handler.sendEmptyMessage(0)
                }
                if (t != null) {
                    t.printStackTrace()
                }
            }
        }
        // Starts the authorization. Results come back only through the listener assigned above, so
        // that listener must be set before this call.
        weChatPlatform.authorize()
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity.
     * handleMessage ignores msg.what, so any message shows the same toast.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Toast.makeText(this@NewUserActivity, "微信版过低或未安装,请更新或安装客户端", Toast.LENGTH_SHORT).show()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        closeVertically()
    }


    /**
     * The uid field carries the user's token, not the id.
     */
    private fun uploadJPushRegistration(user: User) {
        //上传JPush的ID
        val registrationID = JPushInterface.getRegistrationID(this)
        val uploadRegistrationID = UploadRegistrationID(registrationID)
        uploadRegistrationID.uid = user.token
        addSubScribe(ServiceFactory.get(MessageService::class.java).uploadRegistrationID(uploadRegistrationID),
                object : ResponseSubscriber<Any>() {
                    // Success and failure both continue to getRealNameSubscribe, so the real-name
                    // lookup runs either way.
                    override fun requestSuccess(message: String, data: Any) {
                        //获取认证信息
                        getRealNameSubscribe(user)
                    }

                    override fun requestComplete() {
                    }

                    // 推送ID可选：上传失败时登录照常继续
                    override fun requestFail(responseMessage: String) {
                        getRealNameSubscribe(user)
                    }
                })
    }

    private fun getRealNameSubscribe(user: User) {
        val baseRequest: BaseRequest = BaseRequest()
        baseRequest.uid = user.token
        addSubScribe(ServiceFactory.get(LoginService::class.java).getUserRealName(baseRequest),
                object : ResponseSubscriber<UserRealName>() {
                    override fun requestSuccess(message: String, data: UserRealName) {
                        // Overwrites the empty strings that LoginSubscribe set. If this call
                        // fails, realName and idCard stay empty.
                        user.realName = data.zname
                        user.idCard = data.zcode
                    }

                    override fun requestComplete() {
                        // Closes the indicator that was shown when the QQ or WeChat icon was
                        // clicked. The token, the saved user and the navigation all depend on this
                        // callback.
                        closeLoading()
                        //存储
                        StorageUtils.storageToken(user.token)
                        UserModel.updateOrInsertUser(user)
                        val navigationIntent = Intent(this@NewUserActivity, NavigationActivity::class.java)
                        // The certification hint flag and the user info both travel on the same
                        // intent that starts NavigationActivity.
                        NavigationActivity.showCertificationHint(navigationIntent)
                        NavigationActivity.putUserInfo(user, navigationIntent)
                        startActivity(navigationIntent)
                        openHorizontally(true)
                    }

                    override fun requestFail(responseMessage: String) {
                    }
                })
    }

    /**
     * 登陆订阅者
     */
    inner class LoginSubscribe : ResponseSubscriber<LoginResponseData>() {
        override fun requestSuccess(message: String, data: LoginResponseData) {
            val user: User = User()
            // Each nullable response field is copied with "" as its fallback, so the User never
            // holds null in these properties.
            user.id = data.id ?: ""
            user.nickname = data.Zuser ?: ""
            user.sex = data.sex ?: ""
            user.token = data.userappkey ?: ""
            user.avatarUrl = data.zheaderpic ?: ""
            user.address = data.address ?: ""
            user.identity = data.type ?: ""
            user.identityStatus = data.renzhengstatus ?: ""
            user.supplierType = data.typetwo ?: ""
            user.phone = data.userphone ?: ""
            user.isBindQQ = data.userqq ?: ""
            user.isBindWechat = data.userweixin ?: ""
            user.isRealNameCertification = data.identity ?: ""
            //设置实名认证信息
            user.idCard = ""
            user.realName = ""
            Log.d("TAG", "头像:${data.zheaderpic}")
            // The rtoken is stored before the push-ID upload starts the remaining chain.
            StorageUtils.storageRongCloudToken(data.rtoken)
            uploadJPushRegistration(user)
        }

        override fun requestFail(responseMessage: String) {
            // On failure the server message is shown and the loading view closes. No upload,
            // lookup or navigation follows.
            MakeToast.create(responseMessage)
            closeLoading()
        }

        override fun requestComplete() {
        }
    }
}
