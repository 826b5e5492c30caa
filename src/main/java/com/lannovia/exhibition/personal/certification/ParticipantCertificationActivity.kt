/*
 * Shows a participant's certification details from one certification-service request, filling four
 * text cards and up to two business-card pictures. Each picture is loaded into a thumbnail and
 * also handed to a matching scale view, which shows an enlarged copy when the thumbnail is tapped.
 * Both scale views are bound to this activity and to the shared scaleAttachRelative container. A
 * back press closes any open enlarged view before it leaves the screen.
 */
package com.lannovia.exhibition.personal.certification

import android.os.Bundle
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadBitmapWithScale
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import kotlinx.android.synthetic.main.activity_participant_certification.*
import org.jetbrains.anko.onClick

class ParticipantCertificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participant_certification)

        initView()

        // The binding runs after initView, so the tap listeners set there already exist, but they
        // only use the scale views when tapped.
        scaleImageFirst.setAttachActivity(this)
        scaleImageFirst.setAttachView(scaleAttachRelative)

        scaleImageSecond.setAttachActivity(this)
        scaleImageSecond.setAttachView(scaleAttachRelative)
    }

    private fun initView() {
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })

        // The loading indicator stays up until requestComplete below calls closeLoading.
        showLoading()
        addSubScribe(ServiceFactory.get(CertificationService::class.java).getCertificationInfo(BaseRequest()),
            object : ResponseSubscriber<CertificationInfo>() {
                override fun requestSuccess(message: String, data: CertificationInfo) {
                    enterpriseNameCard.setContent(data.companyname)
                    contactPersonCard.setContent(data.contactname)
                    contactPhoneCard.setContent(data.contactphone)
                    contactAddressCard.setContent(data.contactaddress)

                    // A null carte skips both pictures and an empty list skips both too; a list of
                    // one passes the first check but fails size > 1, so only the first picture
                    // loads.
                    if (data.carte != null) {
                        if (data.carte!!.isNotEmpty()) {
                            // The callback gets the loaded bitmap and puts it on the scale view,
                            // so the enlarged copy shows the same picture as the thumbnail.
                            loadBitmapWithScale(
                                businessCardFirstImage,
                                data.carte!![0].showurl,
                                scaleImageFirst.getScaleImage()
                            ) {
                                scaleImageFirst.setImageBitmap(it)
                            }
                        }

                        if (data.carte!!.size > 1) {
                            loadBitmapWithScale(
                                businessCardSecondImage,
                                data.carte!![1].showurl,
                                scaleImageSecond.getScaleImage()
                            ) {
                                scaleImageSecond.setImageBitmap(it)
                            }
                        }
                    }
                }

                override fun requestComplete() {
                    closeLoading()
                }
            })

        // Both listeners are set whatever carte holds, so the second thumbnail can be tapped even
        // when no second picture was loaded.
        businessCardFirstImage.onClick { scaleImageFirst.showScaleImage(businessCardFirstImage) }

        businessCardSecondImage.onClick { scaleImageSecond.showScaleImage(businessCardSecondImage) }

    }

    /**
     * The first scale view is checked before the second, and only one open view is hidden per back
     * press. The screen finishes, with closeHorizontally after super, only when neither view is
     * enlarged.
     */
    override fun onBackPressed() {
        when {
            scaleImageFirst.isScale -> scaleImageFirst.hideScaleView()
            scaleImageSecond.isScale -> scaleImageSecond.hideScaleView()
            else -> {
                super.onBackPressed()
                closeHorizontally(this)
            }
        }
    }
}
