/*
 * Shows a confirmation screen for ordering a designer, where the user fills in exhibition details,
 * optional invoice fields and a message, then submits an order. The screen is filled from four
 * Intent extras written by the companion `init` and read back by its getters. Chosen times and the
 * message are kept in fields until the submit handler validates the form and sends a
 * CreateOrderRequest. A successful response opens PayActivity with the new order id, and
 * `onActivityResult` handles results coming back from the message and pay screens.
 */
package com.lannovia.exhibition.supplier.designer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.CertificationMessage
import com.lannovia.exhibition.component.LabelLinear
import com.lannovia.exhibition.component.dialog.DateDialog
import com.lannovia.exhibition.component.font.NoPaddingRegularText
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.form.SwitchCard
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.map.MapActivity
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.order.CreateOrderRequest
import com.lannovia.exhibition.personal.order.OrderID
import com.lannovia.exhibition.personal.order.OrderService
import com.lannovia.exhibition.supplier.ConfirmSupplierOrderActivity
import com.lannovia.exhibition.supplier.SupplierDetailsData
import com.lannovia.exhibition.utils.DateUtils
import org.jetbrains.anko.onClick

class ConfirmDesignerOrderActivity : BaseActivity() {

    // 留言请求code
    val REQUEST_CODE_LEAVE_MESSAGE = 0
    /**
     * Request code for PayActivity; `onActivityResult` answers it by going back.
     */
    val REQUEST_CODE_PAY = 1

    /**
     * Holds the base price plus the service price, as Double's `toString`.
     */
    var totalPrice: String? = null
    var servicePrice: Double = 0.0

    /**
     * Start and end times are set together by the date dialog and stay null until the user
     * confirms a choice; the submit handler rejects either being empty.
     */
    var exhibitionStartTime: String? = null
    var exhibitionEndTime: String? = null

    /**
     * Latest text returned by MessageActivity; it is passed back in when the message screen is
     * reopened, and it is sent with the order.
     */
    var leaveMessage: String? = null
    /**
     * 时间选择器
     */
    val dataWheel: DateDialog by lazy {
        // Built lazily, so the dialog exists only after the first tap on the time card. On confirm
        // it stores both times and shows them as "start 至 end".
        val dateDialog = DateDialog(this)
        dateDialog.setOnConfirmClickListener { startTime, endTime ->
            exhibitionStartTime = startTime
            exhibitionEndTime = endTime
            findViewById<TextCard>(R.id.selectTimeCard).setContent("$startTime 至 $endTime")
        }
        return@lazy dateDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_designer_order)

        initView()
        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack { onBackPressed() }
        initCtrl()
        val price: Double = ConfirmSupplierOrderActivity.getTotalPrice(intent)!!.toDouble()
        servicePrice = price * 0.08
        totalPrice = (servicePrice + price).toString()
        // The guarantee card shows the price string exactly as passed in, not the parsed Double.
        findViewById<TextCard>(R.id.guaranteePriceCard).setContent(
            getString(
                R.string.symbol_RMB,
                ConfirmSupplierOrderActivity.getTotalPrice(intent)
            )
        )
        findViewById<TextCard>(R.id.servicePriceCard).setContent(
            getString(
                R.string.symbol_RMB,
                servicePrice.toString()
            )
        )
        findViewById<RegularText>(R.id.totalPriceText).text = totalPrice

    }

    private fun initView() {
        // Requires the details extra; `!!` throws if it is missing.
        getDetailsData(intent)!!.apply {
            val designerPicture = findViewById<ImageView>(R.id.designerPicture)
            designerPicture.loadBitmap(zheaderpic)
            val designerNameText = findViewById<NoPaddingRegularText>(R.id.designerNameText)
            designerNameText.text = zusername
            val companyValueText = findViewById<RegularText>(R.id.companyValueText)
            companyValueText.text = zcompany
            val introductionValueText = findViewById<RegularText>(R.id.introductionValueText)
            introductionValueText.text = zcontent

            val serlists = arrayListOf<String>()
            // Every service entry must have a non-null `zname`, and `serList` itself must be
            // non-null.
            for (ser in serList!!) serlists.add(ser.zname!!)
            val labelLinear = findViewById<LabelLinear>(R.id.labelLinear)
            labelLinear.setLabels(serlists)

            val addressText = findViewById<RegularText>(R.id.addressText)
            addressText.text = zaddress
            val addressLinear = findViewById<LinearLayout>(R.id.addressLinear)
            // Opens the map for this address with an empty first argument, then plays the
            // horizontal open animation.
            addressLinear.onClick {
                startActivity(Intent(this@ConfirmDesignerOrderActivity, MapActivity::class.java).apply {
                    MapActivity.init(this, "", zaddress!!)
                })
                openHorizontally(this@ConfirmDesignerOrderActivity)
            }
            val certificationMessage =
                findViewById<CertificationMessage>(R.id.certificationMessage)
            // Each certification flag is true only when its field equals `Constants.VALUE_TRUE`;
            // any other value, including null, counts as false.
            certificationMessage.setSupplierCertificationMessage(
                zidstatus == Constants.VALUE_TRUE,
                shidi == Constants.VALUE_TRUE,
                rengzheng == Constants.VALUE_TRUE,
                baozhengjin == Constants.VALUE_TRUE
            )
        }
        val userInfo = UserModel.getCurrentUser()
        var name = userInfo?.realName
        val nickname = userInfo?.nickname
        // `TextUtils.isEmpty` treats null and "" alike, so a missing or blank real name falls back
        // to the nickname.
        if (TextUtils.isEmpty(name)) name = nickname
        findViewById<TextCard>(R.id.contactNameCard).setContent(name)
        findViewById<TextCard>(R.id.contactPhoneCard).setContent(userInfo?.phone)
    }

    private fun initCtrl() {
        // The filter accepts an inserted chunk only if every character is a letter or digit.
        // Returning null keeps the input and "" drops the whole chunk, so pasting "AB-1" inserts
        // nothing.
        findViewById<TextCard>(R.id.invoiceIdentityCard).editTextView.filters =
            arrayOf(InputFilter { source, _, _, _, _, _ ->
                var isLetterOrDigit = true
                for (i in source.indices) {
                    if (!Character.isLetterOrDigit(source[i])) {
                        isLetterOrDigit = false
                    }
                }
                if (isLetterOrDigit) null else ""
            })

        val confirmCommitText = findViewById<RegularText>(R.id.confirmCommitText)
        confirmCommitText.onClick {
            val exhibitionNameText = findViewById<TextCard>(R.id.exhibitionNameCard).getContent()
            val exhibitionAddress =
                findViewById<TextCard>(R.id.exhibitionAddressCard).getContent()
            // Each check ends the click handler when it returns false, so only the first failing
            // field, checked in this order, stops submission.
            if (!isNotEmptyOrToast(
                    exhibitionNameText,
                    getString(R.string.hint_exhibition_name_is_empty)
                )
            ) return@onClick
            if (!isNotEmptyOrToast(
                    exhibitionStartTime,
                    getString(R.string.hint_select_time)
                )
            ) return@onClick
            if (!isNotEmptyOrToast(
                    exhibitionEndTime,
                    getString(R.string.hint_select_time)
                )
            ) return@onClick
            if (!isNotEmptyOrToast(
                    exhibitionAddress,
                    getString(R.string.hint_exhibition_address_is_empty)
                )
            ) return@onClick

            var isSet: Boolean
            val invoiceCompany = findViewById<TextCard>(R.id.invoiceCompanyCard).getContent()
            val invoiceIdentityCode =
                findViewById<TextCard>(R.id.invoiceIdentityCard).getContent()
            val invoiceAddress = findViewById<TextCard>(R.id.invoiceAddressCard).getContent()
            val invoiceBankNumber =
                findViewById<TextCard>(R.id.invoiceBankNumberCard).getContent()
            val invoiceCreateAccountBank =
                findViewById<TextCard>(R.id.invoiceCreateAccountBankCard).getContent()
            val invoiceSendAddress =
                findViewById<TextCard>(R.id.invoiceSendAddressCard).getContent()
            // With invoicing on, the `&&` chain stops at the first empty field among company,
            // identity code and send address. The address and bank fields are not checked. With
            // invoicing off the form counts as complete.
            isSet = if (findViewById<SwitchCard>(R.id.invoiceSwitch).isChecked) {
                isNotEmptyOrToast(
                    invoiceCompany,
                    getString(R.string.hint_invoice_company_is_empty)
                )
                        && isNotEmptyOrToast(
                    invoiceIdentityCode,
                    getString(R.string.hint_invoice_identity_code_is_empty)
                )
                        && isNotEmptyOrToast(
                    invoiceSendAddress,
                    getString(R.string.hint_invoice_send_address_is_empty)
                )
            } else true
            if (isSet) {
                // Integer division by 1000 drops the last three digits of the parsed value; for
                // example 1234567 becomes 1234.
                val startTime = DateUtils.ParserStringToLongTime(exhibitionStartTime) / 1000
                val Start_time_str = startTime.toString()
                val endTime = DateUtils.ParserStringToLongTime(exhibitionEndTime) / 1000
                val End_time_str = endTime.toString()

                Log.d("TAG", "开始时间：$Start_time_str")
                Log.d("TAG", "结束时间：$End_time_str")

                val createOrderRequest = CreateOrderRequest().apply {
                    name = exhibitionNameText
                    startime = Start_time_str
                    endtime = End_time_str
                    address = exhibitionAddress
                    // Reads the switch again instead of reusing the earlier result. The invoice
                    // fields are sent even when invoicing is off.
                    isfapiao = if (findViewById<SwitchCard>(R.id.invoiceSwitch).isChecked)
                        Constants.VALUE_TRUE
                    else
                        Constants.VALUE_FALSE
                    fapiaoheader = invoiceCompany
                    fapiaocode = invoiceIdentityCode
                    fapiaoaddress = invoiceAddress
                    fapiaobankcode = invoiceBankNumber
                    fapiaobankaddress = invoiceCreateAccountBank
                    fapiaosendaddress = invoiceSendAddress
                    contactname = findViewById<TextCard>(R.id.contactNameCard).getContent()
                    contacttel = findViewById<TextCard>(R.id.contactPhoneCard).getContent()
                    msg = leaveMessage
                    // Sends the price string from this screen's own extra, not the `totalPrice`
                    // field that includes the service price.
                    price = getTotalPrice(intent)
                    user2id = getDetailsData(intent)!!.zuid
                    type = getType(intent)
                    twotype = getCategory(intent)
                }

                val phone = findViewById<TextCard>(R.id.contactPhoneCard).getContent()
                // The phone check runs only after every other check has passed, so it is the last
                // message the user can see. A blank phone stops the request from being sent.
                if(phone != null && !phone.equals("")) {
                    // The loading view is closed in `CreateOrderSubscribe.requestComplete`.
                    showLoading()
                    addSubScribe(
                        ServiceFactory.get(OrderService::class.java).createOrder(createOrderRequest),
                        CreateOrderSubscribe()
                    )
                }else{
                    MakeToast.create("请填写联系电话")
                }
            }
        }
        val selectTimeCard = findViewById<TextCard>(R.id.selectTimeCard)
        selectTimeCard.onClick {
            dataWheel.show()
        }
        val invoiceSwitch = findViewById<SwitchCard>(R.id.invoiceSwitch)
        // Shows the invoice fields only while the switch is on. Hiding them does not clear what
        // was typed.
        invoiceSwitch.setOnCheckedChangeListener { _, isChecked ->
            val invoiceHeaderLinear =
                findViewById<LinearLayout>(R.id.invoiceHeaderLinear)
            invoiceHeaderLinear.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        val leaveMessageCard = findViewById<RelativeLayout>(R.id.leaveMessageCard)
        leaveMessageCard.onClick {
            val leaveMessageIntent = Intent(this@ConfirmDesignerOrderActivity, MessageActivity::class.java)
            // Passes the title and hint, plus the current message, so earlier text appears again
            // for editing.
            MessageActivity.init(
                leaveMessageIntent,
                getString(R.string.leave_message),
                getString(R.string.hint_leave_message_is_empty)
            )
            MessageActivity.setContent(leaveMessageIntent, leaveMessage)
            startActivityForResult(leaveMessageIntent, REQUEST_CODE_LEAVE_MESSAGE)


        }

    }

    /**
     * Plays the close animation after the default back handling. The pay result path also ends
     * here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than OK are ignored, so cancelling the message screen keeps the previous
        // message.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CODE_LEAVE_MESSAGE) {
            leaveMessage = MessageActivity.getContent(data)

            val msg = findViewById<TextView>(R.id.tv_msg)
            msg.text = leaveMessage
        }else if (requestCode == REQUEST_CODE_PAY){
            // A successful pay result closes this screen as if back were pressed.
            onBackPressed()
        }
    }

    /**
     * 创建订单
     */
    inner class CreateOrderSubscribe : ResponseSubscriber<OrderID>() {
        /**
         * Starts payment with the returned order id and the supplier type, where `!!` requires the
         * type extra. It then finishes this screen and plays the open animation.
         */
        override fun requestSuccess(message: String, data: OrderID) {

            startActivityForResult(Intent(this@ConfirmDesignerOrderActivity,PayActivity::class.java).apply {
                PayActivity.init(this,data.oid,getType(intent)!!)
            },REQUEST_CODE_PAY
            )
            finish()
            openHorizontally(this@ConfirmDesignerOrderActivity)
        }

        /**
         * Runs whether the request succeeds or fails, so the loading view from the submit handler
         * is always closed.
         */
        override fun requestComplete() {
            closeLoading()
        }

        /**
         * Shows the server's failure message as a toast, and the form stays as it was for another
         * try.
         */
        override fun requestFail(responseMessage: String) {
            MakeToast.create(responseMessage)
        }
    }

    companion object {
        val DETAILS_KEY = "details"
        val TYPE_KEY = "type"
        val CATEGORY_KEY = "category"
        val TOTAL_PRICE_KEY = "total"

        /**
         * Writes all four extras that the getters below read. Callers must use it before starting
         * this activity, because `onCreate` and `initView` depend on the details and price.
         */
        @JvmStatic
        fun init(
            intent: Intent,
            data: SupplierDetailsData,
            supplierType: String,
            supplierCategory : String,
            totalPrice: String
        ) {
            intent.apply {
                putExtra(DETAILS_KEY, data)
                putExtra(TYPE_KEY, supplierType)
                putExtra(CATEGORY_KEY, supplierCategory)
                putExtra(TOTAL_PRICE_KEY, totalPrice)
            }
        }

        /**
         * Each getter returns null when the intent is null or the extra is absent.
         */
        @JvmStatic
        fun getDetailsData(intent: Intent?) = intent?.getParcelableExtra<SupplierDetailsData>(
            DETAILS_KEY
        )

        @JvmStatic
        fun getType(intent: Intent?) = intent?.getStringExtra(TYPE_KEY)

        @JvmStatic
        fun getCategory(intent: Intent?) = intent?.getStringExtra(CATEGORY_KEY)

        @JvmStatic
        fun getTotalPrice(intent: Intent?) = intent?.getStringExtra(
            TOTAL_PRICE_KEY
        )
    }
}
