package com.lannovia.exhibition.personal.order

import android.view.View
import com.lannovia.exhibition.app.needLogin

/**
 * desc   : 登录后按订单类型设置联系人并显示联系方式面板
 */
internal class InitOrderSecondClickListener(private val activity: OrderDetailsActivity) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        needLogin(activity) {
            // Package orders use kefuid and kefuphone, others user2id and fphone. orderDetails and
            // the chosen ID must be non-null or this throws.
            if (OrderDetailsActivity.getOrderType(activity.intent) == ORDER_TYPE_PACKAGE) {
                activity.communicateID = activity.orderDetails!!.kefuid!!
                activity.communicatePhone = activity.orderDetails!!.kefuphone
            } else {
                activity.communicateID = activity.orderDetails!!.user2id!!
                activity.communicatePhone = activity.orderDetails!!.fphone
            }
            activity.communicateName = activity.orderDetails!!.fname
            // The name comes from fname for both order types, so a null fname later breaks chat.
            activity.communicateDialog.show()
        }
    }

}
