/*
 * Receives payment result messages and reads the resultStatus entry from each message's map. For
 * each handled status it shows a toast, and for some statuses it also opens the order list through
 * goMyOrder, which starts that screen and closes the paying one. The paying screen is held weakly,
 * so this handler does not keep it alive.
 */
package com.lannovia.exhibition.pay

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.personal.order.MyOrderActivity
import com.lannovia.exhibition.personal.order.PAY_TYPE_ALIPAY
import java.lang.ref.WeakReference

/**
 * @describe 支付宝支付监听
 */
class AlipayHandler(val activity: WeakReference<PayActivity>) : Handler() {
    override fun handleMessage(msg: Message) {
        // Senders must put a Map<String, String> in obj; any other type makes this cast throw.
        val resultInfo = msg.obj as Map<String, String>
        val resultStatus = resultInfo["resultStatus"]
        // A status not listed here, or a missing key, matches no branch, so nothing is shown.
        when (resultStatus) {
            "4000" -> {
                //跳转我的订单
                goMyOrder()
                MakeToast.create("支付失败")
            }
        //用户取消操作
            "6001" -> {
                //跳转我的订单
                goMyOrder()
                MakeToast.create("用户中途取消")
            }
            "6002" -> {
                MakeToast.create("网络连接出错")
            }
            "6004" -> {
                MakeToast.create("请查询商户订单列表中订单的支付状态, 6004")
            }
            "8000" -> {
                MakeToast.create("请查询商户订单列表中订单的支付状态, 8000")
            }
            "9000" -> {
                //支付成功
                MakeToast.create("订单支付成功")
                //刷新/跳转
                activity.get()?.apply {
                    //设置刷新，回馈状态
                    val data = Intent()
                    PayActivity.setPayStatus(data, true, PAY_TYPE_ALIPAY)
                    // The result is set before onBackPressed so the payment status goes back with
                    // the closing screen.
                    setResult(Activity.RESULT_OK, data)
                    //回退至下一层
                    onBackPressed()
                    //跳转至我的订单
                    goMyOrder()
                }
            }
        }
    }

    /**
     * 跳转至我的订单
     */
    fun goMyOrder() {
        val payIntent = Intent(this.activity.get(), MyOrderActivity::class.java)
        activity.get()!!.startActivity(payIntent)
        activity.get()!!.finish()
    }
}
