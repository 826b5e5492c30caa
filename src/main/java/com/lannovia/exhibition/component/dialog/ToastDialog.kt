package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.view.Gravity
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.component.font.RegularText

class ToastDialog : Dialog {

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

    /**
     * Centred on screen. Outside touches do not close it, so it stays until its timer or the back
     * key closes it.
     */
    private fun init() {
        setContentView(R.layout.dialog_toast)
        window!!.setDimAmount(0.5f)

        val dialogWindow = this.window
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER)
            setCanceledOnTouchOutside(false)
        }
    }

    private val handler = Handler()
    private val dismissRunnable = Runnable { dismiss() }

    /**
     * Each call schedules its own dismiss after Constants.TOAST_DURATION ms. A timer still pending
     * from an earlier show is dropped, so it cannot close a later one early.
     */
    fun show(text: String) {
        findViewById<RegularText>(R.id.toastText).setText(text)
        super.show()
        handler.removeCallbacks(dismissRunnable)
        handler.postDelayed(dismissRunnable, Constants.TOAST_DURATION)
    }

    /**
     * The window is gone, by dismiss or by the activity's end: the pending timer is dropped.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(dismissRunnable)
    }
}
