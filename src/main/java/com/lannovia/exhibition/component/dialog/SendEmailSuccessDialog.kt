/*
 * Shows the email-sent layout in a dimmed dialog, and the view with id tv closes it. The layout is
 * inflated first, so tv is found on that view directly.
 */
package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.lannovia.exhibition.R

class SendEmailSuccessDialog : Dialog {
    constructor(context: Context?, themeRes: Int = R.style.Dialog) : super(context, themeRes) {
        window!!.setDimAmount(0.5f)
        val view = View.inflate(context,R.layout.dialog_email_send_success,null)
        setContentView(view)
        view.findViewById<View>(R.id.tv).setOnClickListener {
            dismiss()
        }
    }
}
