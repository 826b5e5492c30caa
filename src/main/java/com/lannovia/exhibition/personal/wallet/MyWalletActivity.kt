/*
 * Wallet screen showing the balance and three paged trade-record lists (all, income, outcome),
 * with pull-to-refresh and a withdraw button. A refresh resets refreshCount to 3, reloads the
 * balance and calls refreshData on each list. Each onRecordRefreshComplete lowers the count, and
 * the spinner stops at zero. Withdraw first checks for a bound card, then opens WithdrawActivity
 * with the cached balance as the limit. A successful withdraw result triggers the same full
 * refresh.
 */
package com.lannovia.exhibition.personal.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.ScrollPager
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.tencent.mm.opensdk.utils.Log
import kotlinx.android.synthetic.main.activity_my_wallet.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

/**
 * onRecordRefreshComplete is the counter a refresh waits on, and it expects one call per record
 * list.
 */
class MyWalletActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    RecordRefreshContainer {

    //提现请求码
    val REQUEST_CODE_WITHDRAW = 0

    /**
     * The order must match titleList below: all, income, outcome. A recreated screen gets back the
     * record tabs the pager added before, and keeps those, so a refresh reaches the shown lists.
     */
    val fragmentList by lazy {
        val restored = supportFragmentManager.fragments.filterIsInstance<TradeRecordFragment>()
        // A type with no restored fragment gets a new one, so the list always holds three entries
        // in the fixed order.
        arrayListOf(
            restored.find { it.getType() == RECORD_ALL } ?: TradeRecordFragment.newInstance(RECORD_ALL),
            restored.find { it.getType() == RECORD_INCOME } ?: TradeRecordFragment.newInstance(RECORD_INCOME),
            restored.find { it.getType() == RECORD_OUTCOME } ?: TradeRecordFragment.newInstance(RECORD_OUTCOME)
        )
    }

    /**
     * Text of the last successful getBalance. It stays null until one succeeds, and
     * initBankMessage reads it as the withdraw limit.
     */
    var balance: String? = null

    //交易、入账、出账三个Fragment刷新计时器
    var refreshCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        initView()
        // refreshCount already starts at 3, so this spinner goes off after three
        // onRecordRefreshComplete calls; the balance load does not count toward it.
        rootSwipe.isRefreshing = true
        loadBalance()
        initCtrl()
    }

    private fun loadBalance() {
        addSubScribe(ServiceFactory.get(WalletService::class.java).getBalance(BaseRequest()), object :
            ResponseSubscriber<Balance>() {
            override fun requestSuccess(message: String, data: Balance) {
                balanceText.setText(data.price)
                balance = data.price
            }

            override fun requestComplete() {
                closeLoading()
            }
        })
    }

    private fun initView() {
        titleBar2.setMenuImage(R.mipmap.bank_card_primary, dip(16), dip(24.5f))
            .setOnMenuClick(View.OnClickListener {
                //银行卡管理
                var bankCardIntent = Intent(this, MyBankCardActivity::class.java)
                startActivity(bankCardIntent)
                openHorizontally()
            })
            .setOnActivityBack(View.OnClickListener {
                onBackPressed()
            })

        rootSwipe.setColorSchemeResources(R.color.colorPrimary)
        rootSwipe.setOnRefreshListener(this)

        val titleList =
            arrayListOf(R.string.all_trade_record, R.string.income_record, R.string.outcome_record)
        scrollPager.initPager(
            supportFragmentManager,
            titleList,
            fragmentList,
            ScrollPager.HEIGHT_MATCH_PARENT
        )

        // Pull-to-refresh works only while the app bar is fully expanded (offset 0). For example,
        // an offset of -40 after scrolling up disables it, so the gesture does not compete with
        // collapsing.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            rootSwipe.isEnabled = verticalOffset >= 0
        })
    }

    private fun initCtrl() {
        withdrawText.onClick {
            initBankMessage() //判断用户是否绑定银行卡
        }
    }

    override fun onRecordRefreshComplete() {
        // Only the call that brings the count to exactly 0 clears the spinner; for example 3, 2,
        // 1, then 0 stops it.
        refreshCount--
        if (refreshCount == 0) {
            if (rootSwipe.isRefreshing) rootSwipe.isRefreshing = false
        }
    }

    /**
     * The count is reset before the lists refresh, so their completions are counted against this
     * round.
     */
    override fun onRefresh() {
        refreshCount = 3
        loadBalance()
        fragmentList.forEach { fragment ->
            fragment.refreshData()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed withdraw, or any other request code, leaves the balance and
        // records as they are.
        if (requestCode == REQUEST_CODE_WITHDRAW && resultCode == Activity.RESULT_OK) {
            //刷新余额和交易记录
            onRefresh()
        }
    }

    /**
     * Shows loading and asks the service on every tap whether a card is bound, instead of
     * remembering an earlier answer.
     */
    fun initBankMessage() {
        showLoading()
        addSubScribe(ServiceFactory.get(WalletService::class.java).getBindBankMessage(BaseRequest()), object :
            ResponseSubscriber<BindBankMessage>() {
            // A bound card opens WithdrawActivity.
            override fun requestSuccess(message: String, data: BindBankMessage) {
                // Needs the balance loaded first: until getBalance has succeeded there is no limit
                // to hand on, so the tap does nothing. The text is parsed, e.g. "12.50" gives a
                // limit of 12.5.
                val maxAmount = balance?.toDouble() ?: return
                var withdrawIntent = Intent(this@MyWalletActivity, WithdrawActivity::class.java)
                // Hands the parsed balance to WithdrawActivity as the most the user may withdraw.
                WithdrawActivity.setMaxAmount(withdrawIntent, maxAmount)
                // The request code lets onActivityResult recognise the return from this screen and
                // refresh.
                startActivityForResult(withdrawIntent, REQUEST_CODE_WITHDRAW)
                openHorizontally()
            }

            override fun requestComplete() {
                closeLoading()
            }

            // The exact not-bound message shows the bind dialog; any other failure is toasted.
            override fun requestFail(responseMessage: String) {
                Log.d("TAG", "银行卡:" + responseMessage)
                if (responseMessage == "还未绑定银行卡") {
                    LimitDialog.showBankDialogWhenLimit(this@MyWalletActivity)
                } else {
                    super.requestFail(responseMessage)
                }
            }
        })
    }
}
