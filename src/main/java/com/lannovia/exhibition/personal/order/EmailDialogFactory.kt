/*
 * Each call creates an email input dialog whose confirm action requests an export of this order's
 * details to the entered address.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.dialog.InputEmailDialog

/**
 * desc   : 工厂方法创建Email输入对话框
 */
internal class EmailDialogFactory(private val activity: OrderDetailsActivity) : () -> InputEmailDialog {

    override fun invoke(): InputEmailDialog {
        val dialog = InputEmailDialog(activity)
        return dialog.setOnConfirmClickListener { email: String ->
            activity.showLoading()
            activity.addSubScribe(ServiceFactory.get(OrderService::class.java).exportOrderDetails(
                    ExportOrderRequest(OrderDetailsActivity.getOrderID(activity.intent)!!, email)),
                    object : ResponseSubscriber<Any>() {
                        override fun requestSuccess(message: String, data: Any) {
                            // Only the success path shows the activity's export-success dialog;
                            // closing loading and the input dialog is left to requestComplete.
                            activity.exportSuccessDialog.show()
                        }

                        override fun requestComplete() {
                            activity.closeLoading()
                            dialog.dismiss()
                        }
                    })
        }
    }

}
