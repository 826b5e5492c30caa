/*
 * Collects an exhibitor's company name, contact person, phone, address and one or two business
 * card photos, then submits them as a certification request. On start it fetches the user's info
 * and real name to prefill the phone and contact person fields. Picking a photo goes through
 * PhotoActivity, which calls updateImage with a slot key. businessCardMap holds the picked file
 * for each slot, and isBusinessCardSelected records whether any slot is filled. On confirm the
 * fields are validated, the cards are uploaded, and UploadBusinessCardSubscribe then sends the
 * request; CertificateSubscribe handles the result by updating the stored identity and opening
 * NavigationActivity.
 */
package com.lannovia.exhibition.personal.certification

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.app.isTrueOrToast
import com.lannovia.exhibition.app.loadBitmapWithScale
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.dialog.CertificationExamineDialog
import com.lannovia.exhibition.html.ActivityHtml
import com.lannovia.exhibition.login.LoginResponseData
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.UserRealName
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_certificate_participant.*
import org.jetbrains.anko.onClick
import org.json.JSONArray

/**
 * 认证 - 参展商
 */
class CertificateParticipantActivity : PhotoActivity() {

    /**
     * Keys for the two card slots, used both as businessCardMap keys and as the key passed to
     * showSelectSheet, which comes back to updateImage.
     */
    val BUSINESS_CARD_FIRST = "first"
    val BUSINESS_CARD_SECOND = "second"
    /**
     * Becomes true when any card is picked and false only when the map empties; the submit check
     * reads this flag, not the map.
     */
    var isBusinessCardSelected = false
    /**
     * The type is set once when the request is built, while the other fields are written on every
     * upload success, so a repeated submission overwrites them on the same instance.
     */
    val certificateRequest by lazy { CertificateRequest().apply { type = User.IDENTITY_PARTICIPANT } }
    val businessCardMap by lazy { HashMap<String, UploadFile>() }
    val businessCardArray by lazy { ArrayList<String>() }
    /**
     * When this dialog is dismissed, NavigationActivity opens with the user looked up by the
     * current token.
     */
    val examineDialog by lazy {
        CertificationExamineDialog(this@CertificateParticipantActivity, DialogInterface.OnDismissListener {
            val navigationIntent = Intent(this@CertificateParticipantActivity, NavigationActivity::class.java)
            val user = UserModel.getUserByToken(StorageUtils.getCurrentToken()!!)!!
            NavigationActivity.putUserInfo(user, navigationIntent)
            startActivity(navigationIntent)
            openHorizontally(true)
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_participant)
        contactPhoneCard.setInputType(InputType.TYPE_CLASS_PHONE)
        // Both zoom views attach to the same scaleAttachRelative container.
        scaleImageFirst.setAttachActivity(this)
        scaleImageFirst.setAttachView(scaleAttachRelative)
        scaleImageSecond.setAttachActivity(this)
        scaleImageSecond.setAttachView(scaleAttachRelative)
        initCtrl()
        init()

        tv_xy2.onClick{
            startActivity(Intent(this@CertificateParticipantActivity,ActivityHtml::class.java).putExtra("title","展对展服务协议"))

        }
    }
    fun init(){

        // The user info response is mapped into a User, but only the phone number is written to
        // the screen, where it prefills contactPhoneCard.
        addSubScribe(ServiceFactory.get(LoginService::class.java).getUserInfo(BaseRequest())
            , object : ResponseSubscriber<LoginResponseData>() {
                override fun requestSuccess(message: String, data: LoginResponseData) {
               var user = User()
                user.id=data.id ?: ""
                user.nickname=data.Zuser ?: ""
                user.sex=data.sex ?: ""
                user.token=data.userappkey ?: ""
                user.avatarUrl=data.zheaderpic ?: ""
                user.address=data.address ?: ""
                user.identity=data.type ?: ""
                user.identityStatus=data.renzhengstatus ?: ""
                user.supplierType=data.typetwo ?: ""
                user.phone=data.userphone ?: ""
                user.isBindQQ=data.userqq ?: ""
                user.isBindWechat=data.userweixin ?: ""
                user.isRealNameCertification=data.identity ?: ""
                user.idCard=""
                user.realName=""
                contactPhoneCard.setContent(data.userphone)
                }

                override fun requestComplete() {
                }
            })
        // Prefills the contact person from the real name. This request's requestComplete calls
        // closeLoading, and failures are ignored by the empty requestFail.
        addSubScribe(ServiceFactory.get(LoginService::class.java).getUserRealName(BaseRequest())
            , object : ResponseSubscriber<UserRealName>() {
                override fun requestSuccess(message: String, data: UserRealName) {
                   contactPersonCard.setContent( data.zname)

                }

                override fun requestComplete() {
                    closeLoading()
                }

                override fun requestFail(responseMessage: String) {
                }
            })
    }
    /**
     * 初始化控件
     */
    private fun initCtrl() {
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })

        // Tapping an empty slot opens the picker for that slot's key; once the slot holds a file,
        // tapping shows the zoomed image instead.
        businessCardFirstImage.onClick {
            if (businessCardMap[BUSINESS_CARD_FIRST] == null) {
                showSelectSheet(false, BUSINESS_CARD_FIRST)
            } else {
                scaleImageFirst.showScaleImage(businessCardFirstImage)
            }
        }
        businessCardSecondImage.onClick {
            if (businessCardMap[BUSINESS_CARD_SECOND] == null) {
                showSelectSheet(false, BUSINESS_CARD_SECOND)
            } else {
                scaleImageSecond.showScaleImage(businessCardSecondImage)
            }
        }

        // The checks run in a fixed order and stop at the first failure, each showing its own
        // toast: company name, contact person, phone and address must be non-empty, the address
        // must pass TextVerification::isEmail, then at least one card must be picked. Only when
        // every check passes is loading shown and the map uploaded.
        confirmCommitText.onClick {
            val companyName = enterpriseNameCard.getContent()
            val contactName = contactPersonCard.getContent()
            val contactPhone = contactPhoneCard.getContent()
            val address = contactAddressCard.getContent()
            if (isNotEmptyOrToast(companyName, getString(R.string.hint_enterprise_name_is_empty))) {
                if (isNotEmptyOrToast(contactName, getString(R.string.hint_responsibility_person_is_empty))) {
                    if (isNotEmptyOrToast(contactPhone, getString(R.string.hint_contact_phone_is_empty))) {
                        if (isNotEmptyOrToast(address, getString(R.string.hint_specific_contact_address_is_empty))) {
                            if (isPassOrToast(address, getString(R.string.hint_input_email_is_invalid), TextVerification::isEmail)) {
                                if (isTrueOrToast(isBusinessCardSelected, getString(R.string.hint_business_card_is_empty))) {
                                    showLoading()
                                    addSubScribe(UploadUtils.uploadImages(businessCardMap), UploadBusinessCardSubscribe())
                                }
                            }
                        }
                    }
                }
            }

        }

        // Clearing a slot restores the placeholder and removes its entry. The flag drops only when
        // neither slot remains, so deleting the first card while the second is still set keeps it
        // true.
        deleteFirstCard.onClick {
            businessCardFirstImage.setImageResource(R.mipmap.add_picture)
            businessCardMap.remove(BUSINESS_CARD_FIRST)
            if (businessCardMap.size <= 0) isBusinessCardSelected = false
            deleteFirstCard.visibility = View.GONE
        }
        deleteSecondCard.onClick {
            businessCardSecondImage.setImageResource(R.mipmap.add_picture)
            businessCardMap.remove(BUSINESS_CARD_SECOND)
            if (businessCardMap.size <= 0) isBusinessCardSelected = false
            deleteSecondCard.visibility = View.GONE
        }
        // The address field takes email-style input, matching the isEmail check on submit.
        contactAddressCard.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
    }

    /**
     * Back first closes an open zoom view, checking the first slot before the second, and leaves
     * the activity only when neither is zoomed.
     */
    override fun onBackPressed() {
        if (scaleImageFirst.isScale) scaleImageFirst.hideScaleView()
        else if (scaleImageSecond.isScale) scaleImageSecond.hideScaleView()
        else {
            super.onBackPressed()
            closeHorizontally()
        }
    }

    /**
     * Only the first path is used, which matches getMaxSelectCount returning 1. The local path is
     * passed as both UploadFile arguments. The delete button for a slot appears only inside the
     * load callback, after its bitmap is ready.
     */
    override fun updateImage(key: String, bitmapSrcList: ArrayList<String>) {
        if (bitmapSrcList.size > 0) {
            val localUrl = bitmapSrcList[0]
            businessCardMap[key] = UploadFile(localUrl, localUrl)
            isBusinessCardSelected = true
            if (key == BUSINESS_CARD_FIRST)
                businessCardFirstImage.loadBitmapWithScale(localUrl, scaleImageFirst.scaleImage) {
                    scaleImageFirst.setImageBitmap(it)
                    deleteFirstCard.visibility = View.VISIBLE
                }
            else if (key == BUSINESS_CARD_SECOND)
                businessCardSecondImage.loadBitmapWithScale(localUrl, scaleImageSecond.scaleImage) {
                    scaleImageSecond.setImageBitmap(it)
                    deleteSecondCard.visibility = View.VISIBLE
                }
        }
    }

    /**
     * For every slot key the picker crops, allows non-square output, compresses, and takes one
     * image.
     */
    override fun isNeedCrop(key: String): Boolean = true

    override fun isNeedSquare(key: String): Boolean = false

    override fun isNeedCompress(key: String): Boolean = true

    override fun getMaxSelectCount(key: String): Int = 1

    /**
     * 上传名片
     */
    inner class UploadBusinessCardSubscribe : ResponseSubscriber<UploadFileResponseData>() {
        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            // Each submission uploads the cards now in businessCardMap, so only this upload's URLs
            // are sent.
            businessCardArray.clear()
            businessCardArray.addAll(data.getBaseUrl())
            // carte holds the uploaded URLs as a JSON array string. For example, two uploads give
            // ["url1","url2"].
            certificateRequest.carte = JSONArray(businessCardArray).toString()
            certificateRequest.contactaddress=contactAddressCard.getContent()
            certificateRequest.contactphone=contactPhoneCard.getContent()
            certificateRequest.companyname=enterpriseNameCard.getContent()
            certificateRequest.contactname=contactPersonCard.getContent()
            Log.d("TAG","参展商："+Gson().toJson(certificateRequest))
            addSubScribe(ServiceFactory.get(CertificationService::class.java).certificate(certificateRequest),CertificateSubscribe())

        }

        /**
         * Loading stays visible after a successful upload and is closed later by
         * CertificateSubscribe.requestComplete; on failure, requestFail below closes it.
         */
        override fun requestComplete() {
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
        }
    }

    /**
     * 提交认证
     */
    inner class CertificateSubscribe : ResponseSubscriber<Any>() {
        /**
         * The stored user type is set to participant first, and the user is then read by the
         * current token and passed to NavigationActivity.
         */
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.certificated_success)
            UserModel.updateType(User.IDENTITY_PARTICIPANT, null)
            val navigationIntent = Intent(this@CertificateParticipantActivity, NavigationActivity::class.java)
            val user = UserModel.getUserByToken(StorageUtils.getCurrentToken()!!)!!
            NavigationActivity.putUserInfo(user, navigationIntent)
            startActivity(navigationIntent)
            openHorizontally(true)
        }

        /**
         * Closes the loading that has been shown since confirm, for both success and failure of
         * the submission.
         */
        override fun requestComplete() {
            closeLoading()
        }
    }
}
