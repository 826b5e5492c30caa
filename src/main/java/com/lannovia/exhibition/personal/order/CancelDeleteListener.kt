/*
 * Dismisses the clicking dialog whatever button fired, so choosing cancel only closes it.
 */
package com.lannovia.exhibition.personal.order

import android.content.DialogInterface

/**
 * desc   : 单例，是点击取消按钮的Listener
 */
internal object CancelDeleteListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
