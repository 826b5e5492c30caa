/*
 * Shows short messages either through one shared Toast made from the application context or
 * through a ToastDialog tied to an activity. Both create overloads pass their text to showToast,
 * which places the Toast by a gravity code and skips repeating the same text until
 * Constants.TOAST_DURATION has passed. The fields message and time are shared by all callers, so
 * showToast is synchronized.
 */
package com.lannovia.exhibition.common

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.annotation.StringRes
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.ExhibitionApp
import com.lannovia.exhibition.component.dialog.ToastDialog

object MakeToast {
    /**
     * Gravity codes for create; any other value keeps whatever position the Toast already has.
     */
    val CENTER = 0

    val TOP = 1

    val BOTTOM = 2

    /**
     * Last text given to the Toast; used to spot a repeat of the same message.
     */
    private var message: String? = null

    /**
     * Milliseconds when message was last changed; a re-show of the same text does not reset it.
     */
    private var time: Long = 0

    private var toastDialog: ToastDialog? = null

    /**
     * Built on first use with empty text and reused for every message, so setText replaces the
     * shown text.
     */
    private val currentToast: Toast by lazy {
        Toast.makeText(ExhibitionApp.appContext, "", Toast.LENGTH_SHORT)
    }

    private val isInMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    @JvmOverloads
    @JvmStatic
    fun create( @StringRes textRes: Int ,gravity: Int = CENTER): Boolean {
        // Unlike the String overload, this one has no empty check, and both always return true.
        showToast(ExhibitionApp.appContext.getString(textRes), gravity)
        return true
    }

    @JvmOverloads
    @JvmStatic
    fun create(text: String, gravity: Int = CENTER): Boolean {
        if (!TextUtils.isEmpty(text)) {
            showToast(text, gravity)
        }
        return true
    }

    fun dialog(context:Context, @StringRes textRes: Int){
        val text=context.getString(textRes)
        dialog(context,text)
    }

    fun dialog(context:Context, text: String){
        // Built again when another activity asks, and kept as its owner: a dialog bound to a
        // finished activity has no window to show in.
        if (toastDialog == null || toastDialog?.ownerActivity !== context){
            toastDialog= ToastDialog(context).apply { (context as? Activity)?.let { setOwnerActivity(it) } }
        }
        toastDialog?.show(text)
    }

    @Synchronized
    private fun showToast(text:String, gravity:Int){
        if (gravity==CENTER){
            currentToast.setGravity(Gravity.CENTER,0,0)
        }
        else if (gravity== TOP){
            currentToast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP,0,200)
        }
        else if (gravity== BOTTOM){
            currentToast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM,0,200)
        }
        // Example: "A" set at t=0 is shown again at time t only if t exceeds TOAST_DURATION, and
        // that is always measured from t=0.
        if (message!=text){
            message=text
            currentToast.setText(text)
            time=System.currentTimeMillis()
            currentToast.show()
        }else{
            val curTime=System.currentTimeMillis()
            if (curTime - time > Constants.TOAST_DURATION) {
                currentToast.show()
            }
        }
    }
}
