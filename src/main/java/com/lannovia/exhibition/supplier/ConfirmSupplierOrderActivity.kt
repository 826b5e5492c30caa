/*
 * Collects the details for placing an order with one supplier and shows the price with a service
 * fee added. It then creates the order on the server and hands the new order id to the payment
 * screen. The caller fills the launching Intent through the companion's init, and onCreate fills
 * the supplier header from those extras and works out the fee either locally or from a server
 * percentage. Exhibition dates come from a date dialog and the leave-message text from a result
 * screen; both are kept in fields until the confirm button validates the form, builds a
 * CreateOrderRequest and submits it. A successful payment result closes this screen.
 */
package com.lannovia.exhibition.supplier

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.SimpleSwitch
import com.lannovia.exhibition.component.dialog.DateDialog
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.map.MapActivity
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.order.CreateOrderRequest
import com.lannovia.exhibition.personal.order.ORDER_TYPE_RENT
import com.lannovia.exhibition.personal.order.OrderID
import com.lannovia.exhibition.personal.order.OrderService
import com.lannovia.exhibition.utils.DateUtils
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.activity_confirm_supplier_order.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class ConfirmSupplierOrderActivity : BaseActivity() {

    /**
     * Request codes that tell onActivityResult which launched screen is returning; the two values
     * must stay distinct or the when branches there would collide.
     */
    val REQUEST_CODE_PAY = 1
    var REQUEST_CODE_LEAVE_MESSAGE = 0
        private set

    /**
     * Holds state between callbacks: leaveMessage comes back from MessageActivity and the two
     * times come from the date dialog, and all three are read when the confirm button is pressed.
     * servicePrice and totalPrice are written in onCreate once the fee is known.
     */
    var leaveMessage: String? = null
    var exhibitionStartTime: String? = null
    var exhibitionEndTime: String? = null
    var servicePrice: Double = 0.00
    var totalPrice: String? = null

    /**
     * 选择参展时间使用
     */
    val dataWheel by lazy {
        // Built on first access, which is the first tap on selectTimeCard. The confirm listener
        // stores both strings unparsed and echoes them on the card; their order is checked only at
        // submit time.
        DateDialog(this).apply {
            setOnConfirmClickListener(object : DateDialog.OnConfirmClickListener {
                override fun onConfirmClick(startTime: String, endTime: String) {
                    exhibitionStartTime = startTime
                    exhibitionEndTime = endTime
                    this@ConfirmSupplierOrderActivity.selectTimeCard.setContent("$startTime 至 $endTime")
                }
            })
        }
    }


    /**
     * The extra keys can be read from outside but written only here, so the launcher and the
     * getters below use the same names.
     */
    companion object {
        var DETAILS_KEY = "details"
            private set
        var TYPE_KEY = "type"
            private set
        var CATEGORY_KEY = "category"
            private set
        var TOTAL_PRICE_KEY = "total"
            private set

        @JvmStatic
        fun init(intent: Intent, data: SupplierDetailsData, supplierType: String, supplierCategory: String, totalPrice: String) {
            intent.putExtra(DETAILS_KEY, data)
            intent.putExtra(TYPE_KEY, supplierType)
            intent.putExtra(CATEGORY_KEY, supplierCategory)
            intent.putExtra(TOTAL_PRICE_KEY, totalPrice)
        }

        @JvmStatic
        fun getDetailsData(intent: Intent?): SupplierDetailsData? {
            return intent?.getParcelableExtra(DETAILS_KEY)
        }

        @JvmStatic
        fun getType(intent: Intent?): String? {
            return intent?.getStringExtra(TYPE_KEY)
        }

        @JvmStatic
        fun getCategory(intent: Intent?): String? {
            return intent?.getStringExtra(CATEGORY_KEY)
        }

        @JvmStatic
        fun getTotalPrice(intent: Intent?): String? {
            return intent?.getStringExtra(TOTAL_PRICE_KEY)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_supplier_order)

        initView()
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })
        initCtrl()

        // Rental orders use a fixed 8% fee computed locally, and every other type asks the server
        // for the percentage. Example: a total of "100" gives a fee of about 8 and a stored
        // totalPrice of about 108, and both are shown truncated to two decimals by formatDouble2.
        if (getType(intent) == ORDER_TYPE_RENT) { // 租赁 手续费8%
            val percent = 0.08
            servicePrice = getTotalPrice(intent)!!.toDouble() * percent
            totalPrice = (servicePrice + getTotalPrice(intent)!!.toDouble()).toString()

            // The base amount is shown as the raw extra string inside the currency format, while
            // the fee and the sum are truncated numbers.
            guaranteePriceText.setContent(getString(R.string.symbol_RMB, getTotalPrice(intent)))
            servicePriceText.setContent(formatDouble2(servicePrice).toString())
            priceText.text = formatDouble2(totalPrice!!.toDouble()).toString()
        } else {
            // The loading indicator stays up until requestComplete closes it.
            showLoading()
            addSubScribe(
                ServiceFactory.get(OrderService::class.java).getServiceFeePercent(BaseRequest()),
                object : ResponseSubscriber<String>() {
                    override fun requestSuccess(message: String, data: String) {
                        servicePrice = getTotalPrice(intent)!!.toDouble() * data.toDouble()
                        totalPrice = (servicePrice + getTotalPrice(intent)!!.toDouble()).toString()

                        guaranteePriceText.setContent(getString(R.string.symbol_RMB, getTotalPrice(intent)))
                        servicePriceText.setContent(formatDouble2(servicePrice).toString())
                        priceText.text = formatDouble2(totalPrice!!.toDouble()).toString()
                    }


                    override fun requestComplete() {
                        closeLoading()
                    }
                })
        }
    }

    private fun initView() {
        // The details extra and its serList must be present; if either is missing, this throws
        // before any view is filled.
        val supplierDetailsData = getDetailsData(intent)!!

        loadBitmap(supplierPictureImage, supplierDetailsData.zheaderpic)
        supplierNameText.text = supplierDetailsData.zcompany
        val labels = ArrayList<String>()
        // Each service's zname becomes one label chip; a null zname also throws.
        for (item in supplierDetailsData.serList!!) {
            labels.add(item.zname!!)
        }
        addLabels(labels)

        addressText.text = supplierDetailsData.zaddress
        // Opens the map at the supplier's address; zaddress must be non-null when the tap happens.
        addressLinear.onClick {
            val mapIntent = Intent(this@ConfirmSupplierOrderActivity, MapActivity::class.java)
            MapActivity.init(mapIntent, "", supplierDetailsData.zaddress!!)
            startActivity(mapIntent)
            openHorizontally(this@ConfirmSupplierOrderActivity)
        }

        // Each badge is on only when its flag equals Constants.VALUE_TRUE; any other value,
        // including null, shows it off.
        certificationMessage.setSupplierCertificationMessage(
            supplierDetailsData.zidstatus == Constants.VALUE_TRUE,
            supplierDetailsData.shidi == Constants.VALUE_TRUE,
            supplierDetailsData.rengzheng == Constants.VALUE_TRUE,
            supplierDetailsData.baozhengjin == Constants.VALUE_TRUE
        )

        val loginUserInfo = UserModel.getCurrentUser()
        val loginUserName = loginUserInfo?.realName
        val nickname = loginUserInfo?.nickname
        // Prefers the real name and falls back to the nickname when the real name is null or
        // empty. With no logged-in user, both cards receive null.
        contactNameCard.setContent(if (TextUtils.isEmpty(loginUserName)) nickname else loginUserName)
        contactPhoneCard.setContent(loginUserInfo?.phone)
    }

    private fun initCtrl() {
        // Accepts an inserted chunk only if every character is a letter or digit, and Unicode
        // letters count. Returning null keeps the input and returning "" drops the whole chunk, so
        // pasting "AB-12" inserts nothing.
        invoiceIdentityCard.editTextView.filters = arrayOf(
            InputFilter { source, _, _, _, _, _ ->
                var isValid = true
                for (c in source) {
                    if (!Character.isLetter(c) && !Character.isDigit(c)) {
                        isValid = false
                    }
                }
                if (isValid) null else ""
            })

        confirmCommitText.onClick {
            val exhibitionName = exhibitionNameCard.getContent()
            val exhibitionAddress = exhibitionAddressCard.getContent()

            // Evaluation stops at the first check that returns false, so the later fields are not
            // checked on that tap.
            if (isNotEmptyOrToast(exhibitionName, getString(R.string.hint_exhibition_name_is_empty))
                    && isNotEmptyOrToast(exhibitionStartTime, getString(R.string.hint_select_time))
                    && isNotEmptyOrToast(exhibitionEndTime, getString(R.string.hint_select_time))
                    && isNotEmptyOrToast(
                    exhibitionAddress,
                    getString(R.string.hint_exhibition_address_is_empty)
                )
            ) {
                // All invoice fields are read and sent even when the invoice switch is off;
                // isfapiao tells the server whether to use them.
                val invoiceCompany = invoiceCompanyCard.getContent()
                val invoiceIdentityCode = invoiceIdentityCard.getContent()
                val invoiceAddress = invoiceAddressCard.getContent()
                val invoiceBankNumber = invoiceBankNumberCard.getContent()
                val invoiceCreateAccountBank = invoiceCreateAccountBankCard.getContent()
                val invoiceSendAddress = invoiceSendAddressCard.getContent()

                // With the switch on, company, identity code and send address are required, while
                // address, bank number and bank name stay optional. With it off, the order goes
                // ahead without invoice checks.
                val enable = when {
                    invoiceSwitch.isChecked -> {
                        when {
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
                            ) -> true
                            else -> false
                        }
                    }
                    else -> true
                }
                if (enable) {
                    //time 转成 秒
                    val Start_time_long = DateUtils.ParserStringToLongTime(exhibitionStartTime) / 1000
                    val Start_time_str = Start_time_long.toString()
                    val End_time_long = DateUtils.ParserStringToLongTime(exhibitionEndTime) / 1000
                    val End_time_str = End_time_long.toString()

                    if (End_time_long < Start_time_long) {
                        MakeToast.create("起始日期不能大于结束日期")
                        return@onClick
                    }
                    Log.d("TAG", "开始时间:$Start_time_str")
                    Log.d("TAG", "结束时间:$End_time_str")

                    // run returns the filled request only when the contact phone is non-null and
                    // non-empty. Otherwise return@onClick leaves the click handler from inside the
                    // block, so no loading indicator or network call starts.
                    val request = CreateOrderRequest().run {
                        name = exhibitionName
                        startime = Start_time_str
                        endtime = End_time_str
                        address = exhibitionAddress
                        isfapiao =
                            if (invoiceSwitch.isChecked) Constants.VALUE_TRUE else Constants.VALUE_FALSE
                        fapiaoheader = invoiceCompany
                        fapiaocode = invoiceIdentityCode
                        fapiaoaddress = invoiceAddress
                        fapiaobankcode = invoiceBankNumber
                        fapiaobankaddress = invoiceCreateAccountBank
                        fapiaosendaddress = invoiceSendAddress
                        contactname = contactNameCard.getContent()
                        contacttel = contactPhoneCard.getContent()
                        msg = leaveMessage
                        // price carries the pre-fee amount from the launching Intent, not the
                        // fee-inclusive totalPrice computed in onCreate.
                        price = getTotalPrice(this@ConfirmSupplierOrderActivity.intent)
                        user2id = getDetailsData(intent)!!.zuid
                        type = getType(intent)
                        twotype = getCategory(intent)

                        if (contactPhoneCard.getContent() != null && contactPhoneCard.getContent() != "") {
                            this
                        } else {            // 提示　填写联系电话
                            MakeToast.create("请填写联系电话")
                            return@onClick
                        }

                    }
                    // Loading is shown only after every check has passed; CreateOrderSubscribe
                    // closes it when the call completes.
                    showLoading()
                    addSubScribe(
                        ServiceFactory.get(OrderService::class.java).createOrder(request),
                        CreateOrderSubscribe()
                    )
                }
            }
        }

        selectTimeCard.onClick {
            dataWheel.show()
        }

        invoiceSwitch.setOnCheckedChangeListener(object :
            SimpleSwitch.OnCheckedChangeListener {
            override fun onCheckedChanged(simpleSwitch: SimpleSwitch?, isChecked: Boolean) {
                // Hiding the invoice section does not clear its fields, so text typed earlier is
                // still sent with the order.
                invoiceHeaderLinear.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        })

        leaveMessageCard.onClick {
            // Passes the current leaveMessage in, so the message screen opens with the earlier
            // text; the result is read in onActivityResult under REQUEST_CODE_LEAVE_MESSAGE.
            val messageIntent = Intent(this, MessageActivity::class.java)
            MessageActivity.init(messageIntent,getString(R.string.leave_message),getString(R.string.hint_leave_message_is_empty))
            MessageActivity.setContent(messageIntent,leaveMessage)
            startActivityForResult(
                messageIntent,
                REQUEST_CODE_LEAVE_MESSAGE
            )
        }
    }

    private fun addLabels(labels: ArrayList<String>) {
        // Clearing first keeps repeated calls from stacking duplicate chips.
        labelFlex.removeAllViews()
        for (label in labels) {
            // Sizes come from SupplierDetailsActivity's constants, and dip converts those dp
            // values to pixels for this screen's density.
            val padding = dip(SupplierDetailsActivity.LABEL_PADDING_DP)
            val labelTextView = RegularText(this).apply {
                setTextSize(SupplierDetailsActivity.LABEL_TEXT_SIZE_SP)
                textColor = ContextCompat.getColor(context, R.color.textLight)
                layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dip(SupplierDetailsActivity.LABEL_HEIGHT_DP))
                    .apply {
                        // Margins go only on the right and bottom, spacing the chips apart as the
                        // flexbox wraps them into rows.
                        setMargins(
                            0,
                            0,
                            dip(SupplierDetailsActivity.LABEL_INNER_MARGIN_DP),
                            dip(SupplierDetailsActivity.LABEL_OUTER_MARGIN_DP)
                        )
                    }
                setBackgroundResource(R.drawable.shape_label)
                gravity = Gravity.CENTER
                setPadding(padding, 0, padding, 0)
                text = label
            }
            labelFlex.addView(labelTextView)
        }
    }

    override fun onBackPressed() {
        // Plays the horizontal close transition after the normal back handling. A successful
        // payment also ends up here.
        super.onBackPressed()
        closeHorizontally(this)
    }

    /**
     * Runs when createOrder succeeds: it opens PayActivity for the new oid with the order type
     * from the Intent and expects a result under REQUEST_CODE_PAY.
     */
    inner class CreateOrderSubscribe : ResponseSubscriber<OrderID>() {
        override fun requestSuccess(message: String, data: OrderID) {
            startActivityForResult(
                Intent(this@ConfirmSupplierOrderActivity, PayActivity::class.java).apply {
                    PayActivity.init(this, data.oid, getType(intent)!!)
                }, REQUEST_CODE_PAY
            )
            openHorizontally(this@ConfirmSupplierOrderActivity)
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored for both screens, leaving the stored message
        // and this screen unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_LEAVE_MESSAGE -> {
                leaveMessage = MessageActivity.getContent(data)
                tv_msg.text = leaveMessage
            }
            // A successful payment closes this screen through onBackPressed, including its
            // transition.
            REQUEST_CODE_PAY -> {
                onBackPressed()
            }
        }
    }

    /**
     * Truncates toward zero at two decimals rather than rounding, so 2.679 gives 2.67 and -2.679
     * gives -2.67. BigDecimal(d) takes the double's exact binary value, so a value stored just
     * below a cent boundary drops a cent.
     */
    fun formatDouble2(d: Double): Double { //直接舍弃
        return BigDecimal(d).setScale(2, RoundingMode.DOWN).toDouble()
    }

}
