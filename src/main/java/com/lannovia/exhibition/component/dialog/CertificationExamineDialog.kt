/*
 * Shows the dialog_certification_examine layout over a half-dimmed window and closes itself one
 * second after each show. Only the first constructor attaches a dismiss listener, which is how a
 * caller learns that the dialog has closed.
 */
package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler

import com.lannovia.exhibition.R

class CertificationExamineDialog : Dialog {

    constructor(context: Context, onDismissListener: DialogInterface.OnDismissListener, themeResId: Int = R.style.Dialog) : super(context, themeResId) {
        setOnDismissListener(onDismissListener)
        init()
    }

    constructor(context: Context, themeResId: Int = R.style.Dialog) : super(context, themeResId) {
        init()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        init()
    }

    private fun init() {
        setContentView(R.layout.dialog_certification_examine)
        window.setDimAmount(0.5f)
    }

    override fun show() {
        super.show()
        // Handler() binds to the calling thread's Looper, so show must run on a thread that has
        // one, normally the main thread.
        Handler().postDelayed({
                dismiss()
            }, 1000
        )
    }
}
