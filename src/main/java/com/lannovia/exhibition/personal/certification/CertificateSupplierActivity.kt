/*
 * Lets a user apply for supplier certification: the user picks a supplier type (and a designer
 * sub-type for designers), fills in name, address and contact fields, attaches up to four photos
 * and submits. onCreate fills the type lists, sets up the views, wires the click handlers and
 * starts two requests that prefill address, phone and contact person. On submit, any chosen photos
 * are uploaded first with UploadImageSubscribe, which then sends the certification request; with
 * no photos, the request goes out directly. CertificateSubscribe then offers a dialog that either
 * opens a home-page setup screen or shows the examine dialog, and closing that dialog opens
 * NavigationActivity.
 */
package com.lannovia.exhibition.personal.certification

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.dialog.CertificationExamineDialog
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.component.dialog.WheelDialog
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.html.ActivityHtml
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.login.LoginResponseData
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.UserRealName
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import com.lannovia.exhibition.personal.home.SetDesignerHomePageActivity
import com.lannovia.exhibition.personal.home.SetSupplierHomePageActivity
import kotlinx.android.synthetic.main.activity_certificate_supplier.*
import org.jetbrains.anko.onClick

class CertificateSupplierActivity : PhotoActivity() {

    /**
     * Request code for the introduction editor; onActivityResult matches against it, and both
     * introduction views launch the editor with it.
     */
    var REQUEST_CODE_INTRODUCTION = 0        // 选择简介
        private set
    /**
     * Display label chosen on submit from twotype; the when there has no else branch, so other
     * codes leave the previous value, which starts as null.
     */
    var typeString: String? = null

    /**
     * These four keys tie each photo slot to its pictureMap entry, to the request field that
     * updateImage marks, and to the lookup in UploadImageSubscribe.
     */
    val ID_CARD_POSITIVE = "idCardPositive"
    val ID_CARD_NEGATIVE = "idCardNegative"
    val LICENSE = "license"
    val REAL_CASE = "realCase"

    /**
     * Holds at most one picked photo per key, since getMaxSelectCount is 1 and a new pick replaces
     * the old entry; a non-empty map makes submit upload first.
     */
    val pictureMap: HashMap<String, UploadFile> by lazy {
        HashMap<String, UploadFile>()
    }

    /**
     * Built once and filled field by field as the user picks types, photos and the introduction;
     * every certificate call sends this same instance.
     */
    val certificateRequest: CertificateRequest by lazy {
        CertificateRequest().apply {
            this.type = User.IDENTITY_SUPPLIER
        }
    }

    /**
     * When the dialog is dismissed, this opens NavigationActivity for the user stored under the
     * current token; the two !! throw if there is no token or no stored user.
     */
    val examineDialog: CertificationExamineDialog by lazy {
        CertificationExamineDialog(this@CertificateSupplierActivity, DialogInterface.OnDismissListener {
            val navigationIntent = Intent(this@CertificateSupplierActivity, NavigationActivity::class.java)
            NavigationActivity.putUserInfo(UserModel.getUserByToken(StorageUtils.getCurrentToken()!!)!!, navigationIntent)
            startActivity(navigationIntent)
            openHorizontally(this@CertificateSupplierActivity, true)
        })
    }

    /**
     * Both lists are filled in onCreate; the wheels that read them are lazy and only built on
     * first tap, after the lists are filled.
     */
    val supplierTypeList: ArrayList<StringPair> = ArrayList()
    val designerTypeList: ArrayList<StringPair> = ArrayList()
    val supplierTypeWheel: WheelDialog by lazy {
        WheelDialog(this, supplierTypeList).also {
            it.setOnConfirmClickListener(object : WheelDialog.OnConfirmClickListener {
                override fun onConfirmClick(type: String?, selectMessage: String?) {
                    // twotype is what submit checks and what drives the relabelling below and the
                    // designer sub-type check.
                    certificateRequest.twotype = type
                    findViewById<TextCard>(R.id.selectSupplierTypeCard).content = selectMessage!!
                    // Only the designer type shows the sub-type row, so threetype is checked at
                    // submit only when twotype is the designer code.
                    if (type == User.TYPE_DESIGNER) {
                        findViewById<LinearLayout>(R.id.designerTypeLinear).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.designerTypeLinear).visibility = View.GONE
                    }
                    // Company, factory and rent types share the responsibility-person label and
                    // hint, while designer switches to the contact-person wording; other codes
                    // leave the labels as they were.
                    if (type == User.TYPE_COMPANY) {// 公司
                        supplierNameCard.setTitle(R.string.company_name)
                        supplierAddressCard.setTitle(R.string.company_address)
                        contactPersonCard.setTitle(R.string.responsibility_person)
                        contactPersonCard.setHint(R.string.hint_responsibility_person_is_empty)
                    } else if (type == User.TYPE_FACTORY) { // 工厂
                        supplierNameCard.setTitle(R.string.factory_name)
                        supplierAddressCard.setTitle(R.string.factory_address)
                        contactPersonCard.setTitle(R.string.responsibility_person)
                        contactPersonCard.setHint(R.string.hint_responsibility_person_is_empty)
                    } else if (type == User.TYPE_RENT) {// 租赁
                        supplierNameCard.setTitle(R.string.factory_name2)
                        supplierAddressCard.setTitle(R.string.factory_address2)
                        contactPersonCard.setTitle(R.string.responsibility_person)
                        contactPersonCard.setHint(R.string.hint_responsibility_person_is_empty)
                    } else if (type == User.TYPE_DESIGNER) { // 设计
                        supplierNameCard.setTitle(R.string.name2)
                        supplierAddressCard.setTitle(R.string.address)
                        contactPersonCard.setTitle(R.string.contact_person)
                        contactPersonCard.setHint(R.string.hint_contact_person_is_empty)
                    }
                }
            })
        }
    }

    val designerTypeWheel: WheelDialog by lazy {
        WheelDialog(this, designerTypeList).also {
            it.setOnConfirmClickListener(object : WheelDialog.OnConfirmClickListener {
                override fun onConfirmClick(type: String?, selectMessage: String?) {
                    // Stored for the request; it is validated on submit only when the supplier
                    // type is designer.
                    certificateRequest.threetype = type
                    findViewById<TextCard>(R.id.selectDesignerTypeCard).content = selectMessage!!
                }
            })
        }
    }


    /**
     * The lists are filled before initCtrl, so the wheels built later from its handlers see all
     * entries.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate_supplier)


        supplierTypeList.add(StringPair(User.TYPE_FACTORY, getString(R.string.factory)))
        supplierTypeList.add(StringPair(User.TYPE_RENT, getString(R.string.rent)))
        supplierTypeList.add(StringPair(User.TYPE_COMPANY, getString(R.string.company)))
        supplierTypeList.add(StringPair(User.TYPE_DESIGNER, getString(R.string.designer)))

        designerTypeList.add(StringPair(User.TYPE_DESIGNER_PERSONAL, getString(R.string.designer_personal2)))
        designerTypeList.add(StringPair(User.TYPE_DESIGNER_COMPANY, getString(R.string.designer_company)))

        // initView runs before init, so the phone input type and multi-line settings are in place
        // before the requests prefill those cards.
        initView()
        initCtrl()
        init()
    }

    private fun initView() {
        // Multi-line is enabled for name and address so long values can wrap.
        contactPhoneCard.setInputType(InputType.TYPE_CLASS_PHONE)
        supplierNameCard.setSingleLine(false)
        supplierAddressCard.setSingleLine(false)
    }


    /**
     * Starts two independent requests; only the second one's requestComplete calls closeLoading.
     */
    private fun init() {
        addSubScribe(ServiceFactory.get(LoginService::class.java).getUserInfo(
                BaseRequest()
        ), object : ResponseSubscriber<LoginResponseData>() {
            override fun requestSuccess(message: String, data: LoginResponseData) {
                // A full User is assembled from the response with empty-string fallbacks, but only
                // its address and phone are written into the form.
                val user = User().apply {
                    id = data.id ?: ""
                    nickname = data.Zuser ?: ""
                    sex = data.sex ?: ""
                    token = data.userappkey ?: ""
                    avatarUrl = data.zheaderpic ?: ""
                    address = data.address ?: ""
                    identity = data.type ?: ""
                    identityStatus = data.renzhengstatus ?: ""
                    supplierType = data.typetwo ?: ""
                    phone = data.userphone ?: ""
                    isBindQQ = data.userqq ?: ""
                    isBindWechat = data.userweixin ?: ""
                    isRealNameCertification = data.identity ?: ""
                    idCard = ""
                    realName = ""
                }
                findViewById<TextCard>(R.id.supplierAddressCard).content = user.address
                findViewById<TextCard>(R.id.contactPhoneCard).content = user.phone
            }

            override fun requestComplete() {}
        })
        addSubScribe(ServiceFactory.get(LoginService::class.java).getUserRealName(
                BaseRequest()
        ), object : ResponseSubscriber<UserRealName>() {
            // The real name, if any, prefills the contact person; a failure is ignored and leaves
            // the field as typed.
            override fun requestSuccess(message: String, data: UserRealName) {
                findViewById<TextCard>(R.id.contactPersonCard).content = data.zname
            }

            override fun requestComplete() {
                closeLoading()
            }

            override fun requestFail(responseMessage: String) {
            }
        })
    }

    private fun initCtrl() {
        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack(View.OnClickListener { onBackPressed() })

        // Each image opens the photo sheet under its own key; the result comes back through
        // updateImage with that key.
        idCardPositiveImage.onClick {
            showSelectSheet(false, ID_CARD_POSITIVE)
        }
        idCardNegativeImage.onClick {
            showSelectSheet(false, ID_CARD_NEGATIVE)
        }
        licenseImage.onClick {
            showSelectSheet(false, LICENSE)
        }
        realCasePictureImage.onClick {
            showSelectSheet(false, REAL_CASE)
        }

        selectSupplierTypeCard.onClick {
            supplierTypeWheel.show()
        }

        selectDesignerTypeCard.onClick {
            designerTypeWheel.show()
        }

        // Checks run in order and the first failing one shows its toast and stops, e.g. a designer
        // with no sub-type never reaches the name check.
        confirmCommitText.onClick {
            // 数据校验
            if (!isNotEmptyOrToast(certificateRequest.twotype, getString(R.string.hint_supplier_type_is_empty))) {
                return@onClick
            }
            if (certificateRequest.twotype == User.TYPE_DESIGNER) {
                if (!isNotEmptyOrToast(certificateRequest.threetype, getString(R.string.hint_designer_type_is_empty))) {
                    return@onClick
                }
            }
            var supplierName = findViewById<TextCard>(R.id.supplierNameCard).content
            var supplierAddress = findViewById<TextCard>(R.id.supplierAddressCard).content
            var contactPerson = findViewById<TextCard>(R.id.contactPersonCard).content
            var contactPhone = findViewById<TextCard>(R.id.contactPhoneCard).content
            if (!isNotEmptyOrToast(supplierName, getString(R.string.hint_name_is_empty))) {
                return@onClick
            }

            if (!isNotEmptyOrToast(supplierAddress, getString(R.string.hint_address_is_empty))) {
                return@onClick
            }
            if (!isNotEmptyOrToast(contactPerson, getString(R.string.hint_contact_person_is_empty))) {
                return@onClick
            }
            if (!isNotEmptyOrToast(contactPhone, getString(R.string.hint_contact_phone_is_empty))) {
                return@onClick
            }

            // The card texts are copied into the request only after all four have passed the
            // checks.
            certificateRequest.companyname = supplierName
            certificateRequest.contactaddress = supplierAddress
            certificateRequest.contactname = contactPerson
            certificateRequest.contactphone = contactPhone

            // 需要判断用户的选择的类型，判断，然后改变 变量值

            when (certificateRequest.twotype) {
                User.TYPE_FACTORY -> typeString = "供应商-工厂"
                User.TYPE_RENT -> typeString = "供应商-租赁"
                User.TYPE_COMPANY -> typeString = "供应商-公司"
                User.TYPE_DESIGNER -> typeString = "供应商-设计师"
            }

            // Loading stays visible until CertificateSubscribe completes or the upload fails.
            showLoading()
            // Example: only the license picked gives a one-entry map, so the upload path runs;
            // with no picks, all four image fields are reset to empty strings and the request is
            // sent directly.
            if (pictureMap.size >= 1) {
                addSubScribe(UploadUtils.uploadImages(pictureMap), UploadImageSubscribe())
            } else {
                certificateRequest.idcard = ""
                certificateRequest.idcardbg = ""
                certificateRequest.companypic = ""
                certificateRequest.license = ""
                addSubScribe(ServiceFactory.get(CertificationService::class.java).certificate(
                        certificateRequest
                ), CertificateSubscribe())
            }
        }

        // This and the next handler launch the same editor with the same request code, so both
        // write to the same fields.
        simpleIntroductionCard.onClick {
            val intent = Intent(this@CertificateSupplierActivity, MessageActivity::class.java)
            MessageActivity.init(intent, getString(R.string.simple_introduction_not_force), getString(R.string.simple_introduction_hint))
            startActivityForResult(intent, REQUEST_CODE_INTRODUCTION)
            openHorizontally(this@CertificateSupplierActivity)
        }

        metextbview.onClick {
            val intent = Intent(this@CertificateSupplierActivity, MessageActivity::class.java)
            MessageActivity.init(intent, getString(R.string.simple_introduction_not_force), getString(R.string.simple_introduction_hint))
            startActivityForResult(intent, REQUEST_CODE_INTRODUCTION)
            openHorizontally(this@CertificateSupplierActivity)
        }


        // Opens the HTML screen with only a title extra.
        tv_xy.onClick {  // 展对展服务协议
            var intent = Intent(this@CertificateSupplierActivity, ActivityHtml::class.java).putExtra("title", "展对展服务协议")
            startActivity(intent)
        }


    }

    /**
     * The transition runs after super, which finishes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    /**
     * Only the first path is used; an empty list changes nothing. The request field for the key is
     * set to a marker that UploadImageSubscribe overwrites before sending.
     */
    override fun updateImage(key: String, bitmapSrcList: ArrayList<String>) {
        if(bitmapSrcList.size>0) {
            val bitmapSrc = bitmapSrcList[0]
            pictureMap[key] = UploadFile(bitmapSrc, bitmapSrc)
            // 当前选择之后，可能要改变某个Card的数据
            /*idCardPositiveImage	身份证正面*/
            /*idCardNegativeImage	身份证反面*/
            /*licenseImage			营业执照*/
            /*realCasePictureImage	实景图*/
            if (key == ID_CARD_POSITIVE) {
                loadBitmap(idCardPositiveImage, bitmapSrc)
                certificateRequest.idcard = "upload"
            } else if (key == ID_CARD_NEGATIVE) {
                loadBitmap(idCardNegativeImage, bitmapSrc)
                certificateRequest.idcardbg = "upload"
            } else if (key == LICENSE) {
                loadBitmap(licenseImage, bitmapSrc)
                certificateRequest.license = "upload"
            } else if (key == REAL_CASE) {
                loadBitmap(realCasePictureImage, bitmapSrc)
                certificateRequest.companypic = "upload"
            }
        }
    }

    /**
     * Chains the photo upload into the certification request: it fills the four image fields from
     * the upload result, then sends the request.
     */
    inner class UploadImageSubscribe : ResponseSubscriber<UploadFileResponseData>() {
        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            // All four fields are reassigned from the upload result, including keys that had no
            // photo in pictureMap.
            certificateRequest.idcard = getBaseUrl(data, ID_CARD_POSITIVE)
            certificateRequest.idcardbg = getBaseUrl(data, ID_CARD_NEGATIVE)
            certificateRequest.companypic = getBaseUrl(data, REAL_CASE)
            certificateRequest.license = getBaseUrl(data, LICENSE)
            addSubScribe(ServiceFactory.get(CertificationService::class.java).certificate(
                    certificateRequest
            ), CertificateSubscribe())
        }

        /**
         * Left empty so loading stays open while the chained certificate request runs;
         * CertificateSubscribe closes it.
         */
        override fun requestComplete() {}

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // The only exit that closes loading when the upload fails, since the chained request
            // is never sent.
            closeLoading()
        }
    }

    /**
     * Handles the certification call from both submit paths; on success it updates the stored user
     * type and offers the home-page dialog.
     */
    inner class CertificateSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.certificated_success)
            // The local user record is updated to the supplier identity and the chosen supplier
            // type.
            UserModel.updateType(User.IDENTITY_SUPPLIER, certificateRequest.twotype)
            // twotype passed the submit check, which the !! relies on.
            showRealNameHintDialogWhenLimit(this@CertificateSupplierActivity, certificateRequest.twotype!!)
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    // 显示提示弹框，认证完成后可前往设置主页
    fun showRealNameHintDialogWhenLimit(activity: FragmentActivity, type: String) {
        // Both choices dismiss the dialog. The positive one opens a setup screen, passes
        // typeString and finishes this activity. The negative one shows examineDialog, whose
        // dismissal leads to NavigationActivity.
        AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("您已认证为供应商,是否前往设置供应商主页！")
                .setPositiveButton("立即前往") { it, _ ->
                    it.dismiss()
                    // The designer code selects the designer home-page screen; every other code
                    // goes to the supplier one.
                    if (type == User.TYPE_DESIGNER) {
                        val intent = Intent(activity, SetDesignerHomePageActivity::class.java)
                        // typeString was set at submit time from twotype, and stays null for codes
                        // outside "4" to "7".
                        intent.putExtra("type_string", typeString)
                        // The activity finishes right after this launch, so the result for this
                        // request code does not return here.
                        activity.startActivityForResult(intent, LimitDialog.REQUEST_CODE_CERTIFICATION_NAME)
                        openHorizontally(activity)
                        activity.finish()
                    } else {
                        val intent = Intent(activity, SetSupplierHomePageActivity::class.java)
                        intent.putExtra("type_string", typeString)
                        activity.startActivityForResult(intent, LimitDialog.REQUEST_CODE_CERTIFICATION_NAME)
                        openHorizontally(activity)
                        activity.finish()
                    }
                }
                .setNegativeButton("暂不设置") { it, _ ->
                    it.dismiss()
                    // examineDialog is created lazily here on first use, which also attaches its
                    // dismiss listener.
                    examineDialog.show()
                }
                .create().show()
    }

    /**
     * The photo options below return the same value for every key: crop, no square, compress, one
     * photo.
     */
    override fun isNeedCrop(key: String): Boolean {
        return true
    }

    override fun isNeedSquare(key: String): Boolean {
        return false
    }

    override fun isNeedCompress(key: String): Boolean {
        return true
    }

    override fun getMaxSelectCount(key: String): Int {
        return 1
    }

    /**
     * Non-OK results, such as the user backing out of the editor, leave the introduction
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_INTRODUCTION) {
            metextbview.text = MessageActivity.getContent(data)
            // The same content is shown in the view and stored in the request, so what is
            // displayed is what gets submitted.
            certificateRequest.content = MessageActivity.getContent(data)
        }
    }
}
