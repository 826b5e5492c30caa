/*
 * Shows the details of one wallet trade record. onCreate sets up the title bar and immediately
 * requests the record for the order id carried by the launching intent. On success it fills in the
 * amount, a processing or complete status and two lists of label/value pairs. On failure it leaves
 * the screen. Callers must store the id with setOrderID before starting the activity, because
 * getOrderID reads it back under the same key.
 */
package com.lannovia.exhibition.personal

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.DisplayTextView
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.personal.wallet.GetTradeInfoRequest
import com.lannovia.exhibition.personal.wallet.RECORD_STATUS_PROCESS
import com.lannovia.exhibition.personal.wallet.TradeInfo
import com.lannovia.exhibition.personal.wallet.WalletService

//交易记录详情
class TradeRecordDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade_record_details)
        initView()
        getOrderDetails()
    }

    private fun initView() {
        findViewById<SimpleTitleBar>(R.id.titleBar)
                .setTitle(R.string.bill_details)
                .setOnActivityBack(View.OnClickListener {
                    onBackPressed()
                })
    }

    /**
     * The order id comes from the launching intent via setOrderID. A missing extra makes orderID!!
     * throw before any request is sent.
     */
    private fun getOrderDetails() {
        showLoading()
        val service = ServiceFactory.get(WalletService::class.java)
        val orderID = getOrderID(intent)
        addSubScribe(service.getTradeInfo(GetTradeInfoRequest(orderID!!)),
                object : ResponseSubscriber<TradeInfo>() {
                    override fun requestSuccess(message: String, data: TradeInfo) {
                        findViewById<RegularText>(R.id.amountText).text = data.zprice
                        // Only RECORD_STATUS_PROCESS counts as processing, and every other status
                        // value displays as complete.
                        findViewById<RegularText>(R.id.statusText).text = if (data.zstatus == RECORD_STATUS_PROCESS) {
                            getString(R.string.record_on_process)
                        } else {
                            getString(R.string.record_on_complete)
                        }
                        val directionMessageList = ArrayList<Pair<String, String>>()
                        // Each !! throws a NullPointerException inside the success handler if the
                        // server leaves that field null, so a partial record stops the remaining
                        // views from being filled.
                        directionMessageList.add(Pair("转账说明", data.zcont!!))
                        directionMessageList.add(Pair("提现账户", data.zbankcode!!))
                        // The pairs are passed together with Gravity.END.
                        findViewById<DisplayTextView>(R.id.directionMessage).setData(directionMessageList, Gravity.END)
                        // The second group holds the creation time and order number and is built
                        // the same way as the first.
                        val createMessageList = ArrayList<Pair<String, String>>()
                        createMessageList.add(Pair("创建时间", data.zcreated!!))
                        createMessageList.add(Pair("订单号", data.zordernumber!!))
                        findViewById<DisplayTextView>(R.id.createMessage).setData(createMessageList, Gravity.END)
                    }

                    // Base failure handling runs first, and then the screen closes because there
                    // is no record to show.
                    override fun requestFail(responseMessage: String) {
                        super.requestFail(responseMessage)
                        onBackPressed()
                    }

                    override fun requestComplete() {
                        // Placed in requestComplete so that the loading shown in getOrderDetails
                        // is closed after both success and failure.
                        closeLoading()
                    }
                })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    companion object {
        /**
         * The key can be changed only inside the companion, so setOrderID and getOrderID use the
         * same key.
         */
        var ORDER_ID_KEY = "orderID"
            private set

        @JvmStatic
        fun setOrderID(intent: Intent, id: String) {
            intent.putExtra(ORDER_ID_KEY, id)
        }

        @JvmStatic
        fun getOrderID(intent: Intent?): String? {
            return intent?.getStringExtra(ORDER_ID_KEY)
        }
    }
}
