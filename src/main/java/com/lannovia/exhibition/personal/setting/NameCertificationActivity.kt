/*
 * Collects a real name, certificate type and an ID number typed twice, checks them, and posts them
 * to the set-idinfo endpoint through SettingsService. A tap on the confirm button fills the shared
 * request, shows loading and subscribes NameCertificationSubscribe. On success that inner class
 * returns the name to the caller as the activity result, stores the name and ID in UserModel, and
 * leaves the screen. The companion's functions write and read the name extra, so a caller can read
 * it from the returned Intent.
 */
package com.lannovia.exhibition.personal.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.model.database.UserModel
import kotlinx.android.synthetic.main.activity_name_certification.*
import org.jetbrains.anko.onClick

class NameCertificationActivity : BaseActivity() {

    /**
     * One instance is reused for every tap. Each valid tap overwrites all four fields before
     * sending, and the success handler reads name and code back from it.
     */
    val certificateRequest: CertificateRealNameRequest by lazy {
        CertificateRealNameRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_certification)
        initCtrl()
    }

    private fun initCtrl() {
        titleBar.setOnActivityBack { onBackPressed() }
        confirmButton.onClick {
            val name = realNameCard.content
            val type = certificationTypeCard.content
            val number = idCardNumberCard.content
            val confirmNumber = confirmIdCardNumberCard.content
            // The && chain short-circuits, so each check runs only if every earlier one returned
            // true, and the request is sent only if all pass. The type value is not checked. The
            // last check compares the number with its confirmation, so "12" against "13" stops the
            // request.
            if (name.isNotEmptyOrToast(getString(R.string.hint_real_name_is_empty))
                    && number.isNotEmptyOrToast(getString(R.string.hint_id_card_number_is_empty))
                    && number.isPassOrToast(getString(R.string.hint_id_card_number_is_invalid),
                            TextVerification::checkCidInfo)
                    && confirmNumber.isNotEmptyOrToast(getString(R.string.hint_confirm_id_card_number_id_empty))
                    && number.isPassOrToast(getString(R.string.hint_id_card_number_is_not_match)) {
                        it == confirmNumber
                    }) {
                showLoading()
                certificateRequest.name = name
                certificateRequest.typename = type
                certificateRequest.code = number
                certificateRequest.recode = confirmNumber
                addSubScribe(ServiceFactory.get(SettingsService::class.java)
                        .certificateRealName(certificateRequest),
                        NameCertificationSubscribe())
            }
        }
    }

    inner class NameCertificationSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.certificated_success)
            val certificationIntent = Intent().apply {
                // name and code were assigned on the tap that sent this request, so the !! reads
                // find them set.
                setCertificatedName(this, certificateRequest.name!!)
            }
            // The result is set before onBackPressed finishes the activity, so the caller receives
            // it along with the name extra.
            setResult(Activity.RESULT_OK, certificationIntent)
            UserModel.updateRealName(certificateRequest.name!!)
            UserModel.updateIDCard(certificateRequest.code!!)
            onBackPressed()
        }

        override fun requestComplete() {
            // Hides the loading shown when the request was sent.
            closeLoading()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    companion object {

        val NAME_KEY = "name"

        @JvmStatic
        fun setCertificatedName(intent: Intent, name: String) {
            intent.putExtra(NAME_KEY, name)
        }

        @JvmStatic
        fun getCertificatedName(intent: Intent?): String? {
            return intent?.getStringExtra(NAME_KEY)
        }
    }
}
