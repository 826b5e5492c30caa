/*
 * Collects a score from a RatingView and a remark from an edit field, then passes both to a
 * callback set by the caller. The layout is set in the constructor, so the listener's view lookups
 * work once the listener is registered.
 */
package com.lannovia.exhibition.component.dialog

import android.app.Dialog
import android.content.Context
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.component.RatingView
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.onClick

class RemarkOrderDialog : Dialog {

    constructor(context: Context, themeResId: Int = R.style.Dialog) : super(context, themeResId) {
        window!!.setDimAmount(0.5f)
        setContentView(R.layout.dialog_remark_order)
    }

    /**
     * Calling this again replaces the earlier click handler on confirmCommitText.
     */
    fun setOnConfirmClickListener(func: (score: Int, content: String) -> Unit) {
        findViewById<RegularText>(R.id.confirmCommitText).onClick {
            val score = findViewById<RatingView>(R.id.ratingView).getScore()
            val content = findViewById<RegularEdit>(R.id.contentEdit).text.toString()
            // func runs only when score > 0 and the isNotEmptyOrToast check on content also
            // passes. This handler never dismisses the dialog itself.
            if (isPassOrToast(score, context.getString(R.string.hint_service_score_is_empty)) { score > 0 }) {
                if (isNotEmptyOrToast(content, context.getString(R.string.hint_remark_content_is_empty))) {
                    func(score, content)
                }
            }
        }
    }
}
