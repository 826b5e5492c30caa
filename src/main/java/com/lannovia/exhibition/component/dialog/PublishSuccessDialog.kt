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

    private val handler = Handler()
    private val dismissRunnable = Runnable { dismiss() }

    /**
     * Closes itself 2000 ms after every show, so callers never need to dismiss it. A timer of an
     * earlier show is dropped, so it cannot close this one early.
     */
    override fun show() {
        super.show()
        handler.removeCallbacks(dismissRunnable)
        handler.postDelayed(dismissRunnable, 2000)
    }

    /**
     * The window is gone, by dismiss or by the activity's end: the pending timer is dropped.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(dismissRunnable)
    }
}
