/*
 * Tests the wallet for the buyer account signed in before each test. This covers binding a card,
 * the balance, withdrawing, trade records and the bank-card screen. bindCard drives
 * BindBankCardActivity from start to finish: it picks the bank wheel's current choice, requests a
 * code of type "4", reads it back from the server and confirms. wallet builds MyWalletActivity and
 * waits until its balance text has been filled. Amounts are checked both on screen, with two
 * decimals, and through server.balance.
 */
package com.lannovia.exhibition.personal.wallet

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.personal.TradeRecordDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MyWalletActivityTest : AppTest() {

    @Before
    fun signIn() {
        server.reset()
        signIn("13800000001")
    }

    private fun bindCard() {
        val bind = Robolectric.buildActivity(BindBankCardActivity::class.java).setup().get()
        // Both the prefilled real name and the bank list must arrive before the wheel is opened.
        // Otherwise the wheel would have no banks to pick.
        waitFor { bind.findViewById<TextCard>(R.id.realNameCard).content == "张三" && bind.bankNameList.isNotEmpty() }
        bind.findViewById<TextCard>(R.id.bankNameCard).performClick()
        // Finishing the wheel without scrolling keeps its current selection. The bank name
        // asserted later relies on that selection.
        bind.bankWheel.findViewById<TextView>(R.id.finish).performClick()
        bind.findViewById<TextCard>(R.id.bankNumberCard).setContent("6222021001012345678")
        bind.findViewById<TextCard>(R.id.accountBankCard).setContent("上海分行")
        bind.findViewById<TextView>(R.id.getVerifyCodeText).performClick()
        waitFor { server.lastCode("13800000001", "4") != null }
        bind.findViewById<EditText>(R.id.verifyCodeEdit).setText(server.lastCode("13800000001", "4"))
        bind.findViewById<TextView>(R.id.confirmBindButton).performClick()
        waitFor { bind.isFinishing }
    }

    private fun wallet() = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get().also { w ->
        waitFor { w.findViewById<TextView>(R.id.balanceText).text.isNotEmpty() }
    }

    @Test
    fun bindCardWithdrawAndReadTheRecord() {
        bindCard()
        // The server keeps the bound card as a nested map under bank.
        assertEquals("中国工商银行", (server.user("13800000001")!!["bank"] as Map<*, *>)["bankname"])

        val wallet = wallet()
        assertEquals("500.00", wallet.findViewById<TextView>(R.id.balanceText).text.toString())
        wallet.findViewById<TextView>(R.id.withdrawText).performClick()
        // The withdraw screen is started asynchronously after the click, so the test waits with
        // peek before consuming the intent.
        waitFor { shadowOf(wallet).peekNextStartedActivity() != null }
        val started = shadowOf(wallet).nextStartedActivity
        // The withdraw screen gets the balance as its maximum, here 500.0.
        assertEquals(500.0, WithdrawActivity.getMaxAmount(started)!!, 0.0)

        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java, started).setup().get()
        waitFor { withdraw.findViewById<TextView>(R.id.tailNumberText).text == "5678" }
        withdraw.findViewById<EditText>(R.id.amountEdit).setText("120.5")
        withdraw.findViewById<TextView>(R.id.confirmCommitText).performClick()
        waitFor { withdraw.isFinishing }
        // Withdrawing 120.5 from 500.00 leaves 379.50 on the server.
        assertEquals("379.50", server.balance("13800000001"))

        // A fresh wallet is built so the records load after the withdrawal. The RECORD_ALL tab is
        // picked among the TradeRecordFragment tabs.
        val records = wallet().supportFragmentManager.fragments.filterIsInstance<TradeRecordFragment>().first { it.getType() == RECORD_ALL }
        waitFor { records.dataList.size == 1 }
        rowsOf(records.view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).recyclerView)[0].performClick()
        val details = Robolectric.buildActivity(TradeRecordDetailsActivity::class.java,
            shadowOf(records.activity).nextStartedActivity).setup().get()
        // The record details show the withdrawn 120.5 with two decimals, as 120.50.
        waitFor { details.findViewById<TextView>(R.id.amountText).text == "120.50" }
    }

    @Test
    fun withdrawalAboveTheBalanceIsRefused() {
        bindCard()
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java,
            Intent().also { WithdrawActivity.setMaxAmount(it, 500.0) }).setup().get()
        withdraw.findViewById<EditText>(R.id.amountEdit).setText("600")
        // With 600 above the 500.0 maximum, the confirm button is not clickable. performClick
        // still runs its listener, and that listener shows the refusal toast.
        assertFalse(withdraw.findViewById<TextView>(R.id.confirmCommitText).isClickable)
        withdraw.findViewById<TextView>(R.id.confirmCommitText).performClick()
        waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "提现金额不能大于余额" }
        // The refused withdrawal leaves the balance at 500.00.
        assertEquals("500.00", server.balance("13800000001"))
    }

    @Test
    fun withoutACardWithdrawAsksToBindOne() {
        val wallet = wallet()
        wallet.findViewById<TextView>(R.id.withdrawText).performClick()
        // With no card bound, withdrawing shows an alert and starts no activity.
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertNull(shadowOf(wallet).nextStartedActivity)

        val card = Robolectric.buildActivity(MyBankCardActivity::class.java).setup().get()
        waitFor { card.findViewById<android.view.View>(R.id.notBindYetRelative).visibility == android.view.View.VISIBLE }
    }

    @Test
    fun turnedWalletKeepsItsRecordTabs() {
        val controller = Robolectric.buildActivity(MyWalletActivity::class.java).setup()
        // recreate rebuilds the wallet. A manual refresh afterwards must still end with exactly
        // three TradeRecordFragment tabs.
        controller.recreate()
        val swipe = controller.get().findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.rootSwipe)
        waitFor { !swipe.isRefreshing }
        // Setting isRefreshing by hand acts like a pull, so the wait below observes onRefresh
        // clearing it.
        swipe.isRefreshing = true
        controller.get().onRefresh()
        waitFor { !swipe.isRefreshing }
        assertEquals(3, controller.get().supportFragmentManager.fragments.filterIsInstance<TradeRecordFragment>().size)
    }

    @Test
    fun cardBoundWhileTheCardScreenWaitsIsShownOnReturn() {
        val controller = Robolectric.buildActivity(MyBankCardActivity::class.java).setup()
        val card = controller.get()
        waitFor { card.findViewById<android.view.View>(R.id.notBindYetRelative).visibility == android.view.View.VISIBLE }
        bindCard()
        // The card is bound while this screen sits in the background. The pause and resume make it
        // reload and show the card.
        controller.pause().resume()
        waitFor { card.findViewById<TextView>(R.id.bankNameText).text == "中国工商银行" }
        assertEquals(android.view.View.GONE, card.findViewById<android.view.View>(R.id.notBindYetRelative).visibility)
        assertEquals(android.view.View.VISIBLE, card.findViewById<android.view.View>(R.id.bankMessageCard).visibility)
        // With a card bound, the menu offers rebinding and the not-bound layout is hidden.
        assertEquals(card.getString(R.string.rebind), card.findViewById<TextView>(R.id.menuText).text.toString())
    }

    @Test
    fun myBankCardShowsTheBoundCard() {
        bindCard()
        val card = Robolectric.buildActivity(MyBankCardActivity::class.java).setup().get()
        waitFor { card.findViewById<TextView>(R.id.bankNameText).text == "中国工商银行" }
        assertEquals("5678", card.findViewById<TextView>(R.id.tailNumberText).text.toString())
    }
}
