/*
 * Runs the phone-number sign-up screen: it checks the form input, requests a verification code and
 * sends the registration, then chains three server calls. A successful register response is turned
 * into a User. The push registration ID is then uploaded under that user's token, and the
 * real-name lookup then fills idCard and realName. Only when that last call completes are the
 * token and user saved and NavigationActivity opened. The loading indicator shown on submit
 * therefore stays up across the whole chain unless the register call itself fails.
 */
package com.lannovia.exhibition.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.WebActivity
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.message.MessageService
import com.lannovia.exhibition.message.UploadRegistrationID
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.onClick

class RegisterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initTitleBar, initCtrl and initListener run, since they
        // reach the views through the synthetic layout properties.
        setContentView(R.layout.activity_register)
        initTitleBar()
        initCtrl()
        initListener()
    }

    /**
     * Each of the three fields shows its clear icon only while it holds text. Tapping the icon
     * empties the field, which fires onTextChanged with an empty sequence and so hides the icon
     * again.
     */
    private fun initListener() {
        phoneEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    img_clear.visibility = View.VISIBLE
                } else {
                    img_clear.visibility = View.GONE
                }
            }
        })
        passwordEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    img_clear_pwd1.visibility = View.VISIBLE
                } else {
                    img_clear_pwd1.visibility = View.GONE
                }
            }
        })
        confirmPassEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    img_clear_pwd2.visibility = View.VISIBLE
                } else {
                    img_clear_pwd2.visibility = View.GONE
                }
            }
        })

        img_clear.setOnClickListener {
            phoneEdit.setText("")
        }
        img_clear_pwd1.setOnClickListener {
            passwordEdit.setText("")
        }
        img_clear_pwd2.setOnClickListener {
            confirmPassEdit.setText("")
        }
    }

    private fun initCtrl() {
        // LoginActivity is started on top of this screen; this activity is not finished here.
        loginText.onClick {
            startActivity(Intent(this@RegisterActivity, LoginActivity::class.java))
            openHorizontally()
        }

        getVerifyCodeText.onClick {
            val phone = phoneEdit.text.toString()
            // The two checks nest without braces, so the second runs only when the first passes,
            // and the countdown and the request need both to pass.
            if (phone.isNotEmptyOrToast(getString(R.string.hint_phone_is_empty)))
            if (phone.isPassOrToast(
                    getString(R.string.hint_phone_is_invalid),
                    TextVerification::isPhoneNumber
                )
            ) {
                // Nothing in VerifySubscribe touches this countdown, so it keeps running whatever
                // the request's outcome.
                setCountDown(
                    60,
                    getVerifyCodeText,
                    R.string.get_verify_code_again,
                    R.color.colorPrimary,
                    R.color.textLight
                )
                getVerifyCode(phone)
            }
        }

        registerButton.onClick {
            val phone = phoneEdit.text.toString()
            val verifyCode = verifyCodeEdit.text.toString()
            val password = passwordEdit.text.toString()
            val confirmPassword = confirmPassEdit.text.toString()
            // Seven checks are chained as nested ifs in form order: phone present, phone valid,
            // code present, password present, password valid, confirmation present, and
            // confirmation equal to password. The first one that returns false ends the handler,
            // so later fields are not checked and nothing is sent.
            if (phone.isNotEmptyOrToast(getString(R.string.hint_phone_is_empty)))
            if (phone.isPassOrToast(
                    getString(R.string.hint_phone_is_invalid),
                    TextVerification::isPhoneNumber
                )
            )
            if (verifyCode.isNotEmptyOrToast(getString(R.string.hint_verify_code_is_empty)))
            if (password.isNotEmptyOrToast(getString(R.string.hint_password_is_empty)))
            if (password.isPassOrToast(
                    getString(R.string.hint_password_is_invalid),
                    TextVerification::isPassword
                )
            )
            if (confirmPassword.isNotEmptyOrToast(getString(R.string.hint_confirm_password_is_empty)))
            // The lambda makes this check compare the confirmation against the password; for
            // example, "abc123" against "abc124" returns false and stops here.
            if (confirmPassword.isPassOrToast(getString(R.string.hint_password_is_not_match)) { it == password}) {
                // This loading is closed by RegisterSubscribe on failure, or by the real-name step
                // when it completes.
                showLoading()
                register(phone, password, verifyCode)
            }
        }

        registerProtocolText.onClick {
            val intent = Intent(this@RegisterActivity, WebActivity::class.java)
            WebActivity.setTitle(intent, getString(R.string.register_protocol))
            WebActivity.setUrl(intent, Constants.PROTOCOL_BASE + "10")
            startActivity(intent)
        }
    }

    private fun initTitleBar() {
        // The title bar's back action goes through onBackPressed, so it gets the same closing
        // transition as the system back key.
        titleBar
            .setTitle(R.string.register)
            .setOnActivityBack(View.OnClickListener { onBackPressed() })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    /**
     * Handles the register response; its success path starts the follow-up chain instead of
     * finishing the flow itself.
     */
    inner class RegisterSubscribe : ResponseSubscriber<RegisterResponseData>() {

        override fun requestSuccess(message: String, data: RegisterResponseData) {
            val user = User()
            // Each nullable response field falls back to an empty string, so the stored User gets
            // no null fields; for example, a missing sex arrives as "".
            user.id = data.id ?: ""
            user.nickname =data.Zuser ?: ""
            user.sex =data.sex ?: ""
            user.token =data.userappkey ?: ""
            user.avatarUrl =data.zheaderpic ?: ""
            user.address =data.address ?: ""
            user.identity =data.type ?: ""
            user.identityStatus =data.renzhengstatus ?: ""
            user.supplierType =data.typetwo ?: ""
            user.phone =data.userphone ?: ""
            user.isBindQQ =data.userqq ?: ""
            user.isBindWechat =data.userweixin ?: ""
            user.isRealNameCertification = data.identity ?: ""
            // These two are blanked here and filled only if the real-name lookup succeeds.
            user.idCard = ""
            user.realName = ""

            // The RongCloud token is stored before the later steps run.
            StorageUtils.storageRongCloudToken(data.rtoken)
            uploadJPushRegistration(user)
        }

        /**
         * Nothing is done here; after a success the loading is closed later, in
         * getRealNameSubscribe.
         */
        override fun requestComplete() {
        }

        override fun requestFail(responseMessage: String) {
            // On failure the chain stops here, so nothing is stored and the user stays on this
            // screen.
            MakeToast.create(responseMessage)
            closeLoading()
        }
    }

    private fun uploadJPushRegistration(user: User) {
        // The push registration ID is read from JPush and sent with the user's token as uid, the
        // same key getRealNameSubscribe uses.
        val uploadRegistrationID = UploadRegistrationID(JPushInterface.getRegistrationID(this))
        uploadRegistrationID.uid = user.token
        addSubScribe(ServiceFactory.get(MessageService::class.java).uploadRegistrationID(uploadRegistrationID),
            object : ResponseSubscriber<Any>() {
                override fun requestSuccess(message: String, data: Any) {
                    getRealNameSubscribe(user)
                }

                override fun requestComplete() {
                }

                override fun requestFail(responseMessage: String) {
                    // The register call has already succeeded when this fails, and the push ID is
                    // optional: the chain goes on, so the user and token are still persisted.
                    getRealNameSubscribe(user)
                }
            })
    }

    fun register(phone: String, password: String, verifyCode: String) {
        // Only the already-matched password is passed, in both password positions; confirmPassword
        // itself is never sent.
        val registerRequest = RegisterRequest(phone, password, password, verifyCode)
        addSubScribe(
            ServiceFactory.get(LoginService::class.java).register(registerRequest),
            RegisterSubscribe()
        )
    }

    inner class VerifySubscribe : ResponseSubscriber<Any>() {
        /**
         * Success is reported by toasting the server's message; this subscriber has no failure
         * override of its own.
         */
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(message)
        }

        override fun requestComplete() {
        }
    }

    fun getVerifyCode(phone: String) {
        val getVerifyRequest = GetVerifyCodeRequest(phone, VerifyType.VERIFY_REGISTER)
        addSubScribe(
            ServiceFactory.get(LoginService::class.java).getVerifyCode(getVerifyRequest),
            VerifySubscribe()
        )
    }

    private fun getRealNameSubscribe(user: User) {
        val baseRequest = BaseRequest()
        baseRequest.uid = user.token
        addSubScribe(ServiceFactory.get(LoginService::class.java).getUserRealName(baseRequest),
            object : ResponseSubscriber<UserRealName>() {
                override fun requestSuccess(message: String, data: UserRealName) {
                    // This is the same User instance that requestComplete stores and passes on, so
                    // the real-name values go into both the database and the intent.
                    user.realName = data.zname
                    user.idCard = data.zcode
                }

                // Runs whether or not the real-name lookup succeeded
                override fun requestComplete() {
                    closeLoading()
                    // The token is saved and the user written to the database before
                    // NavigationActivity starts. The same user is also put into the intent, along
                    // with the certification-hint flag.
                    StorageUtils.storageToken(user.token)
                    UserModel.updateOrInsertUser(user)
                    val intent = Intent(this@RegisterActivity, NavigationActivity::class.java)
                    NavigationActivity.showCertificationHint(intent)
                    NavigationActivity.putUserInfo(user, intent)
                    startActivity(intent)
                    openHorizontally(true)
                }

                // A failed lookup leaves realName and idCard as the empty strings set earlier.
                override fun requestFail(responseMessage: String) {
                }
            })
    }
}
