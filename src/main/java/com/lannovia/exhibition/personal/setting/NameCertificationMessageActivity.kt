/*
 * Shows a name and ID number handed in by the launching Intent. Callers fill that Intent with
 * init, which writes both extras. initView reads them back with getName and getCard, so a missing
 * extra leaves null for that card. Back navigation, from the title bar or the system, passes
 * through onBackPressed.
 */
package com.lannovia.exhibition.personal.setting

import android.content.Intent
import android.os.Bundle
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import kotlinx.android.synthetic.main.activity_name_certification_message.*

class NameCertificationMessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_certification_message)
        initView()
    }

    private fun initView() {
        titleBar.setOnActivityBack { onBackPressed() }
        realNameCard.content = getName(intent)
        idCardNumberCard.content = getCard(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    companion object {

        /**
         * Has the same value as NameCertificationActivity.NAME_KEY.
         */
        val NAME_KEY = "name"
        val CARD_KEY = "idCard"

        @JvmStatic
        fun init(intent: Intent, name: String, idCard: String) {
            intent.putExtra(NAME_KEY, name)
            intent.putExtra(CARD_KEY, idCard)
        }

        @JvmStatic
        fun getName(intent: Intent?): String? {
            return intent?.getStringExtra(NAME_KEY)
        }

        @JvmStatic
        fun getCard(intent: Intent?): String? {
            return intent?.getStringExtra(CARD_KEY)
        }
    }
}
