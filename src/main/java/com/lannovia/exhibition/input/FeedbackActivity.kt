/*
 * Feedback form built on MultipleLinesActivity. Non-empty text is sent to the personal service,
 * and on success a toast confirms it and the screen closes without setting a result.
 */
package com.lannovia.exhibition.input

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.personal.FeedbackRequest
import com.lannovia.exhibition.personal.PersonalService

class FeedbackActivity : MultipleLinesActivity() {
    override var titleRes = R.string.feedback
    override val editHintRes = R.string.hint_content_is_empty

    /**
     * Runs after onCreate, so the commit label replaces the save label that initView sets, and it
     * is applied again on every resume.
     */
    override fun onResume() {
        super.onResume()
        setRightButtonText(R.string.commit)
    }

    override fun menuClickOperation(content: String) {
        // Blank input only shows the hint toast.
        if (content.isNotEmptyOrToast(getString(R.string.hint_content_is_empty))) {
            showLoading()
            addSubScribe(
                    ServiceFactory.get(PersonalService::class.java)
                            .feedback(FeedbackRequest(content)),
                    object : ResponseSubscriber<Any>() {
                        override fun requestSuccess(message: String, data: Any) {
                            MakeToast.create(R.string.toast_feedback_success)
                            onBackPressed()
                        }

                        // Hides the loading indicator shown before the request.
                        override fun requestComplete() {
                            closeLoading()
                        }

                    }
            )
        }
    }
}
