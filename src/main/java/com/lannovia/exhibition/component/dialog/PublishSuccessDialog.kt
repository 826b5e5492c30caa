package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import com.lannovia.exhibition.R

class PublishSuccessDialog : Dialog {

    constructor(context: Context, themeResId: Int = R.style.Dialog) : super(context, themeResId) {
        init()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        init()
    }

    private fun init() {
        setContentView(R.layout.dialog_publish_success)
        window!!.setDimAmount(0.5f)
    }

    /**
     * Closes itself 2000 ms after every show, so callers never need to dismiss it.
     */
    override fun show() {
        super.show()
        Handler().postDelayed({ dismiss() }, 2000)
    }
}
