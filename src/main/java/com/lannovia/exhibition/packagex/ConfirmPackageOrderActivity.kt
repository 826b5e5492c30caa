/*
 * Lets the user confirm a package order built from the package details and total price placed in
 * the launching Intent, then creates the order and passes it to payment. onCreate calls initView,
 * which shows the package and pre-fills the contact fields, and initView then calls initCtrl to
 * wire the form. The submit handler validates the form, fills a CreateOrderRequest and subscribes
 * CreateOrderSubscribe, whose success starts PayActivity. Three fields carry state between
 * handlers: the date dialog sets exhibitionStartTime and exhibitionEndTime, and onActivityResult
 * sets leaveMessage. The request codes let onActivityResult tell the message result from the
 * payment result.
 */
package com.lannovia.exhibition.packagex

import android.app.Activity
import android.os.Bundle
import android.content.Intent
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
import com.lannovia.exhibition.component.dialog.DateDialog
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.form.SwitchCard
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.form.TitleCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.order.CreateOrderRequest
import com.lannovia.exhibition.personal.order.OrderID
import com.lannovia.exhibition.personal.order.OrderService
import com.lannovia.exhibition.personal.order.ORDER_TYPE_PACKAGE
import com.lannovia.exhibition.utils.DateUtils
import org.jetbrains.anko.onClick

class ConfirmPackageOrderActivity : BaseActivity() {

    /**
     * Both times stay null until the date dialog is confirmed, and the submit check rejects a null
     * value.
     */
    var exhibitionStartTime: String? = null
    var exhibitionEndTime: String? = null
    var leaveMessage: String? = null

    /**
     * Must stay different from REQUEST_CODE_PAY, because onActivityResult picks its branch from
     * this value.
     */
    var REQUEST_CODE_LEAVE_MESSAGE = 0
        private set
    val REQUEST_CODE_PAY = 1

    /**
     * The dialog is built on the first tap of the time card. On confirm it stores both ends and
     * shows them joined with "至", for example "start 至 end".
     */
    val dataWheel: DateDialog by lazy {
        DateDialog(this).apply {
            setOnConfirmClickListener { start, end ->
                exhibitionStartTime = start
                exhibitionEndTime = end
                this@ConfirmPackageOrderActivity.findViewById<TextCard>(R.id.selectTimeCard).setContent("$start 至 $end")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_package_order)

        initView()
    }

    private fun initView() {

        // Fails with an exception if the caller did not put details in the Intent through the
        // companion init.
        val details = getDetailsData(intent)!!
        loadBitmap(findViewById<ImageView>(R.id.packagePictureImage), details.pimage)
        findViewById<RegularText>(R.id.packageNameText).text = details.pname
        findViewById<RegularText>(R.id.packageAreaText).text =
            getString(R.string.text_fit_space) + "${details.spacename}"
        findViewById<RegularText>(R.id.packageOrientationText).text = details.pathname
        // The price string from the Intent is put into the currency resource and shown in two
        // places. The same raw string is later sent as request.price.
        val totalPriceText = getString(R.string.symbol_RMB, getTotalPrice(intent))
        findViewById<RegularText>(R.id.totalPriceText).text = totalPriceText
        findViewById<TitleCard>(R.id.totalPriceCard).setContent(totalPriceText)

        // 客户信息预填入
        val user = UserModel.getCurrentUser()
        val name = user?.realName
        val nickName = user?.nickname
        // Falls back to the nickname when the real name is null or empty. For example, a null
        // realName with nickname "abc" shows "abc".
        val anotherName = if (TextUtils.isEmpty(name)) nickName else name
        findViewById<TextCard>(R.id.contactNameCard).content = anotherName
        findViewById<TextCard>(R.id.contactPhoneCard).content = user?.phone

        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack(View.OnClickListener {
            onBackPressed()
        })

        initCtrl()
    }

    private fun initCtrl() {
        // 只允许输入字母和数字
        findViewById<TextCard>(R.id.invoiceIdentityCard).editTextView.filters = arrayOf(
            InputFilter { source, _, _, _, _, _ ->
                var isValid = true
                source.forEach {
                    if (!Character.isLetter(it) && !Character.isDigit(it)) {
                        isValid = false
                    }
                }
                if (isValid) {
                    null
                } else {
                    ""
                }
            }
        )
        findViewById<RegularText>(R.id.confirmCommitText).onClick {
            // 检查相关信息
            val exhibitionName = findViewById<TextCard>(R.id.exhibitionNameCard).content

            val exhibitionAddress = findViewById<TextCard>(R.id.exhibitionAddressCard).content

            // The || chain short-circuits, so only the first empty field shows its toast. A
            // missing start or end time gives the same hint.
            if (!exhibitionName.isNotEmptyOrToast(getString(R.string.hint_exhibition_name_is_empty))
                ||
                !exhibitionStartTime.isNotEmptyOrToast(getString(R.string.hint_select_time))
                ||
                !exhibitionEndTime.isNotEmptyOrToast(getString(R.string.hint_select_time))
                ||
                !exhibitionAddress.isNotEmptyOrToast(getString(R.string.hint_exhibition_address_is_empty))
            ) {
                return@onClick
            }

            // 判断是否开启了发票开关
            val invoiceValid: Boolean
            // 发票申请信息
            val invoiceCompany = findViewById<TextCard>(R.id.invoiceCompanyCard).content

            val invoiceIdentityCode = findViewById<TextCard>(R.id.invoiceIdentityCard).content

            val invoiceAddress = findViewById<TextCard>(R.id.invoiceAddressCard).content

            val invoiceBankNumber = findViewById<TextCard>(R.id.invoiceBankNumberCard).content

            val invoiceCreateAccountBank =
                findViewById<TextCard>(R.id.invoiceCreateAccountBankCard).content

            val invoiceSendAddress = findViewById<TextCard>(R.id.invoiceSendAddressCard).content

            // When invoicing is on, only company, identity code and send address are required.
            // Address, bank number and bank name may stay empty. The && chain stops at the first
            // empty field.
            if (findViewById<SwitchCard>(R.id.invoiceSwitch).isChecked) {
                invoiceValid = invoiceCompany.isNotEmptyOrToast(
                    getString(R.string.hint_invoice_company_is_empty)
                ) && invoiceIdentityCode.isNotEmptyOrToast(
                    getString(R.string.hint_invoice_identity_code_is_empty)
                ) && invoiceSendAddress.isNotEmptyOrToast(
                    getString(R.string.hint_invoice_send_address_is_empty)
                )
            } else {
                // 关闭发票开关的话表示不需要开发票，所以直接是合法的
                invoiceValid = true
            }

            if (!invoiceValid) {
                return@onClick
            }

            // 检查通过，请求接口
            val request = CreateOrderRequest()
            request.name = exhibitionName
            // 后台提交的时间要求是Unix时间戳
            val startTime = (DateUtils.ParserStringToLongTime(exhibitionStartTime) / 1000).toString()
            val endTime = (DateUtils.ParserStringToLongTime(exhibitionEndTime) / 1000).toString()
            request.startime = startTime
            request.endtime = endTime
            request.address = exhibitionAddress
            // The invoice fields below are copied whatever the switch state, so only isfapiao
            // reflects whether invoicing was chosen.
            request.isfapiao = if (findViewById<SwitchCard>(R.id.invoiceSwitch).isChecked) {
                Constants.VALUE_TRUE
            } else {
                Constants.VALUE_FALSE
            }
            request.fapiaoheader = invoiceCompany
            request.fapiaocode = invoiceIdentityCode
            request.fapiaoaddress = invoiceAddress
            request.fapiaobankcode = invoiceBankNumber
            request.fapiaobankaddress = invoiceCreateAccountBank
            request.fapiaosendaddress = invoiceSendAddress

            request.contactname = findViewById<TextCard>(R.id.contactNameCard).content
            request.contacttel = findViewById<TextCard>(R.id.contactPhoneCard).content

            Log.d("TAG", "提交的留言：$leaveMessage")

            request.msg = leaveMessage
            request.price = getTotalPrice(intent)
            request.type = ORDER_TYPE_PACKAGE

            val details = getDetailsData(intent)!!

            request.drawpackid = details.pid

            // The phone check runs after the request is built but before loading starts, so an
            // empty phone shows a toast and sends nothing.
            if (findViewById<TextCard>(R.id.contactPhoneCard).content.isNullOrEmpty()) {
                MakeToast.create("请填写联系方式")
                return@onClick
            }
            // The loading indicator is closed in CreateOrderSubscribe.requestComplete.
            showLoading()
            addSubScribe(
                ServiceFactory.get(OrderService::class.java).createOrder(request),
                CreateOrderSubscribe()
            )
        }

        findViewById<TextCard>(R.id.selectTimeCard).onClick {
            dataWheel.show()
        }

        // Only visibility changes here. Text already typed into hidden invoice fields stays in the
        // cards.
        findViewById<SwitchCard>(R.id.invoiceSwitch).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(R.id.invoiceHeaderLinear).visibility =
                if (isChecked) View.VISIBLE else View.GONE
        }

        findViewById<RelativeLayout>(R.id.leaveMessageCard).onClick {
            val leaveMessageIntent = Intent(this@ConfirmPackageOrderActivity, MessageActivity::class.java)
            MessageActivity.init(leaveMessageIntent, getString(R.string.leave_message), getString(R.string.hint_leave_message_is_empty))
            // The current message is passed in so that reopening the editor shows the earlier
            // text.
            MessageActivity.setContent(leaveMessageIntent, leaveMessage)
            startActivityForResult(leaveMessageIntent, REQUEST_CODE_LEAVE_MESSAGE)
        }

    }

    override fun onBackPressed() {
        // Runs the default back handling first, then the horizontal close transition.
        // onActivityResult also uses this path after payment.
        super.onBackPressed()
        closeHorizontally(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled message edit keeps the previous leaveMessage, and a cancelled payment leaves
        // the user on this screen.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_LEAVE_MESSAGE -> {
                val message = MessageActivity.getContent(data)
                leaveMessage = message
                findViewById<TextView>(R.id.tv_msg).text = message
            }
            REQUEST_CODE_PAY -> {
                // A successful payment closes this screen through the same back path as the title
                // bar.
                onBackPressed()
            }
        }
    }

    /**
     * Receives the createOrder response. On success it sends the new order id to PayActivity with
     * a request code, so the payment outcome comes back to onActivityResult.
     */
    inner class CreateOrderSubscribe : ResponseSubscriber<OrderID>() {
        override fun requestSuccess(message: String, orderID: OrderID) {
            val payIntent = Intent(this@ConfirmPackageOrderActivity, PayActivity::class.java)
            PayActivity.init(payIntent, orderID.oid, ORDER_TYPE_PACKAGE)
            startActivityForResult(payIntent, REQUEST_CODE_PAY)
            openHorizontally(this@ConfirmPackageOrderActivity)
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * Callers fill the launching Intent with init, and this Activity reads it back with the two
     * getters using the same keys.
     */
    companion object {
        var DETAILS_KEY = "details"
            private set
        var TOTAL_PRICE_KEY = "total"
            private set

        @JvmStatic
        fun init(intent: Intent, data: PackageDetailsData, totalPrice: String) {
            intent.putExtra(DETAILS_KEY, data)
            intent.putExtra(TOTAL_PRICE_KEY, totalPrice)
        }

        @JvmStatic
        fun getDetailsData(intent: Intent?) = intent?.getParcelableExtra<PackageDetailsData>(DETAILS_KEY)

        @JvmStatic
        fun getTotalPrice(intent: Intent?) = intent?.getStringExtra(TOTAL_PRICE_KEY)
    }
}
