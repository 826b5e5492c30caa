/*
 * Lets the user withdraw an amount up to a limit passed in the launching Intent, which callers
 * should set with setMaxAmount. On creation it shows the bound bank's name and tail number, then
 * watches the amount field to toggle the confirm button and rewrite the text into a normalized
 * form. The watcher and its own setText call share the notWatch flag. Confirming sends a
 * WithdrawRequest and, on success, returns RESULT_OK and closes the screen.
 */
package com.lannovia.exhibition.personal.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import kotlinx.android.synthetic.main.activity_with_draw.*
import org.jetbrains.anko.onClick

class WithdrawActivity : BaseActivity() {

    /**
     * Upper limit read once from the Intent; the watcher compares each parsed entry against it.
     */
    private var balanceNumber: Double? = null

    // Set before rewriting the amount text so the resulting callback is skipped
    private var notWatch = false

    private val withdrawRequest by lazy { WithdrawRequest() }

    companion object {
        val MAX_AMOUNT_KEY = "maxAmount"

        @JvmStatic
        fun setMaxAmount(intent: Intent, amount: Double) {
            intent.putExtra(MAX_AMOUNT_KEY, amount)
        }

        @JvmStatic
        fun getMaxAmount(intent: Intent?): Double? {
            return intent?.getDoubleExtra(MAX_AMOUNT_KEY, 0.0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_draw)
        // An absent extra gives 0.0, so every positive amount then exceeds the limit and keeps the
        // button disabled.
        balanceNumber = getMaxAmount(intent)!!
        maxAmountText.text = getString(R.string.symbol_RMB, balanceNumber.toString())
        titleBar.setOnActivityBack(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        showLoading()
        addSubScribe(ServiceFactory.get(WalletService::class.java)
                .getBindBankMessage(BaseRequest()), object : ResponseSubscriber<BindBankMessage>() {
            override fun requestSuccess(message: String, data: BindBankMessage) {
                bankNameText.text = data.zname
                tailNumberText.text = data.zcode
            }

            override fun requestComplete() {
                closeLoading()
            }
        })

        amountEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {

                if (notWatch) {
                    notWatch = false
                    Selection.setSelection(s, s.length)
                    return
                }
                try {
                    val withdrawalAmount = s.toString().toDouble()
                    // Zero and anything over the limit disable the button; with a limit of 100,
                    // "100" enables it and "100.01" does not.
                    if (withdrawalAmount > balanceNumber!! || withdrawalAmount == 0.0) {
                        confirmCommitText.setBackgroundResource(R.color.dividerLine)
                        confirmCommitText.isClickable = false
                    } else {
                        confirmCommitText.setBackgroundResource(R.color.colorPrimary)
                        confirmCommitText.isClickable = true
                    }
                } catch (e: NumberFormatException) {
                    confirmCommitText.setBackgroundResource(R.color.dividerLine)
                    confirmCommitText.isClickable = false
                }

                // Normalize the amount: drop redundant leading zeros and keep at most two decimals
                var temp = s.toString()
                // Clearing the field returns here without setText, so no skipped callback is left
                // pending.
                if (TextUtils.isEmpty(temp)) {
                    return
                }
                if (temp.contains(".")) {
                    // A leading point gains a zero, so ".5" becomes "0.5".
                    if (temp.startsWith(".")) {
                        temp = "0$temp"
                    }

                    // Leading zeros go while more than one digit precedes the point: "00.5"
                    // becomes "0.5", which stops with the point at index 1.
                    while (temp.indexOf(".") > 1 && temp.startsWith("0")) {
                        temp = temp.substring(1)
                    }

                    // Cuts characters from the end so two decimals remain: "1.234" has three, so
                    // one is removed, giving "1.23".
                    if (temp.substring(temp.indexOf(".") + 1).length > 2) {
                        temp = temp.substring(0,
                                temp.length - (temp.substring(temp.indexOf(".") + 1).length - 2))
                    }
                } else {
                    // Without a point, zeros are stripped down to one digit: "007" becomes "7" and
                    // "0" stays.
                    while (temp.length > 1 && temp.startsWith("0")) {
                        temp = temp.substring(1)
                    }
                }

                // Must precede setText, which runs this watcher again; that pass clears the flag,
                // skips validation and moves the cursor to the end.
                notWatch = true
                amountEdit.setText(temp)
            }

        })

        confirmCommitText.onClick {
            showLoading()
            // A trailing point is dropped before sending, so "5." goes out as "5".
            withdrawRequest.price = amountEdit.text.toString().removeSuffix(".")
            addSubScribe(ServiceFactory.get(WalletService::class.java)
                    .withdraw(withdrawRequest), object : ResponseSubscriber<Any>() {
                override fun requestSuccess(message: String, data: Any) {
                    MakeToast.create(R.string.withdraw_success)
                    // Set before leaving so the launching screen receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    onBackPressed()
                }

                override fun requestComplete() {
                    closeLoading()
                }
            })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }
}
