/*
 * Shows a paged, swipe-refreshable list of drawing trades for one list type, which is passed in
 * the fragment arguments. getData fills one shared request with the page values and sends it.
 * GetDrawingTradeSubscribe hands the rows to the base list fragment. The adapter binds each row
 * and shows pay, confirm or delete buttons from the row's status and cancel flag, and each button
 * starts a request or an activity. Changes come back through ChangeStatusSubscribe, the delete
 * callbacks or onActivityResult, which then reload the list, remove a row or patch a row.
 */
package com.lannovia.exhibition.personal.drawing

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
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.drawing.DRAWING_TRADE_STATUS_NOT_CONFIRM
import com.lannovia.exhibition.drawing.DRAWING_TRADE_STATUS_NOT_PAY
import com.lannovia.exhibition.drawing.DRAWING_TYPE_MY_BUY
import com.lannovia.exhibition.drawing.DrawingIDRequest
import com.lannovia.exhibition.drawing.DrawingService
import com.lannovia.exhibition.drawing.DrawingTradeListData
import com.lannovia.exhibition.drawing.GetDrawingTradeListRequest
import com.lannovia.exhibition.pay.PayActivity
import com.lannovia.exhibition.personal.order.DrawingOrderDetailsActivity
import com.lannovia.exhibition.personal.order.ORDER_STATUS_NOT_CONFIRM
import com.lannovia.exhibition.personal.order.ORDER_TYPE_DRAWING
import com.lannovia.exhibition.personal.order.OrderService
import com.lannovia.exhibition.personal.order.SingleOrderRequest
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * 与设计相关的交易列表
 */
class DrawingTradeFragment :
    SimpleListFragment<DrawingTradeListData, DrawingTradeFragment.DrawingTradeAdapter>() {

    override val isSwipeEnable = true
    override val emptyDescription = R.string.hint_empty_list

    // 交易列表请求
    val drawingTradeRequest: GetDrawingTradeListRequest by lazy {
        // Built once, on first use, and then reused by every page load. The type is read from the
        // arguments at that moment, so a fragment made without newInstance throws on the !! here.
        GetDrawingTradeListRequest().apply { type = getType()!! }
    }
    /**
     * Returns null when the arguments hold no TYPE_KEY. The type also picks which service confirm
     * and delete call.
     */
    fun getType(): String? = arguments.getString(TYPE_KEY)

    /**
     * Stays -1 until a pay button is tapped. It records which row onActivityResult should update
     * once payment returns.
     */
    var requestPosition: Int = -1
    /**
     * The two request codes (0 for pay, 1 for details) tell onActivityResult which launched
     * activity is answering.
     */
    var REQUEST_CODE_PAY = 0
        private set
    val REQUEST_CODE_DETAILS = 1

    /**
     * Each call overwrites the page fields on the shared request, so only the latest page number
     * and size are sent.
     */
    override fun getData(pageNumber: Int, pageSize: Int) {
        drawingTradeRequest.num = pageNumber.toString()
        drawingTradeRequest.pagesize = pageSize.toString()
        addSubScribe(
            ServiceFactory.get(DrawingService::class.java).getDrawingTradeList(drawingTradeRequest)
            , GetDrawingTradeSubscribe()
        )
    }

    override fun initAdapter() = DrawingTradeAdapter()

    override fun initRecyclerManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    /**
     * Success passes the whole page to onGetDataSuccess, and completion calls onComplete whether
     * or not the request succeeded.
     */
    inner class GetDrawingTradeSubscribe : ResponseSubscriber<List<DrawingTradeListData>>() {

        override fun requestSuccess(message: String, data: List<DrawingTradeListData>) {
            onGetDataSuccess(data)
        }

        override fun requestComplete() {
            onComplete()
        }
    }

    inner class DrawingTradeAdapter : RecyclerView.Adapter<DrawingTradeViewHolder>() {

        override fun onBindViewHolder(holder: DrawingTradeViewHolder, position: Int) {
            val item = dataList[position]
            // Only the first row shows the top divider. Every other row hides it, so reused
            // holders do not keep a divider.
            holder.topDivider.visibility = if (position == 0) View.VISIBLE else View.GONE
            holder.orderNumberText.text = activity.getString(R.string.order_number, item.ordernumber)
            loadBitmap(holder.pictureImage, item.drawingpic)
            holder.nameText.text = item.ordername
            holder.areaText.text = item.space
            holder.orientationText.text = item.path
            holder.priceText.text = activity.getString(R.string.symbol_RMB, item.price)

            // 进入交易详情
            holder.containerView.onClick {
                // Sends the order id and the current list type. Returning with RESULT_OK under
                // REQUEST_CODE_DETAILS makes onActivityResult reload the whole list.
                val drawingDetailsIntent = Intent(context, DrawingOrderDetailsActivity::class.java)
                DrawingOrderDetailsActivity.initDrawingDetails(drawingDetailsIntent, item.id!!, getType()!!)
                startActivityForResult(drawingDetailsIntent, REQUEST_CODE_DETAILS)
                activity.openHorizontally()
            }

            // 点击支付
            holder.payOrderText.onClick {
                val payIntent = Intent(context, PayActivity::class.java)
                // Passes the order id with ORDER_TYPE_DRAWING, plus a separate "type" extra, to
                // the pay screen.
                PayActivity.init(payIntent,item.id!!,ORDER_TYPE_DRAWING)
                payIntent.putExtra("type", "drawing_type")
                startActivityForResult(payIntent, REQUEST_CODE_PAY)
                // Stores the bound row index so that the pay result can patch this row without
                // reloading the list.
                requestPosition = position
                openHorizontal()
                // 关闭当前界面
                activity.finish()
            }
            // 点击确认
            holder.confirmText.onClick {
                // The buyer list confirms through OrderService.confirmOrder, and any other type
                // confirms through designerConfirmDrawing. Both paths report to
                // ChangeStatusSubscribe, which shows a toast and reloads the list.
                if (getType() == DRAWING_TYPE_MY_BUY) {
                    showLoading()
                    addSubScribe(
                        ServiceFactory.get(OrderService::class.java)
                            .confirmOrder(SingleOrderRequest(item.id!!)), ChangeStatusSubscribe()
                    )
                } else {
                    showLoading()
                    addSubScribe(
                        ServiceFactory.get(DrawingService::class.java)
                            .designerConfirmDrawing(DrawingIDRequest(item.id!!)), ChangeStatusSubscribe()
                    )
                }

            }

            // 点击删除
            holder.deleteText.onClick {

                // Loading is shown before the branch because both callbacks close it in
                // requestComplete, whatever the result.
                showLoading()
                // The buyer deletes the order; every other type cancels it through
                // deleteServiceOrder instead.
                if (getType() == DRAWING_TYPE_MY_BUY) {
                    addSubScribe(
                        ServiceFactory.get(OrderService::class.java)
                            .deleteOrder(SingleOrderRequest(item.id!!)),
                        object : ResponseSubscriber<Any>() {

                            override fun requestSuccess(
                                message: String,
                                data: Any
                            ) {
                                // The position was captured when the row was bound, so removal
                                // only happens while it is still in range. For example, with 3
                                // rows left, position 3 is skipped. notifyDataSetChanged then
                                // rebinds every row, so the later rows get listeners with their
                                // new positions.
                                if (dataList.size > position) {
                                    dataList.removeAt(position)
                                    notifyDataSetChanged()
                                }
                            }

                            override fun requestComplete() {
                                closeLoading()
                            }
                        }
                    )
                } else {
                    addSubScribe(
                        ServiceFactory.get(OrderService::class.java)
                            .deleteServiceOrder(SingleOrderRequest(item.id!!)),
                        object : ResponseSubscriber<Any>() {

                            override fun requestSuccess(message: String, data: Any) {
                                // Same bounds check and full rebind as the buyer branch.
                                if (dataList.size > position) {
                                    dataList.removeAt(position)
                                    notifyDataSetChanged()
                                }
                            }

                            override fun requestComplete() {
                                closeLoading()
                            }
                        }
                    )
                }
            }

            // 订单状态
            when (item.status) {
                // Each branch sets all three buttons, so reused holders never keep an earlier
                // row's buttons. For example, an unpaid trade shows only the pay button on the
                // buyer list and no button on other lists. A not-confirmed trade shows only
                // confirm, and any other status shows only delete.
                DRAWING_TRADE_STATUS_NOT_PAY -> {
                    // The pay button appears only on the buyer's list.
                    if (getType() == DRAWING_TYPE_MY_BUY) {
                        holder.payOrderText.visibility = View.VISIBLE
                    } else {
                        holder.payOrderText.visibility = View.GONE
                    }
                    holder.confirmText.visibility = View.GONE
                    holder.deleteText.visibility = View.GONE
                    holder.statusText.text = activity.getString(R.string.order_status_not_pay_text)
                }
                DRAWING_TRADE_STATUS_NOT_CONFIRM -> {
                    holder.payOrderText.visibility = View.GONE
                    holder.confirmText.visibility = View.VISIBLE
                    holder.deleteText.visibility = View.GONE
                    holder.statusText.text =
                        activity.getString(R.string.order_status_not_confirm_text)
                }
                else -> {
                    holder.payOrderText.visibility = View.GONE
                    holder.confirmText.visibility = View.GONE
                    holder.deleteText.visibility = View.VISIBLE
                    holder.statusText.text = activity.getString(R.string.order_status_complete_text)
                }
            }

            // 是否支持点击
            if (item.usercancel == Constants.VALUE_TRUE) {
                // Runs after the status block on purpose, so a row whose usercancel equals
                // Constants.VALUE_TRUE hides every button and shows the disabled text whatever its
                // status.
                holder.payOrderText.visibility = View.GONE
                holder.confirmText.visibility = View.GONE
                holder.deleteText.visibility = View.GONE
                holder.statusText.text = getString(R.string.order_status_disable)
            }
        }

        /**
         * Inflates against the parent without attaching it, so the row gets the parent's layout
         * params.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawingTradeViewHolder {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.fragment_drawing_trade, parent, false)
            return DrawingTradeViewHolder(view)
        }

        /**
         * The row count always matches dataList, which the delete callbacks and onActivityResult
         * change in place.
         */
        override fun getItemCount() = dataList.size

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A pay result counts only when isSuccess is true and a pay type is present. Any other
        // result leaves the list as it was.
        if (requestCode == REQUEST_CODE_PAY) {
            if (PayActivity.isSuccess(data) == true) {
                if (PayActivity.getPayType(data) != null) {
                    // Patches the stored row in place to ORDER_STATUS_NOT_CONFIRM and rebinds only
                    // that row, so no new page request is made.
                    dataList[requestPosition].status = ORDER_STATUS_NOT_CONFIRM
                    adapter.notifyItemChanged(requestPosition)
                }
            }
        } else if (requestCode == REQUEST_CODE_DETAILS) {
            if (resultCode == Activity.RESULT_OK) {
                // Any other result code from details leaves the list untouched.
                refreshData()
            }
        }

    }

    /**
     * Shared by both confirm paths. The full reload picks up the new status, and requestComplete
     * hides the loading shown before the request.
     */
    inner class ChangeStatusSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.toast_change_success)
            refreshData()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    companion object {
        val TYPE_KEY = "type"

        @JvmStatic
        fun newInstance(type: String) = DrawingTradeFragment().apply {
            arguments = bundleOf(TYPE_KEY to type)
        }
    }

}
