/*
 * After a login check, picks the contact for this order from its details and shows the activity's
 * contact sheet, which later reads these fields.
 */
package com.lannovia.exhibition.personal.order

import android.view.View
import com.lannovia.exhibition.app.needLogin

/**
 * desc   : 登录后按订单类型设置联系人并显示联系方式面板
 */
internal class OrderContactClickListener(private val activity: OrderDetailsActivity) : (View?) -> Unit {

    override fun invoke(view: View?) {
        needLogin(activity) {
            // Package orders take kefuid and kefuphone, other orders take user2id and fphone, and
            // the name is fname either way.
            if (OrderDetailsActivity.getOrderType(activity.intent) == ORDER_TYPE_PACKAGE) {
                activity.communicateID = activity.orderDetails!!.kefuid!!
                activity.communicatePhone = activity.orderDetails!!.kefuphone
            } else {
                activity.communicateID = activity.orderDetails!!.user2id!!
                activity.communicatePhone = activity.orderDetails!!.fphone
            }
            activity.communicateName = activity.orderDetails!!.fname
            activity.communicateDialog.show()
        }
    }
}
