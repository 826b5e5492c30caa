/*
 * Collects a price for a supplier and passes it on, together with the supplier details, type and
 * category this screen was started with, to ConfirmSupplierOrderActivity. Callers must fill the
 * launching Intent through init, because initView reads all three extras back with the companion
 * getters and asserts that each is non-null. Entering and leaving use the paired horizontal open
 * and close transitions.
 */
package com.lannovia.exhibition.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.needCertificateIdentity
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.supplier.ConfirmSupplierOrderActivity
import com.lannovia.exhibition.supplier.SupplierDetailsData
import kotlinx.android.synthetic.main.activity_danbao.*
import org.jetbrains.anko.onClick

class DanBaoActivity : BaseActivity() {

    companion object {
        val DETAILS_KEY = "details"
        val TYPE_KEY = "type"
        val CATEGORY_KEY = "category"

        @JvmStatic
        fun init(intent: Intent, data: SupplierDetailsData, supplierType: String, supplierCategory: String) {
            intent.putExtra(DETAILS_KEY, data)
            intent.putExtra(TYPE_KEY, supplierType)
            intent.putExtra(CATEGORY_KEY, supplierCategory)
        }

        @JvmStatic
        fun getDetailsData(intent: Intent?): SupplierDetailsData? {
            // Returns null when the intent is null or the extra is absent.
            return intent?.getParcelableExtra(DETAILS_KEY)
        }

        @JvmStatic
        fun getType(intent: Intent?): String? {
            return intent?.getStringExtra(TYPE_KEY)
        }

        @JvmStatic
        fun getCategory(intent: Intent?): String? {
            return intent?.getStringExtra(CATEGORY_KEY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_danbao)
        initView()
    }

    private fun initView() {
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })
        openHorizontally(this@DanBaoActivity)

        communicateText.onClick {
            // The price check and the navigation run only inside the block passed to
            // needCertificateIdentity.
            needCertificateIdentity(this@DanBaoActivity) {
                val price = ev_danbao_price.text.toString().trim()
                // A blank or whitespace-only entry is empty after trim, so a toast is shown and
                // the next screen is not started.
                if (TextUtils.isEmpty(price)) {
                    MakeToast.create("请输入金额")
                } else {
                    val confirmOrderIntent = Intent(this@DanBaoActivity, ConfirmSupplierOrderActivity::class.java)
                    // Each !! throws if the matching extra was not set through init.
                    ConfirmSupplierOrderActivity.init(confirmOrderIntent, getDetailsData(intent)!!,
                            getType(intent)!!, getCategory(intent)!!, price)
                    startActivity(confirmOrderIntent)
                }
            }
        }
        // Runs during setup, so a missing details extra fails in onCreate before any click.
        val detailsData = getDetailsData(intent)!!
        tv_danbao_name.text = detailsData.zcompany
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Pairs with the openHorizontally call in initView.
        closeHorizontally(this)
    }
}
