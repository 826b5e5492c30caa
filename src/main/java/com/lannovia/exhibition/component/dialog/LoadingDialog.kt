/*
 * Shows a modal loading dialog over a half-dimmed background, built from the dialog_loading
 * layout. Every constructor ends in init, which sets the content view before any lookup, so
 * setText can later find tipText. Each setText overload makes that text view visible and fills it,
 * from a string resource or a plain string.
 */
package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

class LoadingDialog : Dialog {

    @JvmOverloads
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
        setContentView(R.layout.dialog_loading)
        window!!.setDimAmount(0.5f)
        // A tap outside never closes it; whether Back cancels follows the cancelable setting.
        setCanceledOnTouchOutside(false)
    }

    fun setText(@StringRes textRes: Int) {
        findViewById<RegularText>(R.id.tipText).visibility = View.VISIBLE
        findViewById<RegularText>(R.id.tipText).setText(textRes)
    }

    fun setText(text: String) {
        findViewById<RegularText>(R.id.tipText).visibility = View.VISIBLE
        findViewById<RegularText>(R.id.tipText).setText(text)
    }

}
