/*
 * Lets the user reset a password with a phone number and an SMS-style verification code. The "get
 * code" handler checks the phone number, starts the button countdown, then requests a code. The
 * commit handler runs the full field checks in a fixed order, shows a loading state, and sends the
 * update. Two inner ResponseSubscriber classes handle the replies. The loading shown on commit is
 * closed only in UpdatePasswordSubscribe.requestComplete. A successful update leaves the screen
 * through the overridden onBackPressed.
 */
package com.lannovia.exhibition.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.title.SimpleTitleBar
import org.jetbrains.anko.onClick

class AccountPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_password)
        initView()
    }

    private fun initView() {
        initTitleBar()
        initCtrl()
    }

    private fun initCtrl() {
        // 获取验证码
        findViewById<RegularText>(R.id.getVerifyCodeText).onClick {
            val phone = findViewById<RegularEdit>(R.id.phoneEdit).text.toString()
            // The && chain short-circuits, so an empty phone shows only the empty hint and never
            // reaches the format check.
            if (isNotEmptyOrToast(phone, getString(R.string.hint_phone_is_empty)) &&
                isPassOrToast(
                    phone,
                    getString(R.string.hint_phone_is_invalid),
                    TextVerification::isPhoneNumber
                )
            ) {
                // The countdown starts before the request is sent, so it runs whatever the
                // request's outcome.
                setCountDown(
                    60, findViewById<RegularText>(R.id.getVerifyCodeText), R.string.get_verify_code_again,
                    R.color.colorPrimary, R.color.textLight
                )
                getVerifyCode(phone)
            }
        }
        // 提交修改
        findViewById<Button>(R.id.commitButton).onClick {
            val phone = findViewById<RegularEdit>(R.id.phoneEdit).text.toString()
            val verifyCode = findViewById<RegularEdit>(R.id.verifyCodeEdit).text.toString()
            val password = findViewById<RegularEdit>(R.id.passwordEdit).text.toString()
            val confirmPassword = findViewById<RegularEdit>(R.id.confirmPassEdit).text.toString()
            // Checks run left to right and stop at the first failure, so only that toast appears.
            // For example, a valid phone with an empty code stops at the third check, and the
            // passwords are never examined. The confirmation is accepted only when it equals the
            // password exactly.
            if (isNotEmptyOrToast(phone, getString(R.string.hint_phone_is_empty)) &&
                isPassOrToast(
                    phone,
                    getString(R.string.hint_phone_is_invalid),
                    TextVerification::isPhoneNumber
                ) &&
                isNotEmptyOrToast(verifyCode, getString(R.string.hint_verify_code_is_empty)) &&
                isNotEmptyOrToast(password, getString(R.string.hint_new_password_is_empty)) &&
                isPassOrToast(password, getString(R.string.hint_password_is_invalid),
                    TextVerification::isPassword) &&
                isNotEmptyOrToast(
                    confirmPassword,
                    getString(R.string.hint_confirm_new_password_is_empty)
                ) &&
                isPassOrToast(confirmPassword, getString(R.string.hint_new_password_not_match), { it == password })
            ) {
                // Pairs with closeLoading in UpdatePasswordSubscribe.requestComplete.
                showLoading()
                updatePassword(phone, password, verifyCode)
            }
        }
    }

    private fun initTitleBar() {
        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack(View.OnClickListener { onBackPressed() })
    }

    /**
     * 修改密码
     */
    fun updatePassword(phone: String, password: String, verifyCode: String) {
        // The same password fills both the second and third request arguments, because the
        // confirmation was already matched against it in the commit handler.
        addSubScribe(
            ServiceFactory.get(LoginService::class.java)
                .updatePassword(
                    UpdatePasswordRequest(phone, password, password, verifyCode)
                ),
            UpdatePasswordSubscribe()
        )
    }

    /**
     * 修改密码返回数据
     */
    inner class UpdatePasswordSubscribe : ResponseSubscriber<Any>() {
        /**
         * Toasts success, then goes back through the overridden onBackPressed, so the horizontal
         * close also runs.
         */
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.toast_change_success)
            onBackPressed()
        }

        /**
         * Ends the loading started in the commit handler.
         */
        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * 获取验证码
     */
    fun getVerifyCode(phone: String) {
        addSubScribe(
            ServiceFactory.get(LoginService::class.java)
                .getVerifyCode(
                    GetVerifyCodeRequest(phone, VerifyType.VERIFY_CHANGE_PASSWORD)
                ),
            VerifySubscribe()
        )
    }

    /**
     * 获取验证码返回数据
     */
    inner class VerifySubscribe : ResponseSubscriber<Any>() {
        /**
         * The message is shown as given. The data is not used.
         */
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(message)
        }

        /**
         * Left empty because the code request shows no loading, so there is nothing to close.
         */
        override fun requestComplete() {}
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, applying the horizontal close for this activity.
        closeHorizontally(this)
    }

}
