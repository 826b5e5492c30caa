/*
 * Shows the user's service orders as four tabbed pages in a ScrollPager and provides a contact
 * sheet that either opens a private chat or places a phone call. Calling goes through the
 * PermissionActivity base class. The sheet's onCall asks for CALL_PHONE, and the base class calls
 * successFun, which runs callPhone. The three communicate fields are read only when the sheet's
 * actions fire, so they must hold values by then.
 */
package com.lannovia.exhibition.personal.order

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.PermissionActivity
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.component.ScrollPager
import com.lannovia.exhibition.component.dialog.CommunicationSheet
import com.lannovia.exhibition.component.title.SimpleTitleBar

/**
 * @content My Order
 * @success FunSuccess: call phone
 */
class ServiceOrderActivity : PermissionActivity() {

    override val requestCode = 0
    override val requestMessage = R.string.request_permission_message_phone
    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)
    /**
     * Runs only after the base class reports the permission granted, so every call placed from the
     * sheet passes through the permission request first.
     */
    override val successFun: (List<String>) -> Unit = {
        callPhone()
    }

    /**
     * Nothing in this class assigns these. The chat action applies !! to the ID and name, so a
     * null there throws when chat is tapped.
     */
    var communicateID: String? = null
    var communicateName: String? = null
    var communicatePhone: String? = null

    /**
     * The sheet is built on first access and then reused for the life of the activity.
     */
    val communicateDialog by lazy {
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {
            override fun onCall() {
                requestPermission()
            }

            override fun onChat() {
                RongCloud.startPrivateChat(this@ServiceOrderActivity, communicateID!!, communicateName!!)
            }

        })
    }

    private fun callPhone() {
        // ACTION_CALL dials straight away instead of opening the dialer, which is why CALL_PHONE
        // is requested before this runs.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$communicatePhone"))
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_order)
        initView()
    }

    private fun initView() {
        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack(View.OnClickListener { onBackPressed() })
        // Titles and fragments are paired by index, so both lists must keep the same order and
        // length.
        val titleList = arrayListOf(
            R.string.order_status_all,
            R.string.order_status_not_pay,
            R.string.order_status_not_confirm,
            R.string.order_status_not_remark
        )
        val fragmentList = arrayListOf(
            ServiceOrderFragment.newInstance(ORDER_STATUS_ALL),
            ServiceOrderFragment.newInstance(ORDER_STATUS_NOT_PAY),
            ServiceOrderFragment.newInstance(ORDER_STATUS_NOT_CONFIRM),
            ServiceOrderFragment.newInstance(ORDER_STATUS_NOT_REMARK)
        )
        findViewById<ScrollPager>(R.id.serviceOrderPager).initPager(supportFragmentManager, titleList, fragmentList, ScrollPager.HEIGHT_MATCH_PARENT)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }
}
