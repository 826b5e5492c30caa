/*
 * Shows a paged, swipe-enabled list of service orders filtered by one status, and lets the user
 * contact an order's party or delete a completed order. newInstance stores the status in
 * arguments; the lazily built request copies it once, and getData rewrites only its page fields
 * before each fetch and passes results to the list base class. The inner adapter binds each order
 * row and routes button taps to clickCommunicated, which hands contact details to the hosting
 * ServiceOrderActivity's dialog, and clickDelete, which calls the delete service and drops the row
 * on success. SingleOperationSubscribe pairs clickDelete's loading indicator with its close and a
 * success toast.
 */
package com.lannovia.exhibition.personal.order

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.DateUtils
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * 服务订单
 */
class ServiceOrderFragment : SimpleListFragment<ServiceOrderData, ServiceOrderFragment.ServiceOrderAdapter>() {
    companion object {
        @JvmStatic
        fun newInstance(status: String): ServiceOrderFragment {
            // The status travels in arguments, which the framework restores when it recreates the
            // fragment through the public no-arg constructor.
            val fragment = ServiceOrderFragment()
            fragment.arguments = bundleOf(
                STATUS_KEY to status
            )
            return fragment
        }

        val TYPE_KEY = "type"
        val STATUS_KEY = "status"
    }

    override val isSwipeEnable = true
    override val emptyDescription = R.string.hint_empty_order_list

    /**
     * Read from arguments on every access, so the fragment must be built through newInstance for
     * STATUS_KEY to be present.
     */
    val status: String
        get() = arguments.getString(STATUS_KEY)

    /**
     * Built once on first use, so the status it carries is fixed for the fragment's life; every
     * page fetch reuses and mutates this same object.
     */
    private val getServiceOrderRequest: GetOrderListRequest by lazy {
        GetOrderListRequest().apply {
            status = this@ServiceOrderFragment.status
        }
    }

    override fun getData(pageNumber: Int, pageSize: Int) {
        // Paging values go as strings, e.g. page 2 with size 10 sends num "2" and pagesize "10",
        // overwriting the previous call's values on the shared request.
        getServiceOrderRequest.num = pageNumber.toString()
        getServiceOrderRequest.pagesize = pageSize.toString()

        addSubScribe(ServiceFactory.get(OrderService::class.java).getServiceOrder(getServiceOrderRequest), object : ResponseSubscriber<List<ServiceOrderData>>() {
            override fun requestSuccess(message: String, data: List<ServiceOrderData>) {
                onGetDataSuccess(data)
            }

            override fun requestComplete() {
                onComplete()
            }
        })
    }

    override fun initAdapter(): ServiceOrderAdapter = ServiceOrderAdapter()

    override fun initRecyclerManager(): RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    inner class ServiceOrderAdapter : RecyclerView.Adapter<ServiceOrderViewHolder>() {

        override fun onBindViewHolder(holder: ServiceOrderViewHolder, position: Int) {
            // The click listeners below capture this position and item, which stay accurate only
            // until the list is next rebound.
            val data = dataList[position]

            holder.orderNumberText.text = getString(R.string.order_number, data.ordernumber)

            holder.communicateText.onClick {
                clickCommunicated(data.userid!!,data.contactname!!,data.contacttel!!)
            }

            holder.deleteOrderText.onClick {
                clickDelete(position, data.id!!)
            }

            // Rows are recycled, so each status sets both buttons instead of relying on the layout
            // defaults.
            when {
                // Each branch sets the status label and whether contact and delete are offered;
                // delete appears only for already-remarked orders, contact for every status except
                // unpaid.
                data.status == ORDER_STATUS_NOT_PAY -> {
                    holder.statusText.text = getString(R.string.order_status_not_pay_text)
                    holder.communicateText.visibility = View.GONE
                    holder.deleteOrderText.visibility = View.GONE
                }
                data.status == ORDER_STATUS_NOT_CONFIRM -> {
                    holder.statusText.text = getString(R.string.order_status_not_confirm_text)
                    holder.communicateText.visibility = View.VISIBLE
                    holder.deleteOrderText.visibility = View.GONE
                }
                data.status == ORDER_STATUS_NOT_REMARK -> {
                    holder.statusText.text = getString(R.string.order_status_not_remark_text)
                    holder.communicateText.visibility = View.VISIBLE
                    holder.deleteOrderText.visibility = View.GONE
                }
                data.status == ORDER_STATUS_ALREADY_REMARK -> {
                    holder.statusText.text = getString(R.string.order_status_complete_text)
                    holder.communicateText.visibility = View.VISIBLE
                    holder.deleteOrderText.visibility = View.VISIBLE
                }
            }

            val startDate = DateUtils.convertDateFormat(data.orderstarttime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            val endDate = DateUtils.convertDateFormat(data.orderendtime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

            holder.exhibitionNameText.text = data.ordername ?: ""
            holder.exhibitionTimeText.text = data.orderstarttime
            holder.exhibitionAddressText.text = data.address ?: ""
            holder.exhibitionUserText.text = data.contactname ?: ""
            holder.exhibitionPhoneText.text = data.contacttel ?: ""
            holder.exhibitionGuaranteeText.text = data.price ?: ""
        }

        override fun getItemCount(): Int = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ServiceOrderViewHolder {

            // attachToRoot is false because RecyclerView adds the row itself; passing parent still
            // gives the row its layout parameters.
            val view = LayoutInflater.from(context).inflate(R.layout.item_service_order, parent, false)
            return ServiceOrderViewHolder(view)
        }
    }

    internal fun clickCommunicated(id: String, username: String, phone: String) {
        // The dialog opens only after the login check passes, and the host must be a
        // ServiceOrderActivity or the cast throws.
        needLogin(activity) {
            (activity as ServiceOrderActivity).apply {
                // The fields are assigned before the dialog is shown, so they already hold this
                // order's values when it appears.
                this.communicateID = id
                this.communicateName = username
                this.communicatePhone = phone
                communicateDialog.show()
            }
        }

    }

    internal fun clickDelete(position: Int, id: String) {
        // The loading indicator opened here is closed in SingleOperationSubscribe.requestComplete.
        showLoading()
        addSubScribe(ServiceFactory.get(OrderService::class.java).deleteServiceOrder(SingleOrderRequest(id)), SingleOperationSubscribe(R.string.cancel_success) {
            // Guards against a stale captured position, e.g. with three rows left a position of 3
            // is skipped instead of throwing; notifyDataSetChanged then rebinds every row so
            // listeners capture fresh positions.
            if (dataList.size > position) {
                dataList.removeAt(position)
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Reusable subscriber for one-off operations: on success it toasts the string resource
     * toastRes, then runs func.
     */
    inner class SingleOperationSubscribe(val toastRes: Int, val func: () -> Unit) : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(getString(toastRes))
            func()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }
}
