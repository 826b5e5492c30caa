/*
 * Shows the user's avatar from an intent URL and lets them replace it with one cropped, square,
 * compressed photo chosen through the base class's select sheet. A pick reaches updateImage, which
 * shows a loading indicator and uploads the file. UploadAvatarSubscribe stores the returned base
 * and show URLs in the activity's fields and sends the base URL in a set-avatar request.
 * SetUserAvatarSubscribe then displays the show URL, caches rtoken, updates UserModel and returns
 * the URL as RESULT_OK data.
 */
package com.lannovia.exhibition.personal.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadBitmapNotCenterCrop
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.base.getShowUrl
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.model.database.UserModel
import org.jetbrains.anko.onClick
import java.util.ArrayList

/**
 * 头像详情页面
 */
class AvatarActivity : PhotoActivity() {
    /**
     * Address used for display; it comes from the intent, then is replaced by the uploaded file's
     * show URL.
     */
    var avatarShowUrl: String? = null
    /**
     * Upload-result address sent to the server in SetUserAvatarRequest; null until an upload
     * succeeds.
     */
    var avatarBaseUrl: String? = null

    /**
     * Callers write the extra with setAvatar and read it with getAvatar; the same key also tags
     * the upload and the result intent.
     */
    companion object {
        val AVATAR_KEY = "avatar"
        @JvmStatic
        fun setAvatar(intent: Intent, avatarUrl: String) {
            intent.putExtra(AVATAR_KEY, avatarUrl)
        }
        @JvmStatic
        fun getAvatar(intent: Intent): String? {
            return intent.getStringExtra(AVATAR_KEY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar)
        initView()
        initCtrl()
        // 设置当前操作对象
        setCurrentImage(findViewById(R.id.avatarImage))
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        // 获取头像地址
        avatarShowUrl = getAvatar(intent)
        // A null or empty extra falls back to the bundled default image.
        if (TextUtils.isEmpty(avatarShowUrl)) {
            // 设置默认头像
            findViewById<ImageView>(R.id.avatarImage).setImageResource(R.mipmap.default_avatar)
        } else {
            val image = findViewById<ImageView>(R.id.avatarImage)
            image.loadBitmapNotCenterCrop(avatarShowUrl)
        }
    }

    /**
     * 初始化操作
     */
    private fun initCtrl() {
        // 点击返回
        findViewById<FrameLayout>(R.id.backFrame).onClick { onBackPressed() }
        // 点击更多选项
        findViewById<FrameLayout>(R.id.menuFrame).onClick {
            // 显示底部更多操作
            showSelectSheet(true)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    /**
     * 重写选择相册或拍摄完成回调
     */
    override fun updateImage(key: String, bitmapSrcList: ArrayList<String>) {
        // An empty list does nothing, so no loading indicator is left open. Only index 0 is used,
        // matching the getMaxSelectCount value of 1.
        if (bitmapSrcList.size > 0) {
            showLoading()
            val src = bitmapSrcList[0]
            // AVATAR_KEY tags this upload so UploadAvatarSubscribe can read the result URLs with
            // the same key.
            addSubScribe(UploadUtils.uploadImage(AVATAR_KEY, UploadFile(src, src)), UploadAvatarSubscribe())
        }
    }

    /**
     * These overrides return true for every key, so the picked photo is cropped square and
     * compressed before upload.
     */
    override fun isNeedCrop(key: String): Boolean {
        return true
    }

    override fun isNeedSquare(key: String): Boolean {
        return true
    }

    override fun isNeedCompress(key: String): Boolean {
        return true
    }

    override fun getMaxSelectCount(key: String): Int {
        return 1
    }

    /**
     * 上传到文件服务器
     */
    inner class UploadAvatarSubscribe : ResponseSubscriber<UploadFileResponseData>() {
        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            avatarBaseUrl = data.getBaseUrl(AVATAR_KEY)
            avatarShowUrl = data.getShowUrl(AVATAR_KEY)
            // 更换头像
            val request  =SetUserAvatarRequest(avatarBaseUrl!!)
            addSubScribe(
                ServiceFactory.get(SettingsService::class.java).setUserAvatar(request),
                SetUserAvatarSubscribe())
        }

        /**
         * Left empty so the indicator stays up through the follow-up set-avatar request, which
         * closes it.
         */
        override fun requestComplete() {
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
        }
    }

    /**
     * 设置用户头像
     */
    inner class SetUserAvatarSubscribe : ResponseSubscriber<ChangeUserResponse>() {
        /**
         * The display, the stored token and UserModel change only after the server accepts the
         * set-avatar request.
         */
        override fun requestSuccess(message: String, data: ChangeUserResponse) {
            MakeToast.create(R.string.toast_change_success)
            // 加载新头像
            val image = findViewById<ImageView>(R.id.avatarImage)
            image.loadBitmapNotCenterCrop(avatarShowUrl)
            // 缓存融云Token
            StorageUtils.storageRongCloudToken(data.rtoken)
            // 更新用户信息
            UserModel.updateAvatar(avatarShowUrl!!)
            // 传递新头像
            val intent = Intent()
            intent.putExtra(AVATAR_KEY, avatarShowUrl)
            // The caller gets the new show URL under AVATAR_KEY, which getAvatar can read.
            setResult(Activity.RESULT_OK, intent)
        }

        /**
         * Closes the indicator opened in updateImage once this second request completes.
         */
        override fun requestComplete() {
            closeLoading()
        }
    }
}
