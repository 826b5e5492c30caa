/*
 * Collects an email address in a half-dimmed dialog and passes it to a caller-supplied callback
 * once it passes validation. While the user types, a TextWatcher colours the confirm button with
 * the primary colour if TextVerification.isEmail accepts the text, and gray otherwise. The colour
 * is only a hint: the click handler from setOnConfirmClickListener checks emptiness and then
 * format again, and calls the callback only when both checks return true.
 */
package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.common.util.TextVerification
import kotlinx.android.synthetic.main.dialog_input_email.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick

class InputEmailDialog(context: Context, themeResId: Int = R.style.Dialog) :
    Dialog(context, themeResId) {

    init {
        window.setDimAmount(0.5f)
        // The layout is set in the constructor rather than in onCreate, so the synthetic view
        // references resolve even if setOnConfirmClickListener is called before the dialog is
        // first shown and onCreate runs.
        setContentView(R.layout.dialog_input_email)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emailEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val email = s.toString()
                // Only the background changes; the button stays clickable, so an invalid address
                // still reaches the checks in the click handler.
                confirmCommitText.backgroundColor =
                    if (TextVerification.isEmail(email))
                        ContextCompat.getColor(context, R.color.colorPrimary)
                    else
                        ContextCompat.getColor(context, R.color.gray)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setOnConfirmClickListener(func: (String) -> Unit): InputEmailDialog {
        confirmCommitText.onClick {
            val email = emailEdit.text.toString()
            // Because of the && short-circuit, an empty field triggers only the empty-input toast
            // and the format check is skipped.
            if (isNotEmptyOrToast(email, context.getString(R.string.hint_input_email_is_empty)) &&
                isPassOrToast(email, context.getString(R.string.hint_input_email_is_invalid), TextVerification::isEmail)
            ) {
                func(email)
            }
        }
        // Returning this allows chaining, e.g. InputEmailDialog(ctx).setOnConfirmClickListener {
        // ... }.show().
        return this
    }
}
