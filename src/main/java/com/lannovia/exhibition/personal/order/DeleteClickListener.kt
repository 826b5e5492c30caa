/*
 * On click, asks for confirmation and, if confirmed, sends a delete request for the current order,
 * with loading shown until the activity's delete subscriber handles the result.
 */
package com.lannovia.exhibition.personal.order

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory

/**
 * desc   : 点击删除订单按钮
 */
internal class DeleteClickListener(private val activity: OrderDetailsActivity) : (View?) -> Unit {

    override fun invoke(view: View?) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, CancelDeleteListener)
                .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Closed before loading starts, so the confirm dialog does not sit over
                        // the loading view.
                        dialog.dismiss()
                        activity.showLoading()
                        activity.addSubScribe(ServiceFactory.get(OrderService::class.java)
                                .deleteOrder(activity.singleOrderRequest),
                                activity.DeleteOperationSubscribe())
                    }
                }).create().show()
    }
}
