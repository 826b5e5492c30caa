/*
 * Screen for binding a bank card to the user. On creation it starts two requests: one fetches
 * identity info to prefill the name, ID number and phone fields, and the other fills the bank list
 * behind a wheel picker. Confirming a bank in the picker stores its type in selectBankType and
 * shows its text on the card. The verify-code button checks the phone, starts a countdown and
 * requests a code. Submitting checks four inputs, sends a BindBankRequest and leaves the screen on
 * success.
 */
package com.lannovia.exhibition.personal.wallet

import android.os.Bundle
import android.util.Log
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.component.dialog.WheelDialog
import com.lannovia.exhibition.login.GetVerifyCodeRequest
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.VerifyType

import kotlinx.android.synthetic.main.activity_bind_bank_card.*

import org.jetbrains.anko.onClick

class BindBankCardActivity : BaseActivity() {

    // 银行列表
    val bankNameList by lazy { ArrayList<StringPair>() }
    /**
     * Created lazily on the first bank tap, from bankNameList, which initBankList clears and
     * refills in place rather than replacing.
     */
    val bankWheel: WheelDialog by lazy {
        WheelDialog(this, bankNameList).setOnConfirmClickListener(
                object : WheelDialog.OnConfirmClickListener {
                    override fun onConfirmClick(type: String?, selectMessage: String?) {
                        // The confirmed type is kept here and later sent as bankid, while the
                        // chosen text is shown on the bank card.
                        selectBankType = type
                        bankNameCard.setContent(selectMessage)
                    }
                })
    }
    /**
     * Stays null until a bank is confirmed, so commitBankMessageForm stops at its first check
     * until then.
     */
    var selectBankType: String? = null // 选中银行类型

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bank_card)
        // The title bar is wired first, then both loading requests are started in parallel.
        initView()
        initIdentityMessage()
        initBankList()

        // 选择银行
        bankNameCard.onClick { bankWheel.show() }
        // 提交绑定信息
        confirmBindButton.onClick {
            commitBankMessageForm()
        }
        // 获取验证码
        getVerifyCodeText.onClick {
            // Read at tap time, so a number prefilled from userphone or edited by hand is used as
            // it stands.
            var mobile = phoneNumberCard.text.toString()
            if (!isNotEmptyOrToast(mobile, getString(R.string.hint_phone_is_empty))) {
                return@onClick
            }
            if (!isPassOrToast(mobile, getString(R.string.hint_phone_is_invalid),
                            TextVerification::isPhoneNumber)) {
                return@onClick
            }

            // The countdown starts only after both phone checks pass, and before the code request
            // is sent.
            setCountDown(60, getVerifyCodeText, R.string.get_verify_code_again,
                    R.color.colorPrimary, R.color.textLight)
            getVerifyCode(mobile)
        }
    }

    private fun initView() {
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })
    }

    private fun initIdentityMessage() {
        showLoading()
        // A plain BaseRequest with no added fields is enough for this lookup.
        addSubScribe(ServiceFactory.get(WalletService::class.java).getIdentityInfo(BaseRequest()),
                object : ResponseSubscriber<IdentityInfo>() {

                    override fun requestSuccess(message: String, data: IdentityInfo) {
                        // IdentityInfo fields are nullable, so a missing value is passed straight
                        // to the field.
                        realNameCard.setContent(data.zname)
                        idCardNumberCard.setContent(data.zcode)
                        phoneNumberCard.setText(data.userphone)
                    }

                    override fun requestComplete() {
                        closeLoading()
                    }
                })
    }

    //获取 列表
    private fun initBankList() {
        showLoading()
        addSubScribe(ServiceFactory.get(WalletService::class.java).getBankList(BaseRequest()),
                object : ResponseSubscriber<List<BankName>>() {

                    override fun requestSuccess(message: String, data: List<BankName>) {
                        // Clearing first means a repeated load replaces entries rather than
                        // duplicating them. For example, BankName("3", "A") becomes
                        // StringPair("3", "A").
                        bankNameList.clear()
                        for (bank in data) {
                            bankNameList.add(StringPair(bank.zid,
                                    bank.zname))
                        }
                    }

                    override fun requestComplete() {
                        closeLoading()
                    }
                })
    }


    /**
     * Code requests show no loading indicator, so completion has nothing to close; success only
     * toasts the server message.
     */
    inner class VerifySubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(message)
        }

        override fun requestComplete() {}
    }

    fun getVerifyCode(phone: String) {
        // VERIFY_BIND_CARD tags the requested code for card binding.
        val getVerifyRequest = GetVerifyCodeRequest(phone, VerifyType.VERIFY_BIND_CARD)
        addSubScribe(ServiceFactory.get(LoginService::class.java).getVerifyCode(getVerifyRequest),
                VerifySubscribe())
    }

    /**
     * Checks run in the order bank, card number, account bank, then code. The first empty one
     * toasts its hint and returns, so one tap shows at most one hint.
     */
    private fun commitBankMessageForm() {

        // 提交请求
        val bindRequest = BindBankRequest()
        val bankNumber = bankNumberCard.getContent()
        val createAccountBank = accountBankCard.getContent()
        val verifyCode = verifyCodeEdit.text.toString()

        if (!isNotEmptyOrToast(selectBankType, getString(R.string.hint_select_bank))) {
            return
        }
        if (!isNotEmptyOrToast(bankNumber, getString(R.string.hint_bank_card_number_is_empty))) {
            return
        }
        if (!isNotEmptyOrToast(createAccountBank, getString(R.string.hint_account_bank_is_empty))) {
            return
        }
        if (!isNotEmptyOrToast(verifyCode, getString(R.string.hint_verify_code_is_empty))) {
            return
        }

        // selectBankType cannot be empty here because the first check already returned in that
        // case.
        bindRequest.bankid = selectBankType
        bindRequest.bankcode = bankNumber
        bindRequest.bankaddress = createAccountBank
        bindRequest.code = verifyCode


        // Loading is shown only after validation passes, so the early returns never leave a
        // spinner open.
        showLoading()
        Log.d("TAG", "bankid：" + selectBankType)
        Log.d("TAG", "bankaddress：" + createAccountBank)
        addSubScribe(ServiceFactory.get(WalletService::class.java).bindBank(bindRequest),
                object : ResponseSubscriber<Any>() {

                    override fun requestSuccess(message: String, data: Any) {
                        MakeToast.create(R.string.bind_success)
                        // Leaves the screen through the overridden back handler, which also
                        // applies the horizontal close.
                        onBackPressed()
                    }

                    override fun requestComplete() {
                        closeLoading()
                    }

                    // Base failure handling is kept, and the server message is logged as well.
                    override fun requestFail(responseMessage: String) {
                        super.requestFail(responseMessage)
                        Log.d("TAG", "绑定错误信息:$responseMessage")
                    }
                })
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the activity starts finishing, so every exit path gets the horizontal close.
        closeHorizontally(this)
    }
}
