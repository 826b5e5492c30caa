/*
 * Opens the activity's shared remark dialog and, on confirm, submits the chosen level and text as
 * a remark for the given order, then refreshes the screen on success.
 */
package com.lannovia.exhibition.personal.order

import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast

/**
 * desc   : 点击评价订单
 */
internal class RemarkClickListener(private val details: OrderDetails,
                                   private val activity: OrderDetailsActivity) : (View?) -> Unit {

    override fun invoke(view: View?) {
        // Set before the dialog is shown, so a confirm posts a remark for this listener's order,
        // and details.id must be non-null.
        activity.remarkDialog.setOnConfirmClickListener { level, remark ->
            activity.remarkDialog.dismiss()
            activity.showLoading()
            activity.addSubScribe(ServiceFactory.get(OrderService::class.java)
                    .remarkOrder(RemarkOrderRequest(details.id!!, level.toString(), remark)),
                    object : ResponseSubscriber<Any>() {
                        override fun requestSuccess(message: String, data: Any) {
                            MakeToast.create(R.string.toast_remark_success)
                            // Reloads the activity so the order shows the new remark.
                            activity.onRefresh()
                        }

                        override fun requestComplete() {
                            activity.closeLoading()
                        }
                    })
        }
        activity.remarkDialog.show()
    }
}
