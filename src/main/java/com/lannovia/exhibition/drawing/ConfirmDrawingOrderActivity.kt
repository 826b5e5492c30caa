/*
 * Shows a confirmation screen for buying a drawing package and turns it into a drawing order.
 * Callers put a DrawingDetails and a total price string into the launching Intent through init,
 * and both are read back from the Intent whenever needed rather than kept in fields. The submit
 * button checks the invoice fields only while the invoice switch is on, then checks the contact
 * phone, builds a CreateOrderRequest and sends it through OrderService. CreateOrderSubscribe then
 * opens PayActivity with the returned order id. leaveMessage is the only mutable state, shared
 * between the message screen round trip and submission.
 */
package com.lannovia.exhibition.drawing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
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
import com.lannovia.exhibition.base.WebActivity
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.form.SwitchCard
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.order.CreateOrderRequest
import com.lannovia.exhibition.personal.order.ORDER_TYPE_DRAWING
import com.lannovia.exhibition.personal.order.OrderID
import com.lannovia.exhibition.personal.order.OrderService
import org.jetbrains.anko.onClick

class ConfirmDrawingOrderActivity : BaseActivity() {

    companion object {
        val DETAILS_KEY = "details"
        val TOTAL_PRICE_KEY = "total"

        @JvmStatic
        fun init(intent: Intent, data: DrawingDetails, totalPrice: String) {
            intent.apply {
                putExtra(DETAILS_KEY, data)
                putExtra(TOTAL_PRICE_KEY, totalPrice)
            }
        }

        /**
         * Returns null when the intent or the extra is missing, but initView and the submit
         * handler both apply !!, so starting this screen without init throws.
         */
        @JvmStatic
        fun getDetailsData(intent: Intent?) = intent?.getParcelableExtra(DETAILS_KEY) as DrawingDetails?

        @JvmStatic
        fun getTotalPrice(intent: Intent?) = intent?.getStringExtra(TOTAL_PRICE_KEY)
    }

    /**
     * These two codes are how onActivityResult tells the message screen apart from the payment
     * screen, so they must stay different.
     */
    val REQUEST_CODE_LEAVE_MESSAGE = 0  // 留言请求码
    val REQUEST_CODE_PAY = 1  // 支付请求码

    /**
     * Null until the message screen returns RESULT_OK; it prefills that screen when reopened and
     * is sent as request.msg.
     */
    var leaveMessage: String? = null // 留言内容

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_drawing_order)

        initView()
    }

    private fun initView() {
        val info = getDetailsData(intent)!!
        // Only the first picture's zpic is shown; pic must be non-null and non-empty or this line
        // throws.
        findViewById<ImageView>(R.id.drawingImage).loadBitmap(info.pic!![0].zpic)
        findViewById<RegularText>(R.id.drawingNameText).text = info.zname
        findViewById<RegularText>(R.id.drawingAreaText).text =
            getString(R.string.text_fit_space) + info.spacename
        findViewById<RegularText>(R.id.drawingOrientationText).text = info.pathname
        // The raw price extra is passed into the symbol_RMB format string, and the same formatted
        // text fills both the price label and the price card.
        val priceString = getString(R.string.symbol_RMB, getTotalPrice(intent))
        findViewById<RegularText>(R.id.totalPriceText).text = priceString
        findViewById<TextCard>(R.id.totalPriceCard).content = priceString
        val user = UserModel.getCurrentUser()
        var name = user?.realName
        val nickname = user?.nickname

        // 没有真实姓名时使用昵称
        if (TextUtils.isEmpty(name)) {
            name = nickname
        }
        findViewById<TextCard>(R.id.contactNameCard).content = name
        findViewById<TextCard>(R.id.contactPhoneCard).content = user?.phone

        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack { onBackPressed() }

        initCtrl()

        findViewById<TextView>(R.id.user_buy2).onClick {
            val intent = Intent(this, WebActivity::class.java)
            WebActivity.setTitle(intent, "用户购买图纸注意事项")
            WebActivity.setUrl(intent, Constants.PROTOCOL_BASE + "6")
            startActivity(intent)
        }
    }

    /**
     * 初始化控件状态
     */
    private fun initCtrl() {
        // Each inserted chunk is scanned as a whole: returning "" drops it entirely, returning
        // null accepts it unchanged. Pasting "AB-12" inserts nothing, while "AB12" goes in. The
        // loop checks all of source, not only start until end.
        findViewById<TextCard>(R.id.invoiceIdentityCard).editTextView.filters = arrayOf<InputFilter>(
            object : InputFilter {
                override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                    for (index in 0 until source.length) {
                        val codePoint = source[index]
                        if (!Character.isLetter(codePoint) && !Character.isDigit(codePoint)) {
                            return ""
                        }
                    }
                    return null
                }
            }
        )
        //提交订单
        findViewById<RegularText>(R.id.confirmCommitText).onClick {
            val invoiceCompany = findViewById<TextCard>(R.id.invoiceCompanyCard).content  // 公司抬头
            val invoiceIdentityCode = findViewById<TextCard>(R.id.invoiceIdentityCard).content  // 识别代码
            val invoiceAddress = findViewById<TextCard>(R.id.invoiceAddressCard).content  // 开票地址
            val invoiceBankNumber = findViewById<TextCard>(R.id.invoiceBankNumberCard).content  // 银行账号
            val invoiceCreateAccountBank = findViewById<TextCard>(R.id.invoiceCreateAccountBankCard).content  // 开户银行
            val invoiceSendAddress = findViewById<TextCard>(R.id.invoiceSendAddressCard).content  // 收票地址

            // && short-circuits, so only the first empty required field is checked and reported,
            // and any failure ends the click. Address, bank number and bank name are never
            // required.
            if (findViewById<SwitchCard>(R.id.invoiceSwitch).isChecked) {
                // 如果启用发票信息，必须填写完整信息
                if (isNotEmptyOrToast(invoiceCompany, getString(R.string.hint_invoice_company_is_empty))
                    && isNotEmptyOrToast(invoiceIdentityCode, getString(R.string.hint_invoice_identity_code_is_empty))
                    && isNotEmptyOrToast(invoiceSendAddress, getString(R.string.hint_invoice_send_address_is_empty))
                ) {

                } else {
                    return@onClick
                }
            }

            // Invoice fields are copied even when the switch is off; isfapiao is what marks
            // whether they apply.
            val request = CreateOrderRequest()
            request.isfapiao = if (findViewById<SwitchCard>(R.id.invoiceSwitch).isChecked)
                Constants.VALUE_TRUE else Constants.VALUE_FALSE
            request.fapiaoheader = invoiceCompany
            request.fapiaocode = invoiceIdentityCode
            request.fapiaoaddress = invoiceAddress
            request.fapiaobankcode = invoiceBankNumber
            request.fapiaobankaddress = invoiceCreateAccountBank
            request.fapiaosendaddress = invoiceSendAddress
            request.contactname = findViewById<TextCard>(R.id.contactNameCard).content
            request.contacttel = findViewById<TextCard>(R.id.contactPhoneCard).content
            request.msg = leaveMessage
            // The unformatted price extra is sent, not the text with the currency symbol.
            request.price = getTotalPrice(intent)
            request.type = ORDER_TYPE_DRAWING

            val data = getDetailsData(intent)!!
            request.drawpackid = data.zid

            // A null or empty phone stops submission before showLoading, so no loading state is
            // left open.
            if(findViewById<TextCard>(R.id.contactPhoneCard).content==null
                ||findViewById<TextCard>(R.id.contactPhoneCard).content.equals("")){
                MakeToast.create("请填写联系电话")
                return@onClick
            }

            // closeLoading in CreateOrderSubscribe.requestComplete is what ends this loading
            // state.
            showLoading()
            addSubScribe(
                ServiceFactory.get(OrderService::class.java).createOrder(request),
                CreateOrderSubscribe()
            )
        }

        // Toggling the switch shows or hides the invoice detail block; the starting visibility
        // comes from the layout.
        findViewById<SwitchCard>(R.id.invoiceSwitch).setOnCheckedChangeListener { _, isChecked ->
            findViewById<LinearLayout>(R.id.invoiceHeaderLinear).visibility =
                if (isChecked) View.VISIBLE else View.GONE
        }
        findViewById<RelativeLayout>(R.id.leaveMessageCard).onClick {
            val leaveMessageIntent = Intent(this, MessageActivity::class.java)
            MessageActivity.init(
                leaveMessageIntent,
                getString(R.string.leave_message),
                getString(R.string.hint_leave_message_is_empty)
            )
            // Passing the current message lets the user edit it instead of starting over.
            MessageActivity.setContent(leaveMessageIntent, leaveMessage)
            startActivityForResult(leaveMessageIntent, REQUEST_CODE_LEAVE_MESSAGE)
        }
    }

    /**
     * 提交订单回调
     */
    inner class CreateOrderSubscribe : ResponseSubscriber<OrderID>() {

        override fun requestSuccess(message: String, data: OrderID) {
            val intent = Intent(this@ConfirmDrawingOrderActivity, PayActivity::class.java)
            // The order type goes through init and an extra "type" value is added; starting for a
            // result lets a successful payment come back to onActivityResult.
            PayActivity.init(intent, data.oid, ORDER_TYPE_DRAWING)
            intent.putExtra("type", "drawing")
            startActivityForResult(intent, REQUEST_CODE_PAY)
            openHorizontally(this@ConfirmDrawingOrderActivity)
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The horizontal close transition runs after finishing, for both the title bar back action
        // and the return after payment.
        closeHorizontally(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored, so an abandoned message edit keeps the previous
        // leaveMessage.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_CODE_LEAVE_MESSAGE) {
            leaveMessage = MessageActivity.getContent(data)
            findViewById<TextView>(R.id.tv_msg).text = leaveMessage
        } else if (requestCode == REQUEST_CODE_PAY) {
            // A successful payment closes this screen through onBackPressed, so it also plays the
            // close transition.
            onBackPressed()
        }
    }

}
