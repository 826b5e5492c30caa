/*
 * Address editor built on MultipleLinesActivity. Pressing the menu button with non-empty text
 * sends it to the settings service, and only after the server reports success does it return the
 * text to the caller and close.
 */
package com.lannovia.exhibition.input

import android.app.Activity
import android.content.Intent

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.personal.setting.SetUserAddressRequest
import com.lannovia.exhibition.personal.setting.SettingsService

class EditAddressActivity : MultipleLinesActivity() {
    override var titleRes = R.string.address
    override val editHintRes = R.string.hint_address_is_empty

    override fun menuClickOperation(content: String) {
        // Empty text shows the hint as a toast and sends no request.
        if (content.isNotEmptyOrToast(getString(R.string.hint_address_is_empty))) {
            showLoading()
            addSubScribe(
                    ServiceFactory.get(SettingsService::class.java)
                            .setUserAddress(SetUserAddressRequest(content)),
                    object : ResponseSubscriber<Any>() {
                        override fun requestSuccess(message: String, data: Any) {
                            val intent = Intent()
                            // The text is stored under MultipleLinesActivity's key, so the caller
                            // must read it with MultipleLinesActivity.getContent.
                            MultipleLinesActivity.setContent(intent, content)
                            setResult(Activity.RESULT_OK, intent)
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
