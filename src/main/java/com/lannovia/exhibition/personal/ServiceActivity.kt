/*
 * Customer service screen. On creation it fetches the service ID and phone, shows the phone and
 * stores both for two actions. Calling goes through a confirm dialog and then requestPermission,
 * and callPhone is wired as successFun for the CALL_PHONE permission. Online chat opens a private
 * chat with the fetched ID. Loading is shown before the request and closed in requestComplete.
 */
package com.lannovia.exhibition.personal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.PermissionActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.title.SimpleTitleBar

import org.jetbrains.anko.onClick

/**
 * 客服中心
 */
class ServiceActivity : PermissionActivity() {

    /**
     * Both stay null until getServiceMessage succeeds. Until then, or after a failed request, the
     * chat button does nothing.
     */
    var communicateID: String? = null
    /**
     * callPhone reads this and skips the call while it is null or empty.
     */
    var communicatePhone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        initView()
        showLoading()
        // Sends a default BaseRequest, and addSubScribe takes the subscriber that handles the
        // reply.
        addSubScribe(ServiceFactory.get(PersonalService::class.java).getServiceMessage(BaseRequest()),
                object : ResponseSubscriber<ServiceMessage>() {
                    override fun requestSuccess(message: String, data: ServiceMessage) {
                        // The text view shows the phone, while the field keeps it for the dialog
                        // and callPhone.
                        findViewById<RegularText>(R.id.servicePhoneText).text = data.kefuphone
                        communicatePhone = data.kefuphone
                        communicateID = data.kefuid
                    }

                    // Closing here rather than in requestSuccess keeps the loading indicator from
                    // staying up when the request ends without success data.
                    override fun requestComplete() {
                        closeLoading()
                    }
                })
        // Tapping the call row only asks for confirmation, and the permission request happens only
        // when the user confirms.
        findViewById<LinearLayout>(R.id.callServiceLinear).onClick {
            createRationaleDialog(this@ServiceActivity)
        }
        findViewById<RelativeLayout>(R.id.onlineService).onClick {
            communicateID?.let { RongCloud.startPrivateChat(this@ServiceActivity, it, getString(R.string.service_center)) }
        }
    }

    private fun initView() {
        // The title bar's back button routes through onBackPressed so that closeHorizontally runs
        // there as well.
        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    /**
     * Permission setup for PermissionActivity: request code 0, the phone rationale text and
     * CALL_PHONE as the single permission.
     */
    override var requestCode = 0

    override val requestMessage = R.string.request_permission_message_phone

    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * Ignores the list of granted permissions and just attempts the call.
     */
    override val successFun: (List<String>) -> Unit = { callPhone() }

    private fun callPhone() {
        if (!TextUtils.isEmpty(communicatePhone)) {
            // ACTION_CALL places the call directly, which is why CALL_PHONE is requested first.
            // For example, phone 400123 gives the URI tel:400123.
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$communicatePhone"))
            startActivity(intent)
        }
    }

    /**
     * Confirms before calling. The negative button only dismisses the dialog.
     */
    fun createRationaleDialog(context: Context) {
        AlertDialog.Builder(context, R.style.AlertDialog)
                .setTitle("拨打电话")
                .setMessage("是否拨打客服电话:$communicatePhone").setPositiveButton("拨打") { dialog, _ ->
                    dialog.cancel()
                    requestPermission()
                }.setNegativeButton("取消") { dialog, _ ->
                    dialog.cancel()
                }
                .create()
                .show()
    }
}
