/*
 * Shows the user's bound bank card and lets them bind or rebind one from the title-bar menu. Each
 * onResume calls initBankMessage, which asks the wallet service for the bound card. On success it
 * fills in the bank name and tail number, shows the card panel and sets the menu to rebind. On
 * failure it shows the not-bound panel and sets the menu to bind. The menu opens
 * BindBankCardActivity only for real-name-certified users, and coming back from it resumes this
 * screen, so the card data is reloaded.
 */
package com.lannovia.exhibition.personal.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.model.database.UserModel
import com.tencent.mm.opensdk.utils.Log
import kotlinx.android.synthetic.main.activity_my_bank_card.*

class MyBankCardActivity : BaseActivity() {

    // Passed to every setMenuText call, so switching between rebind and bind keeps the same size.
    val MENU_TEXT_SIZE_SP = 15f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bank_card)
        initView()
    }

    private fun initView() {
        titleBar
            .setMenuText(R.string.rebind, MENU_TEXT_SIZE_SP)
            .setMenuTextColor(R.color.textDark)
            .setOnMenuClick(View.OnClickListener {
                // Without real-name certification the user gets the limit dialog instead of the
                // bind screen.
                if (UserModel.isRealNameCertification()) {
                    val bindCardIntent = Intent(this, BindBankCardActivity::class.java)
                    startActivity(bindCardIntent)
                    openHorizontally()
                } else LimitDialog.showRealNameHintDialogWhenLimit(this)
            })
            .setOnActivityBack(View.OnClickListener {
                onBackPressed()
            })
    }

    private fun initBankMessage() {
        showLoading()
        addSubScribe(ServiceFactory.get(WalletService::class.java).getBindBankMessage(BaseRequest()), object :
            ResponseSubscriber<BindBankMessage>() {
            override fun requestSuccess(message: String, data: BindBankMessage) {
                bankNameText.setText(data.zname)
                tailNumberText.setText(data.zcode)
                // Undoes an earlier not-bound state, e.g. after a card was bound meanwhile.
                titleBar.setMenuText(R.string.rebind, MENU_TEXT_SIZE_SP)
                notBindYetRelative.visibility = View.GONE
                bankMessageCard.visibility = View.VISIBLE
            }

            override fun requestComplete() {
                closeLoading()
            }

            // Every failure, whatever its message, switches the screen to the not-bound layout and
            // the bind label.
            override fun requestFail(responseMessage: String) {
                super.requestFail(responseMessage)
                Log.d("TAG", "银行卡:" + responseMessage)
                titleBar.setMenuText(R.string.bind, MENU_TEXT_SIZE_SP)
                notBindYetRelative.visibility = View.VISIBLE
                bankMessageCard.visibility = View.GONE
            }
        })
    }

    // The title-bar back arrow also routes here, so both ways out use the horizontal close
    // transition.
    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    // Runs after onCreate and again on every return, including from BindBankCardActivity, so a
    // newly bound card appears without a manual refresh.
    override fun onResume() {
        super.onResume()
        Log.i("===", "===onResume===")
        initBankMessage()
    }
}
