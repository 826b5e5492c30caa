/*
 * Collects a deposit amount in a dimmed dialog. A text watcher rewrites each edit into a
 * normalized number with at most two decimals and enables the confirm text only for values above
 * zero. show(name) fills the name label before showing, and setOnConfirmClickListener passes the
 * entered text, minus any trailing dot, to the caller and then dismisses. The notWatch flag lets
 * the watcher tell its own setText calls apart from user typing.
 */
package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingRegularText
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.font.RegularText

import org.jetbrains.anko.onClick

/**
 * 保证金弹窗
 */
class GuaranteeDialog : Dialog {

    constructor(context: Context, themeResId: Int = R.style.Dialog) : super(context, themeResId) {
        init()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        init()
    }

    private fun init() {
        setContentView(R.layout.dialog_guarantee)
        window.setDimAmount(0.5f)

        val guaranteeEdit = findViewById<RegularEdit>(R.id.guaranteeInputEdit)
        guaranteeEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // 由本监听器自身 setText 触发时只移动光标
                if (notWatch) {
                    notWatch = false
                    Selection.setSelection(s, s.length)
                    return
                }
                var value = s.toString()
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains(".")) {
                        // Examples: ".5" becomes "0.5", and "00.123" loses leading zeros until the
                        // dot is at index 1, giving "0.123".
                        if (value.startsWith(".")) value = "0$value"
                        while (value.indexOf(".") > 1 && value.startsWith("0")) {
                            value = value.substring(1)
                        }
                        val decimalValue = value.substring(value.indexOf(".") + 1)
                        if (decimalValue.length > 2) {
                            // Cuts the extra decimal digits from the end, so "0.123" becomes
                            // "0.12"; "12." has no decimals and is kept as it is.
                            value = value.substring(0, value.length - (decimalValue.length - 2))
                        }
                    } else {
                        // "007" becomes "7", while "000" stops at a single "0".
                        while (value.length > 1 && value.startsWith("0")) {
                            value = value.substring(1)
                        }
                    }

                    // setText re-enters afterTextChanged synchronously. Setting the flag first
                    // makes that nested call only move the cursor to the end instead of
                    // normalizing again.
                    notWatch = true
                    findViewById<RegularEdit>(R.id.guaranteeInputEdit).setText(value)
                    // A trailing dot still parses, so "12." counts as 12 and enables confirm,
                    // while "0." or "0" keeps it disabled.
                    if (value.toDouble() > 0) {
                        findViewById<RegularText>(R.id.confirmCommitText).setBackgroundResource(R.color.colorPrimary)
                        findViewById<RegularText>(R.id.confirmCommitText).isEnabled = true
                    } else {
                        findViewById<RegularText>(R.id.confirmCommitText).setBackgroundResource(R.color.gray)
                        findViewById<RegularText>(R.id.confirmCommitText).isEnabled = false
                    }
                } else {
                    findViewById<RegularText>(R.id.confirmCommitText).setBackgroundResource(R.color.gray)
                    findViewById<RegularText>(R.id.confirmCommitText).isEnabled = false
                }
            }
        })
    }

    /**
     * This is initialized before the constructor bodies call init(), because Kotlin runs property
     * initializers right after the superclass constructor.
     */
    private var notWatch = false

    fun setOnConfirmClickListener(onConfirmListener: OnConfirmListener): GuaranteeDialog {
        // Each call replaces the confirm text's click handler, and returning this allows chaining
        // before show.
        findViewById<RegularText>(R.id.confirmCommitText).onClick {
            val edit = findViewById<RegularEdit>(R.id.guaranteeInputEdit)
            onConfirmListener.onConfirm(edit.text.toString().removeSuffix("."))
            dismiss()
        }
        return this
    }

    fun show(name: String?) {
        val nameText = findViewById<NoPaddingRegularText>(R.id.guaranteeNameText)
        nameText.text = name
        super.show()
    }

    interface OnConfirmListener {
        fun onConfirm(price: String)
    }
}
