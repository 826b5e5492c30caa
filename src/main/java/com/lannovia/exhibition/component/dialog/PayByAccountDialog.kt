/*
 * Shows four caller-given strings, a title plus bank, account-opening bank and bank number, in a
 * dimmed dialog. init wires confirmCommitText to dismiss, so the confirm button only closes it.
 * The show overload fills the views before super.show, so the text is already set when the dialog
 * appears.
 */
package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingRegularText
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.onClick

/**
 * Function: 账户支付对话框
 */
class PayByAccountDialog : Dialog {

    constructor(context: Context, themeResId: Int = R.style.Dialog) : super(context, themeResId) {
        init()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
            context,
            cancelable,
            cancelListener
    ) {
        init()
    }

    private fun init() {
        window!!.setDimAmount(0.5f)
        setContentView(R.layout.dialog_pay_by_account)

        findViewById<RegularText>(R.id.confirmCommitText).onClick { dismiss() }
    }

    /**
     * Each call overwrites all four fields, so a reused instance shows only the latest values. The
     * plain show() inherited from Dialog displays whatever text was set earlier.
     */
    fun show(name: String, bank: String, createAccountBank: String, bankNumber: String) {
        findViewById<RegularText>(R.id.titleText).setText(name)
        findViewById<NoPaddingRegularText>(R.id.bankText).setText(bank)
        findViewById<NoPaddingRegularText>(R.id.createAccountBankText).setText(createAccountBank)
        findViewById<NoPaddingRegularText>(R.id.bankNumberText).setText(bankNumber)
        super.show()
    }

}
