/*
 * Shows blocking prompts when a user attempts an action their account status does not allow, each
 * offering a route to the activity that lifts the block. Every positive button dismisses its
 * dialog before launching the target, and every negative button only dismisses. Certification
 * screens are started for result with one of the two request codes, so the calling
 * FragmentActivity must match those codes in onActivityResult to react to the outcome. The
 * publication helpers choose between a message, a direct jump to FindSupplierActivity, or a
 * certification prompt by comparing the identity string with User constants.
 */
package com.lannovia.exhibition.component.dialog

import android.app.AlertDialog
import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.app.openVertically
import com.lannovia.exhibition.home.FindSupplierActivity
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.certification.CertificationActivity
import com.lannovia.exhibition.personal.setting.NameCertificationActivity
import com.lannovia.exhibition.personal.wallet.BindBankCardActivity

object LimitDialog {

    /**
     * Matched by the caller's onActivityResult to detect a return from NameCertificationActivity;
     * its value must stay distinct from the identity code.
     */
    val REQUEST_CODE_CERTIFICATION_NAME = 224
    /**
     * Shared by every CertificationActivity launch in this object, so a result handler cannot tell
     * which prompt started the certification.
     */
    var REQUEST_CODE_CERTIFICATION_IDENTITY = 225

    fun showRealNameHintDialogWhenLimit(activity: FragmentActivity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.real_name_certification)
            .setMessage(R.string.real_name_certification_limit_hint)
            .setPositiveButton(R.string.go_certificate)
            { dialog, _ ->
                dialog.dismiss()
                val nameCertificationIntent = Intent(activity, NameCertificationActivity::class.java)
                // Started for result on the activity itself, so the result arrives in that
                // activity's onActivityResult with code 224.
                activity.startActivityForResult(nameCertificationIntent, REQUEST_CODE_CERTIFICATION_NAME)
                activity.openHorizontally()
            }
            .setNegativeButton(R.string.certificate_not_now, { dialog, _ -> dialog.dismiss() })
            .create().show()
    }

    /**
     * Follows the same flow as the real-name prompt, but opens CertificationActivity with request
     * code 225.
     */
    fun showIdentityHintDialogWhenLimit(activity: FragmentActivity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.warm_hint)
            .setMessage(R.string.identity_certification_limit_hint)
            .setPositiveButton(R.string.go_certificate)
            { dialog, _ ->
                dialog.dismiss()
                val certificateIntent = Intent(activity, CertificationActivity::class.java)
                activity.startActivityForResult(certificateIntent, REQUEST_CODE_CERTIFICATION_IDENTITY)
                activity.openHorizontally()
            }
            .setNegativeButton(R.string.certificate_not_now, { dialog, _ -> dialog.dismiss() })
            .create().show()
    }

    /**
     * Unlike the other prompts, this uses literal text instead of string resources and a plain
     * startActivity with no request code, so no result comes back and openHorizontally is not
     * called.
     */
    fun showBankDialogWhenLimit(activity: FragmentActivity) {
        AlertDialog.Builder(activity)
            .setTitle("绑定银行卡")
            .setMessage("您好,只有绑定银行卡以后才可以提现,请先绑定银行卡")
            .setPositiveButton("前往绑定")
            { dialog, _ ->
                dialog.dismiss()
                val bindCardIntent = Intent(activity, BindBankCardActivity::class.java)
                activity.startActivity(bindCardIntent)
            }
            .setNegativeButton("暂不绑定", { dialog, _ -> dialog.dismiss() })
            .create().show()
    }

    /**
     * Differs from showIdentityHintDialogWhenLimit only in its title and message resources; the
     * launch and request code are the same.
     */
    fun showIdentityHintDialogWhenLogin(activity: FragmentActivity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.identity_certification)
            .setMessage(R.string.identity_certification_guide_message)
            .setPositiveButton(R.string.go_certificate)
            { dialog, _ ->
                dialog.dismiss()
                val certificateIntent = Intent(activity, CertificationActivity::class.java)
                activity.startActivityForResult(certificateIntent, REQUEST_CODE_CERTIFICATION_IDENTITY)
                activity.openHorizontally()
            }
            .setNegativeButton(R.string.certificate_not_now, { dialog, _ -> dialog.dismiss() })
            .create().show()
    }

    /**
     * A supplier gets a message-only dialog with no buttons, which can still be dismissed through
     * AlertDialog's default cancelable behaviour; a participant goes straight to
     * FindSupplierActivity with no dialog; any other value, including null, gets the certification
     * prompt.
     */
    fun showPublicationLimit(activity: FragmentActivity, identity: String?) {
        // Kotlin's == on String? compares contents and handles null, so a null identity matches
        // neither constant and falls through to the final branch.
        if (identity == User.IDENTITY_SUPPLIER) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.supplier_could_not_publish_demand)
                .create().show()
        } else if (identity == User.IDENTITY_PARTICIPANT) {
            val findSupplierIntent = Intent(activity, FindSupplierActivity::class.java)
            // The initial type is written into the intent, so this call has to come before
            // startActivity to take effect.
            FindSupplierActivity.setInitType(findSupplierIntent, User.TYPE_FACTORY)
            activity.startActivity(findSupplierIntent)
            activity.openVertically()
        } else {
            AlertDialog.Builder(activity)
                .setMessage(R.string.supplier_could_not_publish_demand)
                .setPositiveButton(R.string.go_certificate)
                { dialog, _ ->
                    dialog.dismiss()
                    val certificateIntent = Intent(activity, CertificationActivity::class.java)
                    activity.startActivityForResult(certificateIntent, REQUEST_CODE_CERTIFICATION_IDENTITY)
                    activity.openHorizontally()
                }
                .setNegativeButton(R.string.certificate_not_now, { dialog, _ -> dialog.dismiss() })
                .create().show()
        }
    }

    /**
     * Same routing as showPublicationLimit, except that a supplier gets no feedback at all and the
     * certification prompt uses the supplier_could_not_publish_demand2 message.
     */
    fun showPublicationLimit2(activity: FragmentActivity, identity: String?) {
        //供应商不做处理，参展商跳转到找供应商，其他身份提示去认证
        if (identity != User.IDENTITY_SUPPLIER) {
            if (identity == User.IDENTITY_PARTICIPANT) {
                val findSupplierIntent = Intent(activity, FindSupplierActivity::class.java)
                FindSupplierActivity.setInitType(findSupplierIntent, User.TYPE_FACTORY)
                activity.startActivity(findSupplierIntent)
                activity.openVertically()
            } else {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.supplier_could_not_publish_demand2)
                    .setPositiveButton(R.string.go_certificate)
                    { dialog, _ ->
                        dialog.dismiss()
                        val certificateIntent = Intent(activity, CertificationActivity::class.java)
                        activity.startActivityForResult(certificateIntent, REQUEST_CODE_CERTIFICATION_IDENTITY)
                        activity.openHorizontally()
                    }
                    .setNegativeButton(R.string.certificate_not_now, { dialog, _ -> dialog.dismiss() })
                    .create().show()
            }
        }
    }
}
