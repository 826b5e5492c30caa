/*
 * Builds a PublishSuccessDialog for FindSupplierActivity that triggers the activity's back
 * navigation once the dialog is dismissed.
 */
package com.lannovia.exhibition.home

import android.content.DialogInterface
import com.lannovia.exhibition.component.dialog.PublishSuccessDialog

internal class PublishSuccessDialogFactory(private val activity: FindSupplierActivity) : () -> PublishSuccessDialog {

    override fun invoke(): PublishSuccessDialog {
        val dialog = PublishSuccessDialog(activity)
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                // Cancelling a dialog also dismisses it, so every way of closing it leads to
                // onBackPressed.
                activity.onBackPressed()
            }
        })
        return dialog
    }
}
