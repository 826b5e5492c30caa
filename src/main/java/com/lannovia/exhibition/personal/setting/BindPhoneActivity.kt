/*
 * Lets the user bind a phone number in two steps: request a verification code for the entered
 * number, then submit the number and code together. Both buttons validate the phone before any
 * network call, and requests go through addSubScribe with a subscriber that handles the reply. The
 * shared bindPhoneRequest is filled on confirm and read back by BindPhoneSubscribe on success.
 * Success updates UserModel and returns the new number to the caller in a RESULT_OK intent before
 * closing. The companion's setPhone and getPhone are the pair for writing and reading that number.
 */
package com.lannovia.exhibition.personal.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.login.GetVerifyCodeRequest
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.VerifyType
import com.lannovia.exhibition.model.database.UserModel
import kotlinx.android.synthetic.main.activity_bind_phone.*
import org.jetbrains.anko.onClick

class BindPhoneActivity : BaseActivity() {
    /**
     * Created once and reused on every confirm tap; its phone must be set before the bind request
     * is sent, because the success handler reads it back.
     */
    val bindPhoneRequest by lazy { BindPhoneRequest() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        initView()
        initCtrl()
    }

    private fun initView() {
        titleBar.setOnActivityBack {
            onBackPressed()
        }

        // The phone input type brings up the phone-number keyboard.
        phoneNumberCard.setInputType(InputType.TYPE_CLASS_PHONE)
    }

    private fun initCtrl() {
        getVerifyCodeText.onClick {
            val phone = phoneNumberCard.getContent()

            // The emptiness check is followed by the format check, and only when both pass is the
            // countdown started and the code requested.
            if (isNotEmptyOrToast(phone, getString(R.string.hint_phone_is_empty))) {
                if (isPassOrToast(
                        phone,
                        getString(R.string.hint_phone_is_invalid),
                        TextVerification::isPhoneNumber
                    )
                ) {
                    // The 60-second countdown is started before the request is sent, so it runs
                    // whatever the reply is.
                    setCountDown(
                        60,
                        getVerifyCodeText,
                        R.string.get_verify_code_again,
                        R.color.colorPrimary,
                        R.color.textLight
                    )
                    val getVerifyRequest = GetVerifyCodeRequest(phone, VerifyType.VERIFY_BIND_PHONE)
                    addSubScribe(
                        ServiceFactory.get(LoginService::class.java).getVerifyCode(getVerifyRequest),
                        VerifySubscribe()
                    )
                }
            }
        }

        confirmBindText.onClick {
            val phone = phoneNumberCard.getContent()
            val verifyCode = verifyCodeEdit.text.toString()

            // The && chain short-circuits, so checks after the first failing one are not run.
            if (isNotEmptyOrToast(
                    phone,
                    getString(R.string.hint_phone_is_empty)
                ) && isPassOrToast(phone, getString(R.string.hint_phone_is_invalid), TextVerification::isPhoneNumber)
                && isNotEmptyOrToast(verifyCode, getString(R.string.hint_verify_code_is_empty))
            ) {
                bindPhoneRequest.phone = phone
                bindPhoneRequest.code = verifyCode

                addSubScribe(
                    ServiceFactory.get(SettingsService::class.java).bindPhone(bindPhoneRequest),
                    BindPhoneSubscribe()
                )
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    inner class VerifySubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(message)
        }

        override fun requestComplete() {}
    }

    inner class BindPhoneSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.bind_success)
            // The phone was assigned just before this request was sent, so it is non-null here.
            UserModel.updatePhone(bindPhoneRequest.phone!!)

            // A caller reads this intent's phone with getPhone.
            val intent = Intent()
            setPhone(intent, bindPhoneRequest.phone!!)
            setResult(Activity.RESULT_OK, intent)

            // Closing through onBackPressed keeps the horizontal close transition after the result
            // is set.
            onBackPressed()
        }

        /**
         * Closes the loading indicator when the request finishes.
         */
        override fun requestComplete() {
            closeLoading()
        }
    }

    companion object {
        val PHONE_NUMBER_KEY = "phone"

        @JvmStatic
        fun setPhone(intent: Intent, phone: String) {
            intent.putExtra(PHONE_NUMBER_KEY, phone)
        }

        @JvmStatic
        fun getPhone(intent: Intent?): String? {
            // Returns null if the intent or its extras are missing.
            return intent?.extras?.getString(PHONE_NUMBER_KEY)
        }
    }
}
