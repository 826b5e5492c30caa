/*
 * Base activity that asks for a set of runtime permissions through AndPermission. Subclasses
 * supply the permissions, request code, message resource and success callback, and call
 * requestPermission themselves. Granted permissions go to successFun and denied ones to failFun.
 * failFun either opens the settings dialog or shows a non-cancelable explanation whose OK button
 * requests again, so the cycle repeats until the permissions are granted or permanently denied.
 */
package com.lannovia.exhibition.base

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import com.lannovia.exhibition.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

/**
 * 需要权限申请的activity基类.
 */
abstract class PermissionActivity : BaseActivity() {
    /**
     * 权限列表
     **/
    protected abstract var permissionArray: Array<String>
    /**
     * 申请code
     **/
    protected abstract val requestCode: Int
    /**
     * 申请成功之后动作(传递过来的是成功的权限)
     **/
    protected abstract val successFun: (List<String>) -> Unit
    /**
     * 申请时候的说辞
     **/
    protected abstract val requestMessage: Int

    /**
     * 申请时候的弹框
     **/
    protected lateinit var requestPermissionDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestPermissionDialog is lateinit, so failFun must not run before this assignment in
        // onCreate.
        requestPermissionDialog = AlertDialog.Builder(this)
                .setMessage(requestMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.OK) { _, _ -> requestPermission() }
                .create()
    }

    /**
     * 拿权限
     **/
    fun requestPermission() {
        // The same requestCode is reused for the settings dialog in failFun.
        AndPermission.with(this).requestCode(requestCode)
                .permission(*permissionArray)
                .callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        successFun(grantPermissions)
                    }

                    override fun onFailed(requestCode: Int,
                                          deniedPermissions: List<String>) {
                        failFun(deniedPermissions)
                    }

                }).start()
    }

    /**
     * 申请失败动作
     **/
    fun failFun(deniedPermissions: List<String>) {
        // Permissions denied with "don't ask again" can only be turned back on in system settings,
        // so the settings dialog replaces another request.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, requestCode)
                    .setTitle(R.string.request_permission_denied)
                    .setMessage(requestMessage)
                    .setNegativeButton("", null)
                    .show()
        } else {
            requestPermissionDialog.show()
        }
    }
}
