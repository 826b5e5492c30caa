/*
 * Shows the payment screen for one order and carries the user through paying it. In onCreate it
 * reads the order id from the launching intent, requests the order's initial data and fills in the
 * price views. Three checkboxes act as one choice and set payType. Tapping pay requests payment
 * parameters for that order and payType, and GetPayOrderMessageSubscribe then starts a WeChat SDK
 * request, an Alipay PayTask on a background thread, or the offline account dialog. Results come
 * back through the WeChat status checked in onResume, the Alipay handler, the dialog's dismiss
 * listener or the WeChat broadcast receiver, and the companion helpers define the intent extras
 * used for launching and for returning status.
 */
package com.lannovia.exhibition.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.alipay.sdk.app.PayTask
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.ExhibitionApp
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.dialog.PayByAccountDialog
import com.lannovia.exhibition.navigation.NavigationActivity
import com.lannovia.exhibition.personal.drawing.DrawingTradeActivity
import com.lannovia.exhibition.personal.order.GetOrderInitDataRequest
import com.lannovia.exhibition.personal.order.GetPayOrderMessageRequest
import com.lannovia.exhibition.personal.order.MyOrderActivity
import com.lannovia.exhibition.personal.order.OrderInitData
import com.lannovia.exhibition.personal.order.OrderService
import com.lannovia.exhibition.personal.order.PAY_TYPE_ACCOUNT
import com.lannovia.exhibition.personal.order.PAY_TYPE_ALIPAY
import com.lannovia.exhibition.personal.order.PAY_TYPE_WE_CHAT
import com.lannovia.exhibition.personal.order.ORDER_TYPE_DRAWING
import com.lannovia.exhibition.personal.order.ORDER_TYPE_PACKAGE
import com.lannovia.exhibition.personal.order.PayOrderMessageContainer

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_pay.*

import org.jetbrains.anko.onClick

/**
 * 订单支付界面
 */
class PayActivity : BaseActivity() {
    /**
     * Set to this activity in onCreate; goMyOrder and the dialog's dismiss listener start and
     * finish through it with !!, so they must only run after onCreate.
     */
    var payActivty: Activity? = null

    /**
     * Read from the "type" extra, which is a different key from ORDER_TYPE_KEY; it only chooses
     * where the user is sent after paying.
     */
    var type: String? = null

    /**
     * notNull delegate: reading api before onCreate assigns it throws IllegalStateException.
     */
    private var api: IWXAPI by Delegates.notNull()

    /**
     * The handler holds this activity through a weak reference, so the background Alipay thread
     * that posts to it does not keep the activity strongly reachable.
     */
    private val mHandler = AlipayHandler(WeakReference(this))

    /**
     * Defaults to WeChat and changes only through the checkbox listener. It is sent with the pay
     * request, picks the branch in GetPayOrderMessageSubscribe and decides whether onResume checks
     * the stored WeChat status.
     */
    var payType = PAY_TYPE_WE_CHAT

    /**
     * Compared with the stored WeChat status in onResume and with the broadcast's "responseCode".
     * WX_UNKNOWN is only the fallback for a missing extra and matches no branch.
     */
    val WX_FAIL = -1
    val WX_CANCEL = -2
    val WX_UNKNOWN = -3
    /**
     * Tag put in Message.what for Alipay results; it shares its value with WX_SUCCESS, but the two
     * are never compared with each other.
     */
    val ALIPAY_FLAG = 0
    val WX_SUCCESS = 0

    companion object {
        val ORDER_ID_KEY = "orderID"
        val ORDER_TYPE_KEY = "orderType"
        val ORDER_PAY_STATUS_KEY = "orderStatus"
        val ORDER_PAY_TYPE = "orderPayType"

        /**
         * @param intent  存放订单信息的容器
         * @param orderID 填入 [ORDER_ID_KEY]
         * @param type    填入 [ORDER_TYPE_KEY]
         */
        @JvmStatic fun init(intent: Intent, orderID: String, type: String) {
            // Must be applied to the launching intent, because onCreate and the pay button read
            // the order id back with !! and throw if it is missing.
            intent.apply {
                putExtra(ORDER_ID_KEY, orderID)
                putExtra(ORDER_TYPE_KEY, type)
            }
        }

        /**
         * Returns null when the intent is null or the extra is absent.
         */
        @JvmStatic fun getOrderID(intent: Intent?) = intent?.getStringExtra(ORDER_ID_KEY)

        @JvmStatic fun getOrderType(intent: Intent?) = intent?.getStringExtra(ORDER_TYPE_KEY)

        /**
         * 设置支付的状态
         *
         * @param intent    活动关联的容器
         * @param isSuccess 支付结果，成功返回true，失败返回false
         * @param payType   支付方式
         */
        @JvmStatic fun setPayStatus(intent: Intent, isSuccess: Boolean, payType: String) {
            // Fills a result intent; WXPayStatusReceiver uses it with RESULT_OK to report a WeChat
            // success to the caller.
            intent.apply {
                putExtra(ORDER_PAY_STATUS_KEY, isSuccess)
                putExtra(ORDER_PAY_TYPE, payType)
            }
        }

        /**
         * @return 返回true表示成功
         */
        @JvmStatic fun isSuccess(intent: Intent?) =
            intent?.getBooleanExtra(ORDER_PAY_STATUS_KEY, false)

        @JvmStatic fun getPayType(intent: Intent?) = intent?.getStringExtra(ORDER_PAY_TYPE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        // Runs right after setContentView because it touches the layout's views and reads the
        // order type from the intent.
        initView()

        type = intent?.getStringExtra("type")
        payActivty = this

        // The API must be created and registered before payByWeChat can send a request through it.
        api = WXAPIFactory.createWXAPI(this, ExhibitionApp.WE_CHAT_APP_ID, true)
        api.registerApp(ExhibitionApp.WE_CHAT_APP_ID)

        // The loading indicator is closed in requestComplete or requestFail of
        // GetOrderInitDataSubscribe.
        showLoading()
        addSubScribe(
            ServiceFactory.get(OrderService::class.java)
                .getOrderInitData(GetOrderInitDataRequest(getOrderID(intent)!!)),
            GetOrderInitDataSubscribe()
        )

    }

    private fun initView() {
        // Exactly one amount row stays visible: package and drawing orders get their own rows, and
        // any other or missing type shows the generic row.
        when (getOrderType(intent)) {
            ORDER_TYPE_PACKAGE -> {
                packageMoneyAmountLinear.visibility = View.VISIBLE
                drawingMoneyAmountLinear.visibility = View.GONE
                moneyAmountLinear.visibility = View.GONE
            }
            ORDER_TYPE_DRAWING -> {
                drawingMoneyAmountLinear.visibility = View.VISIBLE
                packageMoneyAmountLinear.visibility = View.GONE
                moneyAmountLinear.visibility = View.GONE
            }
            else -> {
                moneyAmountLinear.visibility = View.VISIBLE
                drawingMoneyAmountLinear.visibility = View.GONE
                packageMoneyAmountLinear.visibility = View.GONE
            }
        }
        titleBar.setOnActivityBack { onBackPressed() }
        initPayCheck()

        // Each tap sends a new request using whatever payType is selected at that moment.
        payText.onClick {
            showLoading()
            addSubScribe(
                ServiceFactory.get(OrderService::class.java)
                    .getPayOrderMessage(
                        GetPayOrderMessageRequest(
                            getOrderID(intent)!!,
                            payType
                        )
                    ),
                GetPayOrderMessageSubscribe()
            )
        }

    }

    override fun onResume() {
        super.onResume()
        // 根据保存的微信支付状态提示并跳转
        if(payType == PAY_TYPE_WE_CHAT) {
            // Status values other than the three handled leave the screen as it is, so the user
            // can keep paying.
            when (StorageUtils.getWXStatus()) {
                WX_SUCCESS -> {
                    MakeToast.create(R.string.pay_success)
                    Handler().postDelayed(
                    {

                    }, Constants.TOAST_DURATION
                    )
                    // goMyOrder runs right away, without waiting for the delay posted above.
                    goMyOrder()
                }
                WX_FAIL -> {
                    MakeToast.create(R.string.pay_fail)
                    goMyOrder()
                }

                // A cancel shows the same failure message as a failure.
                WX_CANCEL -> {
                    MakeToast.create(R.string.pay_fail)
                    goMyOrder()
                }
            }
        }
    }

    fun goMyOrder(){
        // "drawing" goes to NavigationActivity and every other value, including null and
        // "drawing_type", goes to MyOrderActivity; the dismiss listener below handles
        // "drawing_type" separately.
        if(type != null && type.equals("drawing")){
            val payIntent = Intent(payActivty, NavigationActivity::class.java)
            payActivty!!.startActivity(payIntent)
            payActivty!!.finish()
        }
        else {
            val payIntent = Intent(payActivty, MyOrderActivity::class.java)
            payActivty!!.startActivity(payIntent)
            payActivty!!.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initPayCheck() {
        // Makes the checkboxes behave like a radio group. For example, checking alipayCheck
        // unchecks the other two and sets PAY_TYPE_ALIPAY. An unchecked event changes nothing, so
        // payType keeps the last checked choice even if every box ends up unchecked.
        val checkList = arrayListOf(weChatCheck, alipayCheck, accountCheck)
        val listener: (View, Boolean) -> Unit = { view, checked ->
            if (checked) {
                checkList.filter { it != view }
                    .forEach { it.setChecked(false) }
                when (view) {
                    weChatCheck -> payType = PAY_TYPE_WE_CHAT
                    alipayCheck -> payType = PAY_TYPE_ALIPAY
                    accountCheck -> payType = PAY_TYPE_ACCOUNT
                }
            }
        }
        weChatCheck.setOnCheckedChangedListener(listener)
        alipayCheck.setOnCheckedChangedListener(listener)
        accountCheck.setOnCheckedChangedListener(listener)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    private fun payByWeChat(
        partnerID: String, prepayID: String,
        nonceStr: String, timeStamp: String, appID: String, sign: String
    ) {
        val request = PayReq().apply {
            this.appId = appID
            this.partnerId = partnerID
            this.prepayId = prepayID
            // Fixed package value that WeChat's app-payment request expects; the other fields come
            // from the server's response.
            this.packageValue = "Sign=WXPay"
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.sign = sign
        }
        // sendReq only hands the request to WeChat; the outcome arrives later through onResume's
        // stored status or the broadcast receiver.
        api.sendReq(request)
    }

    private fun payByAlipay(orderInfo: String) {
        // 支付宝支付在子线程中执行，结果通过 mHandler 回传
        val payRunnable = Runnable {
            // payV2 blocks until the user finishes in Alipay, which is why it runs on its own
            // thread. true lets the SDK show its own loading view, and the result map is posted to
            // mHandler.
            val alipay = PayTask(this)
            // 支付并获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = ALIPAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * 处理获取订单支付信息返回数据
     */
    inner class GetPayOrderMessageSubscribe :
        ResponseSubscriber<PayOrderMessageContainer>() {
        override fun requestSuccess(message: String, data: PayOrderMessageContainer) {
            // All fields are read whatever the pay type, but only the set used by the chosen
            // branch is dereferenced with !!, so a missing field for that type throws.
            val partnerid = data.params.partnerid
            val prepayid = data.params.prepayid
            val packageValue = data.params.`package`
            val noncestr = data.params.noncestr
            val timestamp = data.params.timestamp
            val alipayInfo = data.params.string
            val zbank = data.params.zbank
            val zopen = data.params.zopen
            val zcode = data.params.zcode
            val zname = data.params.zname
            val appid = data.params.appid
            val sign = data.params.sign

            when (payType) {
                PAY_TYPE_ALIPAY -> {
                    payByAlipay(alipayInfo!!)
                }
                PAY_TYPE_WE_CHAT -> {
                    payByWeChat(partnerid!!, prepayid!!, noncestr!!, timestamp!!, appid!!, sign!!)
                }
                PAY_TYPE_ACCOUNT -> {
                    // Offline payment shows the receiving account's name, bank, branch and code;
                    // what happens next is decided when the dialog is dismissed.
                    payByAccountDialog.show(zname!!, zbank!!, zopen!!, zcode!!)
                }
            }
        }

        /**
         * Closes the loading shown by the pay button after either success or failure.
         */
        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * 线下支付弹出框
     */
    val payByAccountDialog by lazy {
        // Created lazily on the first offline payment; dismissing it always leaves this screen.
        PayByAccountDialog(this).apply {
            setOnDismissListener {
                if (type != null && type.equals("drawing")) {
                    val payIntent = Intent(payActivty, NavigationActivity::class.java)
                    payActivty!!.startActivity(payIntent)
                    payActivty!!.finish()
                } else if (type != null && type.equals("drawing_type")) {
                    val payIntent = Intent(payActivty, DrawingTradeActivity::class.java)
                    payActivty!!.startActivity(payIntent)
                    payActivty!!.finish()
                }
                else {
                    // This branch calls onBackPressed before finish, so closeHorizontally also
                    // runs on this path.
                    val payIntent = Intent(this@PayActivity, MyOrderActivity::class.java)
                    startActivity(payIntent)
                    this@PayActivity.onBackPressed()
                    finish()
                }
            }
        }
    }

    /**
     * 处理接受到的广播信息
     */
    inner class WXPayStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only success and failure are acted on. Success reports RESULT_OK with the WeChat pay
            // type and leaves, failure only shows a message, and cancel or unknown codes are
            // ignored.
            val status = intent.getIntExtra("responseCode", WX_UNKNOWN)
            if (status == WX_SUCCESS) {
                MakeToast.create(R.string.pay_success)
                val statusIntent = Intent()
                setPayStatus(statusIntent, true, PAY_TYPE_WE_CHAT)
                setResult(Activity.RESULT_OK, statusIntent)
                onBackPressed()
            } else if (status == WX_FAIL) {
                MakeToast.create(R.string.pay_fail)
            }
        }
    }

    /**
     * 处理获取订单初始化数据返回数据
     */
    inner class GetOrderInitDataSubscribe : ResponseSubscriber<OrderInitData>() {
        override fun requestSuccess(message: String, data: OrderInitData) {
            // The same price fills both the package and drawing cards whichever row is visible,
            // and it also fills the total.
            orderNumberText.text = getString(R.string.order_number, data.ordernumber)
            guaranteePriceCard.setContent(data.baseprice)
            packagePriceCard.setContent(data.price)
            drawingPriceCard.setContent(data.price)
            servicePriceCard.setContent(data.serviceprice)
            totalPriceText.text = data.price
        }

        override fun requestComplete() {
            closeLoading()
        }

        /**
         * Without order data there is nothing to pay, so the screen closes after the loading is
         * hidden.
         */
        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
            onBackPressed()
        }
    }

}
