/*
 * Logs a user in either by account and password or by phone and verification code, showing one of
 * two fragments in a single container and letting the title-bar menu switch between them. The
 * login button validates only the fragment that is currently shown, then sends a login request. A
 * successful login starts a chain of three requests: login, push registration ID upload, then
 * real-name lookup. All three share one User object. The loading indicator stays up through the
 * chain. Saving the user and opening the home page happen only when the real-name request
 * completes.
 */
package com.lannovia.exhibition.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.message.MessageService
import com.lannovia.exhibition.message.UploadRegistrationID
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.ctx
import org.jetbrains.anko.onClick

class LoginActivity : BaseActivity() {
    /**
     * Null until initTitle makes its first switch. The login button compares it with the two
     * fragment instances, so any other value makes a click do nothing.
     */
    var currentFragment: BaseFragment? = null

    /**
     * 验证码登录Fragment
     */
    var loginByPhoneFragment = LoginByPhoneFragment()
    /**
     * The class simple name is used as the fragment's tag, so that turnToFragment can tell an
     * already shown fragment from the other one.
     */
    var phoneTag: String = loginByPhoneFragment.javaClass.simpleName!!

    /**
     * 账号密码登录Fragment
     */
    var loginByAccountFragment = LoginByAccountFragment()
    var accountTag: String = loginByAccountFragment.javaClass.simpleName!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initTitle()
        initCtrl()
    }

    private fun initCtrl() {
        // Hidden while the phone fragment is shown, so this only opens from the account-password
        // view.
        forgetPasswordText.onClick {
            startActivity(Intent(ctx, AccountPasswordActivity::class.java))
            openHorizontally()
        }

        loginButton.onClick {
            // Checks run in order and stop at the first failure, which shows its own toast.
            // Emptiness is checked before format, so an empty password gets the empty hint, not
            // the invalid one.
            if (currentFragment == loginByAccountFragment) { //账号密码登录
                val account = loginByAccountFragment.account
                val password = loginByAccountFragment.password

                if (!account.isNotEmptyOrToast(getString(R.string.hint_account_is_empty)))
                    return@onClick
                if (!password.isNotEmptyOrToast(getString(R.string.hint_password_is_empty)))
                    return@onClick
                if (!password.isPassOrToast(getString(R.string.hint_password_is_invalid),
                        TextVerification::isPassword)
                )
                    return@onClick

                // Loading is closed only by a failed login or by the real-name step's
                // requestComplete, not here.
                showLoading()
                loginByPassword(account, password)
            } else if (currentFragment == loginByPhoneFragment) { //验证码登录
                val phone = loginByPhoneFragment.phone
                val verifyCode = loginByPhoneFragment.verifyCode

                if (!phone.isNotEmptyOrToast(getString(R.string.hint_phone_is_empty)))
                    return@onClick
                // Unlike the account branch, the phone number is format-checked before the code is
                // checked for emptiness.
                if (!phone.isPassOrToast(getString(R.string.hint_phone_is_invalid),
                        TextVerification::isPhoneNumber)
                )
                    return@onClick
                if (!verifyCode.isNotEmptyOrToast(getString(R.string.hint_verify_code_is_empty)))
                    return@onClick

                showLoading()
                loginByVerifyCode(phone, verifyCode)
            }
        }

        loginText.onClick {
            startActivity(Intent(ctx, RegisterActivity::class.java))
            openHorizontally()
        }
    }

    private fun initTitle() {
        titleBar.setTitle(R.string.login)
            .setOnActivityBack(View.OnClickListener { onBackPressed() })
            .setMenuText(R.string.login_by_phone_easily)

        // currentFragment is still null here, so this call always adds the account fragment and
        // binds the menu click.
        turnToFragment(loginByAccountFragment, accountTag)
    }

    private fun turnToFragment(toFragment: BaseFragment, tag: String) {
        // A fragment that is not added yet has a null tag, so a first switch to the phone fragment
        // still passes this check. Clicking the menu for the fragment already shown does nothing.
        if (currentFragment != null && toFragment.tag == currentFragment?.tag) {
            return
        }

        val ft = supportFragmentManager.beginTransaction()
        // The animations are set before the hide, add and show steps so that they apply to them.
        ft.setCustomAnimations(R.anim.login_enter, R.anim.login_exit)
        if (null != currentFragment) {
            ft.hide(currentFragment as BaseFragment)
        }
        // Each fragment is added once and afterwards only hidden or shown. Its view, and any text
        // typed into it, is kept across switches.
        if (!toFragment.isAdded) {
            ft.add(R.id.loginFragment, toFragment, tag)
        } else {
            ft.show(toFragment)
        }
        ft.commit()
        currentFragment = toFragment

        // Each switch rebinds the menu text and click to point at the other fragment. It also
        // shows or hides the forgot-password link.
        if (currentFragment is LoginByPhoneFragment) {
            titleBar.setMenuText(R.string.login_by_account).setOnMenuClick {
                turnToFragment(loginByAccountFragment, accountTag)
            }
            forgetPasswordText.visibility = View.GONE

        }

        if (currentFragment is LoginByAccountFragment) {
            titleBar.setMenuText(R.string.login_by_phone_easily).setOnMenuClick {
                turnToFragment(loginByPhoneFragment, phoneTag)
            }
            forgetPasswordText.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // The horizontal close transition is applied after the default back handling.
        super.onBackPressed()
        closeHorizontally()
    }

    /**
     * 密码登录
     */
    private fun loginByPassword(username: String, password: String) {
        val request = LoginRequest(username, LoginType.LOGIN_BY_PASSWORD, password, null)
        addSubScribe(
            ServiceFactory.get(LoginService::class.java).login(request),
            LoginSubscribe()
        )
    }

    /**
     * 验证码登录
     */
    private fun loginByVerifyCode(phone: String, code: String) {
        val request = LoginRequest(phone, LoginType.LOGIN_BY_VERIFY, null, code)
        addSubScribe(
            ServiceFactory.get(LoginService::class.java).login(request),
            LoginSubscribe()
        )
    }


    /**
     * 登录流程：
     * 1.调用登录接口登录
     * 2.保存用户信息，并上传极光推送注册ID
     * 3.上传成功后，调用实名认证接口获取姓名、身份证号，并传递给首页
     */
    inner class LoginSubscribe : ResponseSubscriber<LoginResponseData>() {
        /**
         * Every nullable response field is turned into an empty string, so the saved User holds no
         * nulls. realName and idCard stay blank until getRealNameSubscribe fills them.
         */
        override fun requestSuccess(message: String, data: LoginResponseData) {
            val user = User()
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
            user.idCard = ""
            user.realName = ""
            // These values are written before the push-ID upload.
            StorageUtils.storageRongCloudToken(data.rtoken)

            // The raw userinfo payload is stored alongside the user id, ahead of any later step
            // that could fail.
            StorageUtils.putSpString("usercontent", data.userinfo)
            StorageUtils.putSpString("userId", user.id)

            //上传极光推送注册ID
            uploadJPushRegistration(user)
        }

        /**
         * Left empty so the loading indicator stays up while the push-ID and real-name requests
         * follow.
         */
        override fun requestComplete() {}

        /**
         * Only a failed login closes loading here. The user stays on this screen with the server
         * message shown as a toast.
         */
        override fun requestFail(responseMessage: String) {
            MakeToast.create(responseMessage)
            closeLoading()
        }
    }


    /**
     * 上传极光推送注册ID
     */
    private fun uploadJPushRegistration(user: User) {
        val rid = JPushInterface.getRegistrationID(this)
        val registrationID = UploadRegistrationID(rid)
        // The upload is keyed by the user's token, not by user.id.
        registrationID.uid = user.token
        addSubScribe(
            ServiceFactory.get(MessageService::class.java).uploadRegistrationID(registrationID),
            object : ResponseSubscriber<Any>() {
                override fun requestSuccess(message: String, data: Any) {
                    //获取实名认证
                    getRealNameSubscribe(user)
                }

                override fun requestComplete() {

                }

                // The push ID is optional: a failed upload does not end the chain, so the user is
                // still saved through UserModel and sent to the home page.
                override fun requestFail(responseMessage: String) {
                    getRealNameSubscribe(user)
                }
            }
        )
    }


    /**
     * 获取实名认证
     */
    private fun getRealNameSubscribe(user: User) {
        val request = BaseRequest()
        // The real-name request is also identified by the token.
        request.uid = user.token
        addSubScribe(
            ServiceFactory.get(LoginService::class.java).getUserRealName(request),
            object : ResponseSubscriber<UserRealName>() {
                // This fills in the same User instance built in LoginSubscribe, before
                // requestComplete saves it.
                override fun requestSuccess(message: String, data: UserRealName) {
                    user.realName = data.zname
                    user.idCard = data.zcode
                }

                // The token, avatar and user record are stored here, and the home page opens from
                // here. This step does not depend on the real-name lookup having succeeded.
                override fun requestComplete() {
                    closeLoading()

                    StorageUtils.storageToken(user.token)
                    StorageUtils.storageUserHeader(user.avatarUrl)
                    //保存用户信息
                    UserModel.updateOrInsertUser(user)

                    //跳转主页
                    val intent = Intent(ctx, NavigationActivity::class.java)
                    // Both extras are put on the intent before startActivity, so
                    // NavigationActivity receives the hint flag and the user data together.
                    NavigationActivity.showCertificationHint(intent)
                    NavigationActivity.putUserInfo(user, intent)
                    startActivity(intent)
                    openHorizontally(true)
                }

                // A failed real-name lookup is not shown to the user. The user keeps an empty
                // realName and idCard.
                override fun requestFail(responseMessage: String) {}
            })
    }
}
