/*
 * Shows one order in detail and lets the user act on it according to its status. onCreate lays out
 * the screen for the order type in initView, then fetches the order through OrderService with
 * singleOrderRequest. GetOrderDetailsSubscribe stores the result in orderDetails and calls
 * initOrder, which fills every card and wires operationText for the current status.
 * Pull-to-refresh, a return from PayActivity and a successful confirm all repeat the same fetch
 * and rebind. For account (transfer) payment, a picked image path is kept in credentialLocalUrl
 * and sent by uploadCredentials when operationText is tapped.
 */
package com.lannovia.exhibition.personal.order

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants.VALUE_FALSE
import com.lannovia.exhibition.app.Constants.VALUE_TRUE
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.dialog.RemarkOrderDialog
import com.lannovia.exhibition.component.dialog.SendEmailSuccessDialog
import com.lannovia.exhibition.pay.PayActivity
import kotlinx.android.synthetic.main.activity_order_details.*
import org.jetbrains.anko.onClick

class OrderDetailsActivity : PhotoActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra keys and the pay request code; callers fill the intent with initOrder, and the back
     * handler returns the loaded details under ORDER_DETAILS_KEY.
     */
    companion object {
        private var ORDER_ID_KEY = "orderID"
        private var ORDER_TYPE_KEY = "orderType"

        private var ORDER_DETAILS_KEY = "orderDetails"

        /**
         * Serves both as the upload field name in uploadCredentials and as the picker key passed
         * to showSelectSheet.
         */
        internal var CREDENTIAL_KEY = "credential"

        private const val REQUEST_CODE_PAY = 0

        /**
         * Must be applied to the starting intent: singleOrderRequest and several type checks use
         * !! on these extras and throw if they are absent.
         */
        @JvmStatic
        fun initOrder(intent: Intent, orderID: String, orderType: String) {
            intent.run {
                putExtra(ORDER_ID_KEY, orderID)
                putExtra(ORDER_TYPE_KEY, orderType)
            }
        }

        @JvmStatic
        fun getOrderID(intent: Intent?): String? {
            return intent?.getStringExtra(ORDER_ID_KEY)
        }

        @JvmStatic
        fun getOrderType(intent: Intent?): String? {
            return intent?.getStringExtra(ORDER_TYPE_KEY)
        }

        @JvmStatic
        fun setOrderDetails(intent: Intent, orderDetails: OrderDetails) {
            intent.putExtra(ORDER_DETAILS_KEY, orderDetails)
        }

        @JvmStatic
        fun getOrderDetails(intent: Intent?): OrderDetails? {
            return intent?.getParcelableExtra(ORDER_DETAILS_KEY)
        }
    }

    /**
     * Lazy, so it is first built in onCreate; from then on every fetch and the confirm call reuse
     * this one request for the same order ID.
     */
    internal val singleOrderRequest by lazy { SingleOrderRequest(getOrderID(intent)!!) }

    internal var orderDetails: OrderDetails? = null

    /**
     * Path of the image the user picked, set in updateImage; while null or empty, the upload is
     * refused and the button stays gray.
     */
    private var credentialLocalUrl: String? = null
    internal var credentialUrl: String? = null

    private val emailDialog by lazy { EmailDialogFactory(this)() }
    internal val exportSuccessDialog by lazy { SendEmailSuccessDialog(this) }

    /**
     * Built on first use from the intent's order ID with an empty second argument.
     */
    internal val uploadCredentialRequest by lazy { UploadOrderCredentialRequest(getOrderID(intent)!!, "") }

    val communicateDialog by lazy { CommunicateSheetFactory(this)() }

    /**
     * The number callPhone dials; it must be set before callPhone runs.
     */
    var communicatePhone: String? = null
    var communicateID: String? = null
    var communicateName: String? = null

    /**
     * Permission setup for PhotoActivity: CALL_PHONE is the permission that the ACTION_CALL intent
     * in callPhone needs to dial without user confirmation.
     */
    override val requestMessage = R.string.request_permission_message_phone
    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)

    override val requestCode = 0

    /**
     * Places the call directly rather than opening the dialer, hence the CALL_PHONE permission
     * declared above.
     */
    internal fun callPhone() {
        val phoneIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$communicatePhone"))
        this.startActivity(phoneIntent)
    }

    internal val remarkDialog:RemarkOrderDialog by lazy { RemarkOrderDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)

        // initView runs before the fetch so the type-specific sections are already shown or hidden
        // when initOrder fills them.
        initView()

        // The loading indicator is closed in GetOrderDetailsSubscribe.requestComplete, on success
        // and on failure alike.
        showLoading()
        addSubScribe(ServiceFactory.get(OrderService::class.java)
            .getOrderDetails(singleOrderRequest), GetOrderDetailsSubscribe())

        //联系客户
        consultingLinear.onClick (OrderContactClickListener(this))
    }

    /**
     * Also called after payment and after a confirm succeeds; it does not call showLoading, and
     * the swipe spinner is cleared in requestComplete.
     */
    override fun onRefresh() {
        addSubScribe(ServiceFactory.get(OrderService::class.java)
            .getOrderDetails(singleOrderRequest), GetOrderDetailsSubscribe())
    }

    private fun initView() {
        titleBar.setMenuText(R.string.order_export_details, 13f)
            .setOnActivityBack {
                // Hands the most recently loaded details back to the caller with RESULT_OK; if
                // nothing loaded yet, the result intent carries no details extra.
                Intent().apply { orderDetails?.also { setOrderDetails(this, it) } }
                    .also { setResult(RESULT_OK, it) }
                onBackPressed()
                closeHorizontally()
            }
            .setOnMenuClick {
                emailDialog.show()
            }
        rootSwipe.setColorSchemeResources(R.color.colorPrimary)
        rootSwipe.setOnRefreshListener(this)

        // Picks which basic-info section is visible by order type; for any other type or a missing
        // type, no branch runs and the layout's own visibility stays.
        when (getOrderType(intent)) {
            ORDER_TYPE_FACTORY, ORDER_TYPE_COMPANY, ORDER_TYPE_RENT -> {
                typeSupplierBasicLinear.visibility = View.VISIBLE
                typeDesignerBasicLinear.visibility = View.GONE
                typePackageBasicLinear.visibility = View.GONE
                salesPartCard.setTitle(R.string.responsibility_message)
            }
            ORDER_TYPE_DESIGNER -> {
                typeSupplierBasicLinear.visibility = View.GONE
                typeDesignerBasicLinear.visibility = View.VISIBLE
                typePackageBasicLinear.visibility = View.GONE
                salesPartCard.setTitle(R.string.order_designer_message)
            }
            ORDER_TYPE_PACKAGE -> {
                typeSupplierBasicLinear.visibility = View.GONE
                typeDesignerBasicLinear.visibility = View.GONE
                typePackageBasicLinear.visibility = View.VISIBLE
                salesPartCard.setTitle(R.string.responsibility_message)
            }
        }

        deleteLinear.onClick(DeleteClickListener(this))
        consultingLinear.onClick(ConsultClickListener)

    }

    /**
     * Needs a picked image first; when the check on credentialLocalUrl fails nothing is uploaded
     * and no loading is shown.
     */
    private fun uploadCredentials() {
        if (!isNotEmptyOrToast(credentialLocalUrl, getString(R.string.hint_transfer_credentials_is_empty))) return
        showLoading()
        addSubScribe(
            UploadUtils.uploadImage(
                CREDENTIAL_KEY,
                UploadFile(credentialLocalUrl!!, credentialLocalUrl!!)
            ), UploadCredentialsSubscriber(this)
        )
    }

    /**
     * Shared by the first load and onRefresh; on failure the screen closes after the base
     * handling, so a failed refresh also leaves the screen.
     */
    inner class GetOrderDetailsSubscribe : ResponseSubscriber<OrderDetails>() {
        override fun requestSuccess(message: String, data: OrderDetails) {
            orderDetails = data
            initOrder()
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            onBackPressed()
        }

        override fun requestComplete() {
            closeLoading()
            if (rootSwipe.isRefreshing) rootSwipe.isRefreshing = false
        }
    }

    private fun initOrder() {
        // Shadows the property with a non-null local so the rest of the method needs no null
        // checks; with no data it returns without touching the views.
        val orderDetails = orderDetails ?: return

        // Every branch below assumes the order is not cancelled; any other usercancel value goes
        // to the else branch further down.
        if (orderDetails.usercancel == VALUE_FALSE) {
            statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))

            deleteLinear.visibility = if (orderDetails.usercancel == VALUE_TRUE) View.VISIBLE else View.GONE

            consultingLinear.visibility =
                    if (orderDetails.status == ORDER_STATUS_ALREADY_REMARK || orderDetails.usercancel == VALUE_TRUE) View.GONE
                    else View.VISIBLE

            // The divider is hidden when either neighbour is hidden.
            if (deleteLinear.visibility == View.GONE || consultingLinear.visibility == View.GONE) {
                operationDivider.visibility = View.GONE
            }




            var orderType = getOrderType(intent)
            Log.d("TAG","订单类型:"+orderType)


            // Only order type "1" fills tv_msg here; the !! throws if the intent carries no order
            // type.
            if ( getOrderType(intent)!!.equals("1") ){
                val tv_msg = findViewById<TextView>(R.id.tv_msg)
                tv_msg.setText(orderDetails.msg)
            }


            if ( getOrderType(intent)!!.equals("7") ){
                introductionCard.setContent(orderDetails.companyaddress)
            }


            // Chooses status text and the action on operationText; a status matching none of these
            // four leaves both as they were.
            when (orderDetails.status) {
                ORDER_STATUS_NOT_PAY -> {//立即付款
                    statusText.text = getString(R.string.order_status_not_pay_text)

                    // Account payment means an offline transfer: instead of paying in the app, the
                    // user uploads a transfer credential image.
                    if (orderDetails.paytype == PAY_TYPE_ACCOUNT) {
                        operationText.text = getString(R.string.order_upload_transfer_credentials)

                        if ( getOrderType(intent)!!.equals("1") ){
                            viewGroup_fuzeren.visibility = View.GONE
                            ll_fukuan.visibility = View.GONE
                        }
                        if ( getOrderType(intent)!!.equals("4")){
                        }
                        if ( getOrderType(intent)!!.equals("5")){
                        }
                        if ( getOrderType(intent)!!.equals("6")){
                        }
                        if ( getOrderType(intent)!!.equals("7")){
                        }

                        deleteLinear.visibility = View.VISIBLE
                        operationDivider.visibility = View.VISIBLE

                        // Opens the picker with CREDENTIAL_KEY; updateImage, which takes the
                        // picked paths, stores the choice and recolors the button.
                        credentialsImage.onClick { showSelectSheet(false, CREDENTIAL_KEY) }

                        // The button starts gray until an image is picked; after a refresh, a path
                        // already picked in this session keeps it in the primary color.
                        if (TextUtils.isEmpty(credentialLocalUrl) && orderDetails.status == ORDER_STATUS_NOT_PAY) {
                            operationText.setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
                        } else operationText.setBackgroundColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorPrimary
                            )
                        )

                        operationText.onClick { uploadCredentials() }
                    } else {
                        //立即付款
                        operationText.text = getString(R.string.pay_now)
                        viewGroup_fuzeren.visibility = View.GONE

                        // Started for a result so that onActivityResult reloads the order once the
                        // pay screen returns.
                        operationText.onClick {
                            startActivityForResult(
                                Intent(this, PayActivity::class.java).also {
                                    PayActivity.init(it, getOrderID(intent)!!, getOrderType(intent)!!)
                                }, REQUEST_CODE_PAY
                            )
                        }
                    }
                }
                ORDER_STATUS_NOT_CONFIRM -> {

                    if ( getOrderType(intent)!!.equals("1") ){
                        viewGroup_fuzeren.visibility = View.GONE
                        ll_fukuan.visibility = View.GONE
                    }
                    if ( getOrderType(intent)!!.equals("4")){
                    }
                    if ( getOrderType(intent)!!.equals("5")){
                    }
                    if ( getOrderType(intent)!!.equals("6")){
                    }
                    if ( getOrderType(intent)!!.equals("7")){
                    }



                    statusText.text = getString(R.string.order_status_not_confirm_text)

                    operationText.text = getString(R.string.confirm_finish)
                    // Confirms through the shared request; CompleteOperationSubscribe then shows a
                    // toast and reloads, which rebinds this button for the new status.
                    operationText.onClick {
                        showLoading()
                        addSubScribe(ServiceFactory.get(OrderService::class.java)
                            .confirmOrder(singleOrderRequest), CompleteOperationSubscribe())
                    }
                }
                ORDER_STATUS_NOT_REMARK -> {

                    if ( getOrderType(intent)!!.equals("1") ){
                        viewGroup_fuzeren.visibility = View.GONE
                        ll_fukuan.visibility = View.GONE
                    }
                    if ( getOrderType(intent)!!.equals("4")){
                    }
                    if ( getOrderType(intent)!!.equals("5")){
                    }
                    if ( getOrderType(intent)!!.equals("6")){
                    }
                    if ( getOrderType(intent)!!.equals("7")){
                    }

                    deleteLinear.visibility = View.VISIBLE

                    statusText.text = getString(R.string.order_status_not_remark_text)

                    operationText.text = getString(R.string.go_to_remark)
                    // The listener is given the current details object, so it works with the order
                    // as loaded at this bind.
                    operationText.onClick(RemarkClickListener(orderDetails, this))
                }
                ORDER_STATUS_ALREADY_REMARK -> {

                    if ( getOrderType(intent)!!.equals("1") ){
                        viewGroup_fuzeren.visibility = View.GONE
                        ll_fukuan.visibility = View.GONE
                    }
                    if ( getOrderType(intent)!!.equals("4")){
                    }
                    if ( getOrderType(intent)!!.equals("5")){
                    }
                    if ( getOrderType(intent)!!.equals("6")){
                    }
                    if ( getOrderType(intent)!!.equals("7")){
                    }

                    deleteLinear.visibility = View.VISIBLE
                    operationDivider.visibility = View.VISIBLE

                    statusText.text = getString(R.string.order_status_complete_text)

                    operationText.text = getString(R.string.consulting_now)
                    deleteLinear.visibility = View.VISIBLE
                    operationDivider.visibility = View.VISIBLE

                    operationText.onClick(OrderContactClickListener(this))
                }
            }
        } else {
            if ( getOrderType(intent)!!.equals("1") ){
                viewGroup_fuzeren.visibility = View.GONE
                ll_fukuan.visibility = View.GONE
            }
            if ( getOrderType(intent)!!.equals("4")){
            }
            if ( getOrderType(intent)!!.equals("5")){
            }
            if ( getOrderType(intent)!!.equals("6")){
            }
            if ( getOrderType(intent)!!.equals("7")){
            }



            statusText.text = getString(R.string.order_status_disable)
            statusText.setBackgroundColor(ContextCompat.getColor(this, R.color.gray))

            operationText.text = getString(R.string.consulting_now)
            operationText.onClick(OrderContactClickListener(this))
        }

        // Fills the type-specific cards that initView made visible; other types skip this block.
        when (getOrderType(intent)) {
            ORDER_TYPE_FACTORY,
            ORDER_TYPE_COMPANY,
            ORDER_TYPE_RENT -> {
                supplierNameCard.setContent(orderDetails.companyname)
                supplierTypeCard.setContent(orderDetails.servicename)
                supplierAddressCard.setContent(orderDetails.companyaddress)
                tv_msg2.setText(orderDetails.msg)
            }
            ORDER_TYPE_DESIGNER -> {
                nameCard.setContent(orderDetails.drawingname)
                typeCard.setContent(orderDetails.servicename)
                designerLeaveMessageCard.setContent(orderDetails.msg)
            }
            ORDER_TYPE_PACKAGE -> {
                packageNameCard.setContent(orderDetails.packagename)
                orientationCard.setContent(orderDetails.path)
                areaCard.setContent(orderDetails.space)
            }
        }


        exhibitionNameCard.setContent(orderDetails.ordername)

        Log.d("TAG","展会时间："+orderDetails.orderstarttime+"-"+orderDetails.orderendtime)

        var start_time = ""
        var end_time   = ""
        // Both times are cut to their first ten characters only when both are at least that long,
        // e.g. two 19-character values become two 10-character values joined by "至"; if either is
        // shorter, both are shown whole. The !! throws when either time is null.
        if ( orderDetails.orderstarttime!!.length >= 10 && orderDetails.orderendtime!!.length >= 10 ){
            start_time = orderDetails.orderstarttime!!.substring(0,10)
            end_time = orderDetails.orderendtime!!.substring(0,10)
            exhibitionTimeCard.setContent(start_time+"至"+end_time)
        }else{
            exhibitionTimeCard.setContent(orderDetails.orderstarttime+"至"+orderDetails.orderendtime)
        }

        // price feeds both the package price card and the total price card.
        packagePriceCard.setContent(orderDetails.price)
        exhibitionAddressCard.setContent(orderDetails.address)
        salesNameCard.setContent(orderDetails.fname)
        salesPhoneCard.setContent(orderDetails.fphone)
        buyerNameCard.setContent(orderDetails.contactname)
        buyerPhoneCard.setContent(orderDetails.contacttel)

        guaranteePriceCard.setContent(orderDetails.baseprice)
        servicePriceCard.setContent(orderDetails.serviceprice)
        totalPriceCard.setContent(orderDetails.price)

        orderNumberCard.setContent(orderDetails.ordernumber)
        orderCreateTimeCard.setContent(orderDetails.created)

        //发票信息
        invoiceMessageLinear.visibility = if (orderDetails.isfapiao == VALUE_TRUE) View.VISIBLE else View.GONE
        // Invoice cards are filled only when the section is visible, so a non-invoice order leaves
        // them as they were.
        if (orderDetails.isfapiao == VALUE_TRUE) {
            invoiceCompanyCard.setContent(orderDetails.fapiaoheader)
            invoiceIdentityCard.setContent(orderDetails.fapiaocode)
            invoiceAddressCard.setContent(orderDetails.fapiaoaddress)
            invoiceBankNumberCard.setContent(orderDetails.fapiaobankcode)
            invoiceCreateAccountBankCard.setContent(orderDetails.fapiaobankaddress)
            invoiceSendAddressCard.setContent(orderDetails.fapiaosendaddress)
        }

        //线下收款方
        payByAccountLinear.visibility = if (orderDetails.paytype == PAY_TYPE_ACCOUNT && orderDetails.usercancel == VALUE_FALSE) View.VISIBLE else View.GONE
        bankNameCard.setContent(orderDetails.zdzbank?.zbank)
        createAccountBankCard.setContent(orderDetails.zdzbank?.zopen)
        bankNumberCard.setContent(orderDetails.zdzbank?.zcode)

        // Shows the credential already on the server, if any.
        if (!TextUtils.isEmpty(orderDetails.cert)) {
            credentialsImage.loadBitmap(orderDetails.cert)
        }

        if (orderDetails.status == ORDER_STATUS_ALREADY_REMARK) {
            remarkLinear.visibility = View.VISIBLE

            remarkRating.run {
                setScore(orderDetails.comment?.zstars?.toDouble() ?: 0.0)
                setTouchEnable(false)
            }
            remarkContentCard.text = orderDetails.comment?.zcontent
        } else remarkLinear.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the result code, so a cancelled payment also refreshes the screen.
        if (requestCode == REQUEST_CODE_PAY) onRefresh()
    }

    /**
     * Handles a delete response: on success it sets result code -2 for the caller and leaves the
     * screen; loading is closed either way.
     */
    inner class DeleteOperationSubscribe : ResponseSubscriber<Any>() {

        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.delete_success)
            setResult(-2)
            onBackPressed()
            closeHorizontally()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * After a successful status change the order is fetched again, which rebinds the status text
     * and the operation button.
     */
    inner class CompleteOperationSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.toast_change_success)
            onRefresh()
        }

        override fun requestComplete() {
            closeLoading()
        }

    }

    //上传凭证
    override fun updateImage(key: String?, bitmapSrcList: java.util.ArrayList<String>) {
        // Only the first path is used, matching the single-image limit in getMaxSelectCount; the
        // key is not checked, and an empty list changes nothing.
        if (bitmapSrcList.size > 0) {
            credentialLocalUrl = bitmapSrcList[0]
            credentialsImage.loadBitmap(credentialLocalUrl)
            // Switches the upload button from gray to the primary color, now that
            // uploadCredentials has a path to send.
            operationText.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
        }
    }

    /**
     * Picker options, the same for every key: crop, no square crop, no compression, and at most
     * one image.
     */
    override fun isNeedCrop(key: String) = true

    override fun isNeedSquare(key: String) = false

    override fun isNeedCompress(key: String) = false

    override fun getMaxSelectCount(key: String) = 1
}
