/*
 * Shows one drawing order's details and the single action that fits its state. The details are
 * fetched on create, on pull-to-refresh and after returning from payment;
 * GetDrawingDetailsSubscribe stores them in drawingDetails and calls initDrawingDetails to fill
 * the status bar, the action button, the info cards and the picture grid. Whether the buyer or the
 * seller view is used depends on the trade type in the launch intent. Each action (upload transfer
 * credential, pay, confirm, delete, designer confirm) sends one request and usually ends in a
 * refresh plus isChanged. On back, isChanged decides between RESULT_OK with the latest details and
 * RESULT_CANCELED.
 */
package com.lannovia.exhibition.personal.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.dialog.InputEmailDialog
import com.lannovia.exhibition.component.dialog.SendEmailSuccessDialog
import com.lannovia.exhibition.drawing.DRAWING_TYPE_MY_BUY
import com.lannovia.exhibition.drawing.DrawingIDRequest
import com.lannovia.exhibition.drawing.DrawingOrderDetailsData
import com.lannovia.exhibition.drawing.DrawingService
import com.lannovia.exhibition.drawing.GetDrawingOrderDetailsRequest
import com.lannovia.exhibition.drawing.OrderDrawing
import com.lannovia.exhibition.pay.PayActivity

import kotlinx.android.synthetic.main.activity_drawing_order_details.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

class DrawingOrderDetailsActivity : PhotoActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Null until the first successful load, then replaced on each refresh. backWithOK reads it
     * with !!, and that holds because isChanged is only set by actions wired up after a load.
     */
    private var drawingDetails: DrawingOrderDetailsData? = null
    /**
     * Copy of the last loaded piclist. It is cleared and refilled in initDrawingDetails and read
     * only by AddCaseAdapter.
     */
    private val mList = ArrayList<OrderDrawing>()

    /**
     * Built lazily from the launch intent on first use in onCreate. Both extras are
     * force-unwrapped, so the activity throws if it was started without the companion
     * initDrawingDetails. The same request object is reused for every refresh.
     */
    private val drawingDetailsRequest by lazy {
        GetDrawingOrderDetailsRequest(getOrderID(intent)!!, getTradeType(intent)!!)
    }

    private val drawingIDRequest by lazy {
        DrawingIDRequest(getOrderID(intent)!!)
    }

    /**
     * Shared by the buyer's confirmOrder call and the deleteOrder call.
     */
    private val orderIDRequest by lazy {
        SingleOrderRequest(getOrderID(intent)!!)
    }

    /**
     * Created with an empty cert. uploadCredentials writes the uploaded image's URL into cert
     * before sending it.
     */
    internal val uploadCredentialRequest by lazy {
        UploadOrderCredentialRequest(getOrderID(intent)!!, "")
    }

    /**
     * Picture URLs (zpic of each piclist entry) shown by drawingAdapter, rebuilt on every load.
     */
    private val drawingList by lazy {
        ArrayList<String>()
    }

    private val drawingAdapter by lazy {
        OrderDrawingAdapter()
    }

    /**
     * Set to true after any successful server-side change (credential upload, confirm). The back
     * button uses it to choose between RESULT_OK and RESULT_CANCELED.
     */
    internal var isChanged = false

    companion object {
        /**
         * Request code for PayActivity. onActivityResult refreshes for it whatever the result
         * code.
         */
        private const val REQUEST_CODE_PAY = 0
        private val ORDER_ID_KEY = "orderID"
        private val ORDER_TRADE_TYPE = "orderTradeType"
        private val ORDER_DETAILS_KEY = "drawingDetails"
        private val CREDENTIAL_KEY = "credential"

        /**
         * Callers must fill the launch intent with this before starting the activity, because the
         * lazy requests unwrap both extras with !!.
         */
        @JvmStatic
        fun initDrawingDetails(intent: Intent, orderID: String, orderTradeType: String) {
            intent.putExtra(ORDER_ID_KEY, orderID)
            intent.putExtra(ORDER_TRADE_TYPE, orderTradeType)
        }

        /**
         * Returns null for a null intent or a missing extra. getTradeType behaves the same way for
         * the trade type.
         */
        @JvmStatic
        fun getOrderID(intent: Intent?): String? {
            if (intent != null) {
                return intent.getStringExtra(ORDER_ID_KEY)
            }
            return null
        }

        @JvmStatic
        fun getTradeType(intent: Intent?): String? {
            if (intent != null) {
                return intent.getStringExtra(ORDER_TRADE_TYPE)
            }
            return null
        }

        /**
         * Stores the details as a Parcelable result extra. backWithOK uses it, and the caller
         * reads it back with getOrderDetails, which yields null when the result carries no intent.
         */
        @JvmStatic
        fun setOrderDetails(intent: Intent, drawingDetails: DrawingOrderDetailsData) {
            intent.putExtra(ORDER_DETAILS_KEY, drawingDetails)
        }

        @JvmStatic
        fun getOrderDetails(intent: Intent?): DrawingOrderDetailsData? {
            if (intent != null) {
                return intent.getParcelableExtra<DrawingOrderDetailsData>(ORDER_DETAILS_KEY)
            }
            return null
        }
    }

    /**
     * Built on the first menu tap. Confirming sends ExportOrderRequest(order ID, entered email),
     * and on success it opens exportSuccessDialog. requestComplete then closes the loading view
     * and dismisses the input dialog.
     */
    private val emailDialog: InputEmailDialog by lazy {
        val dialog = InputEmailDialog(this)
        dialog.setOnConfirmClickListener { email ->
            showLoading()
            addSubScribe(ServiceFactory.get(OrderService::class.java).exportOrderDetails(
                    ExportOrderRequest(getOrderID(intent)!!, email)),
                    object : ResponseSubscriber<Any>() {
                        override fun requestSuccess(message: String, data: Any) {
                            exportSuccessDialog.show()
                        }

                        override fun requestComplete() {
                            closeLoading()
                            dialog.dismiss()
                        }
                    })
        }
    }

    internal val exportSuccessDialog by lazy { SendEmailSuccessDialog(this) }

    private val addCaseAdapter by lazy { AddCaseAdapter(this) }

    /**
     * The adapter and the 3-column grid are attached before the request starts, so both
     * notifyDataSetChanged calls in initDrawingDetails reach drawingAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawing_order_details)
        initView()
        showLoading()
        drawingRecycler.adapter = drawingAdapter
        drawingRecycler.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        addSubScribe(ServiceFactory.get(DrawingService::class.java).getDrawingOrderDetails(
                drawingDetailsRequest), GetDrawingDetailsSubscribe())
    }

    /**
     * Used by the swipe gesture, by the action callbacks and after payment. It issues the same
     * request with a fresh subscriber and calls no showLoading of its own;
     * GetDrawingDetailsSubscribe.requestComplete stops the swipe indicator.
     */
    override fun onRefresh() {
        addSubScribe(ServiceFactory.get(DrawingService::class.java).getDrawingOrderDetails(
                drawingDetailsRequest), GetDrawingDetailsSubscribe())
    }

    /**
     * The title's back button returns RESULT_OK only when isChanged is true. The menu item, with
     * text size 13f, opens the email export dialog.
     */
    private fun initView() {
        titleBar.setMenuText(R.string.order_export_details, 13f)
                .setOnActivityBack(View.OnClickListener {
                    if (isChanged) {
                        backWithOK()
                    } else {
                        backWithCancel()
                    }
                })
                .setOnMenuClick(View.OnClickListener {
                    emailDialog.show()
                })
        rootSwipe.setColorSchemeResources(R.color.colorPrimary)
        rootSwipe.setOnRefreshListener(this)
    }

    /**
     * Proceeds only when isNotEmptyOrToast, given the empty-credential hint, returns true for
     * credentialLocalUrl, which updateImage sets after the user picks an image.
     */
    private fun uploadCredentials() {
        if (credentialLocalUrl.isNotEmptyOrToast(getString(R.string.hint_transfer_credentials_is_empty))) {
            showLoading()
            // First the image file is uploaded, then its returned URL is sent as the order's cert.
            // The outer requestComplete is left empty so the loading view stays up across both
            // requests. It closes in the inner requestComplete, in requestFail, or at once when
            // the upload answers with no URL.
            addSubScribe(UploadUtils.uploadImage(CREDENTIAL_KEY, UploadFile(credentialLocalUrl!!, credentialLocalUrl!!)),
                    object : ResponseSubscriber<UploadFileResponseData>() {
                        override fun requestSuccess(message: String, data: UploadFileResponseData) {
                            // getBaseUrl pulls the URL stored under CREDENTIAL_KEY from the upload
                            // response. A null result skips the second request.
                            credentialUrl = getBaseUrl(data, CREDENTIAL_KEY)
                            if (credentialUrl != null) {
                                uploadCredentialRequest.cert = credentialUrl!!
                                addSubScribe(ServiceFactory.get(OrderService::class.java).uploadCredentials(
                                        uploadCredentialRequest),
                                        object : ResponseSubscriber<Any>() {
                                            override fun requestSuccess(message: String, data: Any) {
                                                MakeToast.create(R.string.upload_success)
                                                // Reloads the details so the new status and cert
                                                // show, and marks the order as changed for the back
                                                // result.
                                                onRefresh()
                                                isChanged = true
                                            }

                                            override fun requestComplete() {
                                                closeLoading()
                                            }
                                        })
                            } else {
                                closeLoading()
                            }
                        }

                        override fun requestComplete() {

                        }

                        override fun requestFail(responseMessage: String) {
                            super.requestFail(responseMessage)
                            closeLoading()
                        }
                    })
        }
    }

    /**
     * credentialUrl is the remote URL from the last upload. credentialLocalUrl is the picked
     * image's path; it is kept across refreshes and is what enables the upload button.
     */
    private var credentialUrl: String? = null
    private var credentialLocalUrl: String? = null

    /**
     * 实现一些属性的显示与隐藏。
     */
    private fun initDrawingDetails() {
        // Returns at once if no load has succeeded yet, so a call before the first response
        // changes nothing.
        if (drawingDetails == null) {
            return
        }

        val data: DrawingOrderDetailsData = drawingDetails!!

        // Buyer view when the trade type equals DRAWING_TYPE_MY_BUY; any other value, including
        // null, takes the seller branch.
        if (getTradeType(intent) == DRAWING_TYPE_MY_BUY) {      //我购买的图纸
            // Status-specific actions are offered only when usercancel equals
            // Constants.VALUE_FALSE. Otherwise the status bar turns gray and a fixed fallback
            // action is shown.
            if (data.usercancel == Constants.VALUE_FALSE) {
                statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                when (data.status) {
                    ORDER_STATUS_NOT_PAY -> {

                        // Tapping the credential image opens the picker under CREDENTIAL_KEY. The
                        // chosen file comes back through updateImage.
                        credentialsImage.onClick {
                            showSelectSheet(false, CREDENTIAL_KEY)
                        }

                        statusText.text = getString(R.string.order_status_not_pay_text)        // 状态

                        // PAY_TYPE_ACCOUNT orders need a transfer credential upload; every other
                        // pay type gets a pay-now button that opens PayActivity.
                        when (data.paytype) {
                            PAY_TYPE_ACCOUNT -> {
                                operationText.text = getString(R.string.order_upload_transfer_credentials)
                                // The button stays gray until an image has been picked, then uses
                                // the primary color. updateImage makes the same switch the moment
                                // a pick arrives.
                                if (TextUtils.isEmpty(credentialLocalUrl) && data.status == ORDER_STATUS_NOT_PAY) {
                                    operationText.setBackgroundColor(
                                            ContextCompat
                                                    .getColor(this, R.color.gray))
                                } else {
                                    operationText.setBackgroundColor(
                                            ContextCompat
                                                    .getColor(this, R.color.colorPrimary))
                                }
                                operationText.onClick {
                                    uploadCredentials()
                                }
                            }

                            else -> {
                                operationText.text = getString(R.string.pay_now)
                                operationText.onClick {
                                    // Inside apply, this is the new Intent, while intent still
                                    // resolves to the activity's launch intent, so PayActivity
                                    // gets this order's ID and ORDER_TYPE_DRAWING.
                                    startActivityForResult(Intent(this, PayActivity::class.java).apply {
                                        PayActivity.init(this, getOrderID(intent)!!, ORDER_TYPE_DRAWING)
                                    }, REQUEST_CODE_PAY)
                                }
                            }
                        }
                    }

                    // For a paid but unconfirmed order, the buyer confirms completion through
                    // OrderService.confirmOrder with orderIDRequest.
                    ORDER_STATUS_NOT_CONFIRM -> {
                        statusText.text = getString(R.string.order_status_on_service)
                        operationText.text = getString(R.string.confirm_finish)
                        operationText.onClick {
                            showLoading()
                            addSubScribe(ServiceFactory.get(OrderService::class.java).confirmOrder(orderIDRequest),
                                    object : ResponseSubscriber<Any>() {
                                        override fun requestSuccess(message: String, data: Any) {
                                            MakeToast.create(R.string.toast_change_success)
                                            onRefresh()
                                            isChanged = true
                                        }

                                        override fun requestComplete() {
                                            closeLoading()
                                        }
                                    })
                        }
                    }

                    else -> {
                        statusText.text = getString(R.string.order_status_complete_text)
                        operationText.text = "删除订单"
                        // Any status other than not-paid or not-confirmed offers deletion. On
                        // success the activity finishes with RESULT_OK so the list reloads.
                        operationText.onClick {
                            showLoading()
                            addSubScribe(ServiceFactory.get(OrderService::class.java).deleteOrder(orderIDRequest),
                                    object : ResponseSubscriber<Any>() {
                                        // Finishes with RESULT_OK but no data intent, so a caller
                                        // using getOrderDetails on the result gets null here,
                                        // unlike in backWithOK.
                                        override fun requestSuccess(message: String, data: Any) {
                                            MakeToast.create("删除成功")
                                            closeLoading()
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }

                                        override fun requestComplete() {
                                            closeLoading()
                                        }

                                        override fun requestFail(responseMessage: String) {
                                            super.requestFail(responseMessage)
                                            closeLoading()
                                        }
                                    })
                        }
                    }
                }

            } else {
                // A cancelled order shows the disabled status on gray, and its button only shows a
                // toast.
                statusText.text = getString(R.string.order_status_disable)
                statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
                operationText.text = getString(R.string.consulting_now)
                operationText.onClick {
                    MakeToast.create("咨询")
                }
            }
        } else {    //我的集合，卖家视角
            // In the seller view, only the not-confirmed state has an action. It is set VISIBLE
            // explicitly because other states set GONE on the same view, and that persists across
            // refreshes.
            if (data.usercancel == Constants.VALUE_FALSE) {
                statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                when (data.status) {
                    ORDER_STATUS_NOT_PAY -> {
                        statusText.text = getString(R.string.order_status_not_pay_text)
                        operationText.setVisibility(View.GONE)
                    }
                    ORDER_STATUS_NOT_CONFIRM -> {
                        statusText.setText(getString(R.string.order_status_on_service))
                        operationText.setVisibility(View.VISIBLE)
                        operationText.setText(getString(R.string.confirm_finish))
                        operationText.onClick {
                            showLoading()
                            // The designer confirms with the order ID wrapped in DrawingIDRequest,
                            // through DrawingService instead of OrderService.
                            addSubScribe(ServiceFactory.get(DrawingService::class.java).designerConfirmDrawing(drawingIDRequest),
                                    object : ResponseSubscriber<Any>() {
                                        override fun requestSuccess(message: String, data: Any) {
                                            MakeToast.create(R.string.toast_change_success)
                                            onRefresh()
                                            isChanged = true
                                        }

                                        override fun requestComplete() {
                                            closeLoading()
                                        }
                                    })
                        }
                    }

                    else -> {
                        statusText.text = getString(R.string.order_status_complete_text)
                        operationText.setVisibility(View.GONE)
                    }
                }
            } else {
                statusText.text = getString(R.string.order_status_disable)
                statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
                operationText.setVisibility(View.GONE)
            }
        }

        Log.d("TAG","图纸名称:"+data.ordername)
        //图纸名称
        if (data.ordername.equals("0")) {
            drawingNameCard.setContent("")
        } else {
            drawingNameCard.setContent(data.ordername)
        }

        // 匹配空间
        fitSpaceCard.setContent(data.space)

        // 图纸售价
        drawingPriceCard.setContent(data.price)

        // 服务留言
        if (data.msg.equals("0")) {
            packageLeaveMessageCard.setContent("")
        } else {
            packageLeaveMessageCard.setContent(data.msg)
        }

        // 图纸集合
        drawingList.clear()
        for (bean in data.piclist!!) {
            drawingList.add(bean.zpic!!)
        }

        Log.d("TAG", "新集合："+data.piclist!!.size)

        drawingAdapter.notifyDataSetChanged()

        // 销售姓名
        if (data.fname.equals("0")) {
            salesNameCard.setContent("")
        } else {
            salesNameCard.setContent(data.fname)
        }

        // 销售电话
        if (data.fphone.equals("0")) {
            salesPhoneCard.setContent("")
        } else {
            salesPhoneCard.setContent(data.fphone)
        }

        // 收货人
        buyerNameCard.setContent(data.contactname)

        // 收货人电话
        buyerPhoneCard.setContent(data.contacttel)

        // 订单号码
        orderNumberCard.setContent(data.ordernumber)

        // 创建时间
        orderCreateTimeCard.setContent(data.created)

        // 发票信息
        invoiceMessageLinear.visibility = if (data.isfapiao == Constants.VALUE_TRUE) View.VISIBLE else View.GONE
        if (data.isfapiao == Constants.VALUE_TRUE) {
            // 发票抬头
            invoiceCompanyCard.setContent(data.fapiaoheader)

            // 单位税号
            invoiceIdentityCard.setContent(data.fapiaocode)

            // 公司地址
            invoiceAddressCard.setContent(data.fapiaoaddress)

            // 开户银行行号
            invoiceBankNumberCard.setContent(data.fapiaobankcode)

            // 开户银行
            invoiceCreateAccountBankCard.setContent(data.fapiaobankaddress)

            // 发送地址
            invoiceSendAddressCard.setContent(data.fapiaosendaddress)
        }

        // 对公转账信息只在对公转账时显示
        payByAccountLinear.visibility = if (data.paytype == PAY_TYPE_ACCOUNT) View.VISIBLE else View.GONE

        // The bank cards are filled even when the transfer section is hidden. A null zdzbank
        // passes null to setContent through the safe calls.
        bankNameCard.setContent(data.zdzbank?.zbank)

        createAccountBankCard.setContent(data.zdzbank?.zopen)

        bankNumberCard.setContent(data.zdzbank?.zcode)

        //最后凭证
        if (!TextUtils.isEmpty(data.cert) && data.status != ORDER_STATUS_NOT_PAY) {
            credentialsImage.loadBitmap(data.cert)
        }

        //获取效果图集合
        mList.clear()
        mList.addAll(data.piclist!!)
        Log.d("TAG","piclist集合:"+data.piclist!!.size)
        drawingRecycler.adapter.notifyDataSetChanged()
    }

    /**
     * The result is set before onBackPressed so it is delivered when the activity finishes.
     * closeHorizontally then applies the exit transition.
     */
    fun backWithOK() {
        setResult(Activity.RESULT_OK, Intent().apply {
            setOrderDetails(this, drawingDetails!!)
        })
        onBackPressed()
        closeHorizontally(this)
    }

    fun backWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        onBackPressed()
        closeHorizontally(this)
    }

    /**
     * Only the payment request is handled. It refreshes on every result, including a cancelled
     * payment, so the shown status matches the server.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_PAY -> {
                onRefresh()
            }
        }
    }

    /**
     * Only the first path is used, matching getMaxSelectCount of 1, and an empty list is ignored.
     * A pick turns the upload button to the primary color straight away.
     */
    override fun updateImage(key: String?, bitmapSrcList: ArrayList<String>) {
        if (bitmapSrcList.size > 0) {
            credentialLocalUrl = bitmapSrcList[0]
            credentialsImage.loadBitmap(credentialLocalUrl)
            operationText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    /**
     * For every key, picked images are cropped, not forced square and not compressed, and one at
     * most may be picked.
     */
    override fun isNeedCrop(key: String): Boolean {
        return true
    }

    override fun isNeedSquare(key: String): Boolean {
        return false
    }

    override fun isNeedCompress(key: String): Boolean {
        return false
    }

    override fun getMaxSelectCount(key: String): Int {
        return 1
    }

    /**
     * 定制化请求结果订阅器
     */
    inner class GetDrawingDetailsSubscribe : ResponseSubscriber<DrawingOrderDetailsData>() {
        /**
         * Stores the data before rendering because initDrawingDetails reads drawingDetails, not
         * its argument.
         */
        override fun requestSuccess(message: String, data: DrawingOrderDetailsData) {
            drawingDetails = data
            Log.d("TAG","加载的集合:"+data.piclist!!.size)
            Log.d("TAG","加载的集合:"+data.ordername)
            initDrawingDetails()
        }

        /**
         * Closes the loading view from onCreate and stops the swipe animation if a pull started
         * this load.
         */
        override fun requestComplete() {
            closeLoading()
            if (rootSwipe.isRefreshing) {
                rootSwipe.isRefreshing = false
            }
        }

        /**
         * Any failed load, including a refresh, leaves the activity with RESULT_CANCELED, even
         * when isChanged is true.
         */
        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            backWithCancel()
        }
    }

    /**
     * Repeats the inline confirm callbacks: a toast, a refresh and isChanged on success, then
     * closeLoading on completion.
     */
    inner class ConfirmSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.toast_change_success)
            onRefresh()
            isChanged = true
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * Binds each mList entry's zpic into an inflated item_img layout, using the given Activity as
     * the inflater context.
     */
    inner class AddCaseAdapter(val context: Activity) : RecyclerView.Adapter<AddCaseViewHolder>() {
        override fun onBindViewHolder(holder: AddCaseViewHolder, position: Int) {
           holder.img.loadBitmap(mList[position].zpic)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AddCaseViewHolder {
            return AddCaseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_img,parent,false))
        }

        override fun getItemCount(): Int {
            return mList.size
        }
    }

    class AddCaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.item_img) as ImageView
    }

    /**
     * Items are bare ImageViews built in code at 86.5 by 64 dp, centre-cropped with 5.5 dp
     * padding. onBindViewHolder relies on this by casting itemView to ImageView.
     */
    inner class OrderDrawingAdapter : RecyclerView.Adapter<OrderDrawingViewHolder>() {
        override fun getItemCount(): Int {
            return drawingList.size
        }

        override fun onBindViewHolder(holder: OrderDrawingViewHolder, position: Int) {
            (holder.itemView as ImageView).loadBitmap(drawingList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDrawingViewHolder {
            return OrderDrawingViewHolder(ImageView(this@DrawingOrderDetailsActivity).apply {
                layoutParams = ViewGroup.LayoutParams(dip(86.5f), dip(64f))
                scaleType = ImageView.ScaleType.CENTER_CROP
                setPadding(dip(5.5f), dip(5.5f), dip(5.5f), dip(5.5f))
            })
        }
    }

    inner class OrderDrawingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
