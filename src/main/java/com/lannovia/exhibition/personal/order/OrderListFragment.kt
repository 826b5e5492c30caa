/*
 * Shows a paged list of the user's orders, filtered by the order type and status passed in through
 * newInstance, and lets each row be cancelled, paid, confirmed, remarked, deleted or opened in
 * detail. getData fills one reused request with the page number and size and hands the call to the
 * base list fragment, whose dataList feeds OrderAdapter. The adapter picks one of three row
 * layouts from each order's type and shows action buttons by order status, with a user-cancel flag
 * overriding that choice. Server actions run through SingleOperationSubscribe, which shows a toast
 * and then edits dataList locally. Pay and detail screens are started for a result, and
 * requestPosition remembers the row so onActivityResult can remove or update it afterwards.
 */
package com.lannovia.exhibition.personal.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.dialog.RemarkOrderDialog
import com.lannovia.exhibition.pay.PayActivity
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * 我的订单 列表
 */
class OrderListFragment :
    SimpleListFragment<OrderListData, OrderListFragment.OrderAdapter>() {

    /**
     * TYPE_KEY and STATUS_KEY are the argument keys shared by newInstance and the type and status
     * getters, so the two sides must use the same keys.
     */
    companion object {
        val TYPE_KEY = "type"
        val STATUS_KEY = "status"

        /**
         * Builds a fragment whose arguments carry the order type and the status filter; a fragment
         * created any other way has no arguments for the getters below to read.
         */
        @JvmStatic
        fun newInstance(type: String, status: String): OrderListFragment {
            val fragment = OrderListFragment()
            fragment.arguments = bundleOf(
                TYPE_KEY to type,
                STATUS_KEY to status
            )
            return fragment
        }
    }

    override val isSwipeEnable = true

    override val emptyDescription = R.string.hint_empty_order_list

    /**
     * Built once on first use, so every row shares this one dialog, and clickRemark re-points its
     * confirm listener before each showing.
     */
    internal val remarkDialog by lazy {
        RemarkOrderDialog(context)
    }

    /**
     * Read from the arguments on every access rather than cached; both values are copied once into
     * getOrderListRequest below.
     */
    val type: String
        get() = arguments.getString(TYPE_KEY)

    val status: String
        get() = arguments.getString(STATUS_KEY)

    /**
     * Created once, with the type and status fixed at that moment; every page load reuses this
     * same object and overwrites only its paging fields.
     */
    private val getOrderListRequest: GetOrderListRequest by lazy {
        GetOrderListRequest().apply {
            this.type = this@OrderListFragment.type
            this.status = this@OrderListFragment.status
        }
    }

    /**
     * Paging values are sent as strings, so page 2 with size 10 goes out as num "2" and pagesize
     * "10"; the result arrives in GetOrderListSubscribe.
     */
    override fun getData(pageNumber: Int, pageSize: Int) {
        getOrderListRequest.num = pageNumber.toString()
        getOrderListRequest.pagesize = pageSize.toString()
        addSubScribe(
            ServiceFactory.get(OrderService::class.java).getOrderList(getOrderListRequest),
            GetOrderListSubscribe()
        )
    }

    override fun initAdapter(): OrderAdapter {
        return OrderAdapter()
    }

    override fun initRecyclerManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Passes the order-list response to the base list: a successful list goes to onGetDataSuccess,
     * and onComplete runs when the request finishes.
     */
    inner class GetOrderListSubscribe :
        ResponseSubscriber<List<OrderListData>>() {

        override fun requestSuccess(message: String, data: List<OrderListData>) {
            onGetDataSuccess(data)
        }

        override fun requestComplete() {
            onComplete()
        }
    }

    /**
     * Draws dataList rows in three layouts chosen by order type; every layout gets the same set of
     * action buttons and status rules, wired to handler objects or to the fragment's click
     * methods.
     */
    inner class OrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Gives code that holds only the adapter a reference to the enclosing fragment.
         */
        val fragment = this@OrderListFragment

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * The order's type string is parsed as an Int to become the view type, so type must be
         * non-null and a decimal number or this call throws; onCreateViewHolder turns it back into
         * a string to match the ORDER_TYPE constants.
         */
        override fun getItemViewType(position: Int): Int {
            return dataList[position].type!!.toInt()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup?,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Matching happens on viewType.toString(), so a type such as "01" becomes 1 and then
            // "1", and would match only a constant spelled "1"; anything unmatched falls through
            // to else.
            return when (viewType.toString()) {
                ORDER_TYPE_PACKAGE -> {
                    PackageOrderViewHolder(
                        LayoutInflater.from(context).inflate(
                            R.layout.item_order_package,
                            parent,
                            false
                        )
                    )
                }
                ORDER_TYPE_DESIGNER -> {
                    DesignerOrderViewHolder(
                        LayoutInflater.from(context).inflate(
                            R.layout.item_order_designer,
                            parent,
                            false
                        )
                    )
                }
                // Three order types share the supplier layout.
                ORDER_TYPE_FACTORY, ORDER_TYPE_RENT, ORDER_TYPE_COMPANY -> {
                    SupplierOrderViewHolder(
                        LayoutInflater.from(context).inflate(
                            R.layout.item_order_supplier,
                            parent,
                            false
                        )
                    )
                }
                else -> {
                    // Unknown types also get the supplier layout, so every view type yields a
                    // holder, and onBindViewHolder binds such rows as supplier orders.
                    SupplierOrderViewHolder(
                        LayoutInflater.from(context).inflate(
                            R.layout.item_order_supplier,
                            parent,
                            false
                        )
                    )
                }
            }
        }

        /**
         * Binding branches on the holder class chosen in onCreateViewHolder; each branch fills its
         * own fields and then repeats the same steps: attach click actions, set button visibility
         * from status, let the user-cancel flag override that, and set the dividers.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = dataList[position]
            when (holder) {
                // 通用类型
                is SupplierOrderViewHolder -> {
                    // status must be non-null here, because getStatusText takes a non-null String.
                    holder.orderNumberText.text = getString(R.string.order_number, data.ordernumber)
                    holder.statusText.text = getStatusText(data.status!!)
                    loadBitmap(holder.supplierPictureImage, data.companyheader)
                    holder.supplierNameText.text = data.companyname
                    holder.priceText.text = getString(R.string.symbol_RMB, data.price)

                    // Each business entry is followed by a space, so ["A", "B"] shows as "A B "; a
                    // null list shows an empty string.
                    var category = ""
                    data.business?.forEach {
                        category += "$it "
                    }
                    holder.categoryText.text = category

                    // Each handler is built with the adapter, the bound position and the row data,
                    // so it acts on the position captured at bind time.
                    holder.cancelOrderText.onClick(OrderCancelClick(this, position, data))
                    holder.communicateText.onClick(SupplierCommunicateClick(this, position, data))
                    holder.payOrderText.onClick(OrderPayClick(this, position, data))
                    holder.deleteOrderText.onClick(OrderDeleteClick(this, position, data))
                    // Remark goes straight to the fragment; data.id must be non-null when the
                    // button is tapped.
                    holder.remarkOrderText.onClick {
                        clickRemark(position, data.id!!)
                    }
                    holder.confirmOrderText.onClick(OrderConfirmClick(this, position, data))

                    // Each of the four known statuses sets all six buttons, so for those statuses
                    // a recycled view never keeps a button from its previous row; an unpaid order
                    // shows cancel, contact and pay. Any other status value changes no button.
                    when (data.status) {
                        ORDER_STATUS_NOT_PAY -> {
                            holder.cancelOrderText.visibility = View.VISIBLE
                            holder.communicateText.visibility = View.VISIBLE

                            holder.payOrderText.visibility = View.VISIBLE

                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                        ORDER_STATUS_NOT_CONFIRM -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.VISIBLE
                        }
                        ORDER_STATUS_NOT_REMARK -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.VISIBLE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                        ORDER_STATUS_ALREADY_REMARK -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.VISIBLE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                    }

                    // Runs after the status block, so a user-cancelled order ends with only
                    // contact and delete shown and the disabled status text, whatever its status.
                    if (data.usercancel == Constants.VALUE_TRUE) {
                        holder.cancelOrderText.visibility = View.GONE
                        holder.communicateText.visibility = View.VISIBLE
                        holder.payOrderText.visibility = View.GONE
                        holder.deleteOrderText.visibility = View.VISIBLE
                        holder.remarkOrderText.visibility = View.GONE
                        holder.confirmOrderText.visibility = View.GONE
                        holder.statusText.text = getString(R.string.order_status_disable)
                    }

                    // Only the first row shows a top divider, and the last row hides its bottom
                    // one; with three rows, row 0 shows both, row 1 shows only the bottom one and
                    // row 2 shows neither.
                    holder.topDivider.visibility = if (position == 0) View.VISIBLE else View.GONE
                    holder.bottomDivider.visibility =
                        if (position == dataList.size - 1) View.GONE else View.VISIBLE

                    // Tapping anywhere on the row builds a SkipToDetailsClick with the same
                    // position and data.
                    holder.containerView.onClick(SkipToDetailsClick(this, position, data))
                }
                // 设计师
                is DesignerOrderViewHolder -> {
                    // Designer rows use the drawing fields for picture, name and company instead
                    // of the supplier fields.
                    holder.orderNumberText.text = getString(R.string.order_number, data.ordernumber)
                    holder.statusText.text = getStatusText(data.status!!)
                    loadBitmap(holder.designerPicture, data.drawheader)
                    holder.designerNameText.text = data.drawingname
                    // The certified mark shows only when drawstatus equals Constants.VALUE_TRUE.
                    holder.certificatedText.visibility =
                        if (data.drawstatus == Constants.VALUE_TRUE) View.VISIBLE else View.GONE
                    // When business is null, the label view is left as it was.
                    data.business?.let {
                        holder.labelLinear.setLabels(it)
                    }
                    holder.companyNameText.text = data.drawcompany
                    holder.priceText.text = getString(R.string.symbol_RMB, data.price)

                    holder.cancelOrderText.onClick(OrderCancelClick(this, position, data))
                    // Contact uses the designer handler here; the supplier and package layouts
                    // each contact in their own way.
                    holder.communicateText.onClick(DesignerCommunicateClick(this, position, data))
                    holder.payOrderText.onClick(OrderPayClick(this, position, data))
                    holder.deleteOrderText.onClick(OrderDeleteClick(this, position, data))
                    holder.remarkOrderText.onClick {
                        clickRemark(position, data.id!!)
                    }
                    holder.confirmOrderText.onClick(OrderConfirmClick(this, position, data))

                    when (data.status) {
                        ORDER_STATUS_NOT_PAY -> {
                            holder.cancelOrderText.visibility = View.VISIBLE
                            holder.communicateText.visibility = View.VISIBLE

                            holder.payOrderText.visibility = View.VISIBLE

                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                        ORDER_STATUS_NOT_CONFIRM -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.VISIBLE
                        }
                        ORDER_STATUS_NOT_REMARK -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.VISIBLE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                        ORDER_STATUS_ALREADY_REMARK -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.VISIBLE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                    }

                    // Unlike supplier and package rows, a user-cancelled designer order also hides
                    // the contact button, leaving only delete.
                    if (data.usercancel == Constants.VALUE_TRUE) {
                        holder.cancelOrderText.visibility = View.GONE
                        holder.communicateText.visibility = View.GONE
                        holder.payOrderText.visibility = View.GONE
                        holder.deleteOrderText.visibility = View.VISIBLE
                        holder.remarkOrderText.visibility = View.GONE
                        holder.confirmOrderText.visibility = View.GONE
                        holder.statusText.text = getString(R.string.order_status_disable)
                    }

                    holder.topDivider.visibility = if (position == 0) View.VISIBLE else View.GONE
                    holder.bottomDivider.visibility =
                        if (position == dataList.size - 1) View.GONE else View.VISIBLE

                    holder.containerView.onClick(SkipToDetailsClick(this, position, data))
                }
                // 套餐
                is PackageOrderViewHolder -> {
                    // Package rows take their picture from companyheader and show the package
                    // name, path and space fields.
                    holder.orderNumberText.text = getString(R.string.order_number, data.ordernumber)
                    holder.statusText.text = getStatusText(data.status!!)
                    loadBitmap(holder.packagePictureImage, data.companyheader)
                    holder.packageNameText.text = data.packagename
                    holder.orientationText.text = data.path
                    holder.areaText.text = data.space
                    holder.priceText.text = getString(R.string.symbol_RMB, data.price)

                    holder.cancelOrderText.onClick(OrderCancelClick(this, position, data))
                    // Package rows contact through clickCommunicated directly, replacing a missing
                    // service id, company name or phone with an empty string.
                    holder.communicateText.onClick {
                        clickCommunicated(
                            position,
                            (data.kefuid ?: ""),
                            (data.companyname ?: ""),
                            (data.kefuphone ?: "")
                        )
                    }
                    holder.payOrderText.onClick(OrderPayClick(this, position, data))
                    holder.deleteOrderText.onClick(OrderDeleteClick(this, position, data))
                    holder.remarkOrderText.onClick {
                        clickRemark(position, data.id!!)
                    }
                    holder.confirmOrderText.onClick(OrderConfirmClick(this, position, data))

                    when (data.status) {
                        ORDER_STATUS_NOT_PAY -> {
                            holder.cancelOrderText.visibility = View.VISIBLE
                            holder.communicateText.visibility = View.VISIBLE

                            holder.payOrderText.visibility = View.VISIBLE

                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                        ORDER_STATUS_NOT_CONFIRM -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.VISIBLE
                        }
                        ORDER_STATUS_NOT_REMARK -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.GONE
                            holder.remarkOrderText.visibility = View.VISIBLE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                        ORDER_STATUS_ALREADY_REMARK -> {
                            holder.cancelOrderText.visibility = View.GONE
                            holder.communicateText.visibility = View.VISIBLE
                            holder.payOrderText.visibility = View.GONE
                            holder.deleteOrderText.visibility = View.VISIBLE
                            holder.remarkOrderText.visibility = View.GONE
                            holder.confirmOrderText.visibility = View.GONE
                        }
                    }

                    if (data.usercancel == Constants.VALUE_TRUE) {
                        holder.cancelOrderText.visibility = View.GONE
                        holder.communicateText.visibility = View.VISIBLE
                        holder.payOrderText.visibility = View.GONE
                        holder.deleteOrderText.visibility = View.VISIBLE
                        holder.remarkOrderText.visibility = View.GONE
                        holder.confirmOrderText.visibility = View.GONE
                        holder.statusText.text = getString(R.string.order_status_disable)
                    }

                    holder.topDivider.visibility = if (position == 0) View.VISIBLE else View.GONE
                    holder.bottomDivider.visibility =
                        if (position == dataList.size - 1) View.GONE else View.VISIBLE

                    holder.containerView.onClick(SkipToDetailsClick(this, position, data))
                }
            }
        }

        /**
         * Maps the four known statuses to display strings; any other value is shown as the raw
         * status string.
         */
        private fun getStatusText(status: String): String {
            return when (status) {
                ORDER_STATUS_NOT_PAY -> getString(R.string.order_status_not_pay_text)
                ORDER_STATUS_NOT_CONFIRM -> getString(R.string.order_status_not_confirm_text)
                ORDER_STATUS_NOT_REMARK -> getString(R.string.order_status_not_remark_text)
                ORDER_STATUS_ALREADY_REMARK -> getString(R.string.order_status_complete_text)
                else -> status
            }
        }
    }

    /**
     * Row index of the order whose pay or detail screen was last opened; it stays -1 until the
     * first launch and is read only in onActivityResult.
     */
    var requestPosition = -1
    /**
     * Request codes are 0 for payment and 1 for details; onActivityResult tells the two returns
     * apart by these values, so they must stay different.
     */
    var REQUEST_CODE_PAY = 0
        private set
    val REQUEST_CODE_DETAILS = 1

    /**
     * Opens the detail screen for a result and remembers the row, so a changed order can be
     * updated or removed when the screen returns.
     */
    internal fun skipToDetails(position: Int, id: String, type: String) {
        val orderDetailsIntent = Intent(context, OrderDetailsActivity::class.java)
        OrderDetailsActivity.initOrder(orderDetailsIntent, id, type)
        startActivityForResult(orderDetailsIntent, REQUEST_CODE_DETAILS)
        requestPosition = position
        openHorizontal()
    }

    /**
     * After a successful cancel, a filtered tab drops the row, while the all-orders tab keeps it
     * and sets usercancel so the rebind shows the cancelled look; the size check skips the edit
     * when the list has shrunk since the tap.
     */
    internal fun clickCancel(position: Int, id: String) {
        // The matching closeLoading runs in SingleOperationSubscribe.requestComplete.
        showLoading()
        addSubScribe(
            ServiceFactory.get(OrderService::class.java).cancelOrder(SingleOrderRequest(id)),
            SingleOperationSubscribe(R.string.cancel_success) {
                if (dataList.size > position) {
                    if (status != ORDER_STATUS_ALL) {
                        dataList.removeAt(position)
                        adapter.notifyDataSetChanged()
                    } else {
                        val data = dataList[position]
                        data.usercancel = Constants.VALUE_TRUE
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        )
    }

    /**
     * Same launch pattern as skipToDetails, but with REQUEST_CODE_PAY so that onActivityResult
     * handles the return in its payment branch.
     */
    internal fun clickPay(position: Int, id: String, type: String) {
        val payIntent = Intent(context, PayActivity::class.java)
        PayActivity.init(payIntent, id, type)
        startActivityForResult(payIntent, REQUEST_CODE_PAY)
        requestPosition = position
        openHorizontal()
    }

    /**
     * The body is passed to needLogin and casts the host activity to MyOrderActivity, so this
     * fragment must live in that activity; the three contact fields are stored on the activity
     * before its dialog is shown.
     */
    internal fun clickCommunicated(position: Int, id: String, username: String, kefuPhone: String) {
        needLogin(activity) {
            (activity as MyOrderActivity).run {
                this.communicateID = id
                this.communicateName = username
                this.communicatePhone = kefuPhone
                this.communicateDialog.show()
            }
        }
    }

    /**
     * A successful delete removes the row on every tab, then redraws the whole list so the
     * remaining rows rebind with their new positions.
     */
    internal fun clickDelete(position: Int, id: String) {
        showLoading()
        addSubScribe(
            ServiceFactory.get(OrderService::class.java).deleteOrder(SingleOrderRequest(id)),
            SingleOperationSubscribe(R.string.delete_success) {
                if (dataList.size > position) {
                    dataList.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            }
        )
    }

    /**
     * Replaces the listener on the shared dialog each time, so confirming acts on the id and
     * position of the last row tapped.
     */
    private fun clickRemark(position: Int, id: String) {
        remarkDialog.setOnConfirmClickListener(
            RemarkSubmitAction(
                this,
                id,
                position
            )
        )
        remarkDialog.show()
    }

    /**
     * On the awaiting-confirmation tab the confirmed order leaves the list; on any other tab it
     * stays and moves to the awaiting-remark status, so its rebind shows the remark button.
     */
    internal fun clickConfirm(position: Int, id: String) {
        showLoading()
        addSubScribe(
            ServiceFactory.get(OrderService::class.java).confirmOrder(SingleOrderRequest(id)),
            SingleOperationSubscribe(R.string.toast_change_success) {
                if (status == ORDER_STATUS_NOT_CONFIRM) {
                    if (dataList.size > position) {
                        dataList.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    val data = dataList[position]
                    data.status = ORDER_STATUS_NOT_REMARK
                    adapter.notifyItemChanged(position)
                }
            }
        )
    }

    /**
     * Shared result handler for cancel, delete and confirm: on success it shows toastRes and then
     * runs func to edit the local list; on completion it closes the loading view opened by the
     * caller.
     */
    inner class SingleOperationSubscribe(val toastRes: Int, val func: () -> Unit) :
        ResponseSubscriber<Any>() {

        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(toastRes)
            func()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * Only RESULT_OK and -2 are acted on; both branches use the requestPosition saved at launch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PAY) {
                // isSuccess returns a nullable value, so the comparison with true treats null as
                // failure; a missing pay type also leaves the list untouched.
                if (PayActivity.isSuccess(data) == true) {
                    PayActivity.getPayType(data)?.let {
                        // The row is looked up by the position saved when the pay screen was
                        // opened; if the list has since reloaded or shrunk and that position is
                        // gone, nothing is changed. On the unpaid tab the paid order is removed;
                        // on any other tab it stays and moves to the awaiting-confirmation status
                        // with the chosen pay type.
                        val listData = dataList.getOrNull(requestPosition) ?: return@let
                        if (status == ORDER_STATUS_NOT_PAY) {
                            if (dataList.size > requestPosition) {
                                dataList.removeAt(requestPosition)
                                adapter.notifyDataSetChanged()
                            }
                        } else {
                            listData.paytype = it
                            listData.status = ORDER_STATUS_NOT_CONFIRM
                            adapter.notifyItemChanged(requestPosition)
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_DETAILS) {
                // Nothing happens when no order details come back.
                OrderDetailsActivity.getOrderDetails(data)?.let {
                    // Nothing is changed when the saved position is gone because the list has
                    // since reloaded or shrunk.
                    val listData = dataList.getOrNull(requestPosition) ?: return@let
                    // The row leaves the list when its status changed and its old status equals
                    // this tab's filter; for example, on the unpaid tab an order that comes back
                    // awaiting confirmation is removed. Otherwise the returned fields are copied
                    // onto the row and only that row is redrawn.
                    if (it.status != listData.status && status == listData.status) {
                        if (dataList.size > requestPosition) {
                            dataList.removeAt(requestPosition)
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        // Only these fields are copied; the pictures, business labels, usercancel
                        // and the other row fields keep their list values.
                        listData.ordernumber = it.ordernumber
                        listData.status = it.status
                        listData.price = it.price
                        listData.id = it.id
                        listData.type = it.type
                        listData.user2id = it.user2id
                        listData.drawpackid = it.drawpackid
                        listData.space = it.space
                        listData.path = it.path
                        listData.packagename = it.packagename
                        listData.companyname = it.companyname
                        listData.drawingname = it.drawingname
                        listData.paytype = it.paytype
                        adapter.notifyItemChanged(requestPosition)
                    }
                }
            }
        } else if (resultCode == -2) {
            // A -2 result removes the launching row if its index is still inside the list; while
            // requestPosition is still -1, nothing is removed.
            if (requestPosition in dataList.indices) {
                dataList.removeAt(requestPosition)
                adapter.notifyDataSetChanged()
            }
        }
    }
}
