/*
 * Phone-number and verification-code login form. The phone and verifyCode properties read the
 * current field text. Tapping getVerifyCodeText checks the typed number, starts a 60-second
 * countdown on that button, and then asks the server to send a login code. The request runs
 * through LoginService and addSubScribe, and VerifySubscribe shows the server's message as a toast
 * on success.
 */
package com.lannovia.exhibition.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.TextVerification
import kotlinx.android.synthetic.main.fragment_login_by_phone.*
import org.jetbrains.anko.onClick

class LoginByPhoneFragment : BaseFragment() {

    /**
     * Read from phoneEdit on each access, so this is valid only after the view is created.
     */
    var phone: String = ""
        get() = phoneEdit.text.toString()
    var verifyCode: String = ""
        get() = verifyCodeEdit.text.toString()

    /**
     * On success, only the server's message is shown; the data is ignored. requestComplete adds
     * nothing.
     */
    class VerifySubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(message)
        }

        override fun requestComplete() {

        }

    }

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_login_by_phone, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        this.phoneEdit.requestFocus()
        // The empty check runs first and the format check runs only if it passes. Each failing
        // check is given its own hint string. The countdown and request happen only when both
        // return true.
        getVerifyCodeText.onClick {
            val phone = phoneEdit.text.toString()
            val emptyHint = getString(R.string.hint_phone_is_empty)
            if (isNotEmptyOrToast(phone, emptyHint))
                if (isPassOrToast(phone,
                                getString(R.string.hint_phone_is_invalid),
                                TextVerification::isPhoneNumber)) {
                    // The countdown is started before the request is issued, not after a reply. 60
                    // is passed as the countdown length together with the button, a string and two
                    // colours.
                    setCountDown(
                            60,
                            getVerifyCodeText,
                            R.string.get_verify_code_again,
                            R.color.colorPrimary,
                            R.color.textLight)
                    getVerifyCode(phone)
                }
        }
    }

    //获取验证码
    fun getVerifyCode(phone: String) {
        // VERIFY_LOGIN tags the code as one for logging in. The same send-code endpoint takes
        // other VerifyType values.
        val getVerifyRequest = GetVerifyCodeRequest(phone, VerifyType.VERIFY_LOGIN)
        addSubScribe(
                ServiceFactory.get(LoginService::class.java).getVerifyCode(getVerifyRequest),
                VerifySubscribe()
        )
    }

}
