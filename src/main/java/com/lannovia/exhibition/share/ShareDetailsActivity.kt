/*
 * Shows a shared item in a web view and offers a share sheet for it. Callers put the title,
 * content, picture and link into the launching Intent through init, and the companion getters read
 * them back. Each getter returns null when the Intent or the extra is absent. onCreate sets the
 * layout, then initView sets the title, wires the back and share clicks, and loads the link.
 */
package com.lannovia.exhibition.share

import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.common.util.SystemStateUtils
import com.lannovia.exhibition.component.dialog.ShareSheet

import kotlinx.android.synthetic.main.activity_share_details.*

import org.jetbrains.anko.onClick

/**
 * 说    明：分享详情
 */
class ShareDetailsActivity : BaseActivity() {

    /**
     * The sheet is built on the first share tap from the same four extras, and later taps reuse it
     * with those values.
     */
    private val shareDialog by lazy {
        ShareSheet(this).apply {
            setShareData(getTitle(intent), getContent(intent),
                    getPicUrl(intent), getShareLink(intent))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_details)
        initView()
    }

    private fun initView() {
        getTitle(intent)?.let {
            // A blank or whitespace-only title leaves the title text the layout already shows.
            if (it.trim().isNotEmpty()) {
                titleText.text = it
            }
        }

        backFrame.onClick {
            onBackPressed()
        }

        shareRelative.onClick { shareDialog.show() }

        initWebView()
    }

    private fun initWebView() {
        getShareLink(intent)?.let {
            // Nothing loads when the link is blank or the device is offline, and this check runs
            // only once, from onCreate.
            if (it.trim().isNotEmpty() && SystemStateUtils.isNetConnected()) {
                webView.apply {
                    settings.javaScriptEnabled = true
                    settings.setSupportZoom(true)
                    settings.builtInZoomControls = true
                    // Setting a plain WebViewClient keeps link navigation inside this web view
                    // instead of handing it to another app.
                    webViewClient = WebViewClient()
                    loadUrl(it)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    companion object {

        val TITLE_KEY = "shareTitle"
        val CONTENT_KEY = "shareContent"
        val SHARE_PICTURE = "sharePic"
        val URL_KEY = "shareLink"

        /**
         * This only writes the extras, so the caller must still start the activity with this
         * Intent.
         */
        @JvmStatic
        fun init(intent: Intent, title: String, content: String,
                 picture: String, url: String) {

            intent.apply {
                putExtra(TITLE_KEY, title)
                putExtra(CONTENT_KEY, content)
                putExtra(SHARE_PICTURE, picture)
                putExtra(URL_KEY, url)
            }
        }

        @JvmStatic
        fun getTitle(intent: Intent?): String? {
            return intent?.getStringExtra(TITLE_KEY)
        }

        @JvmStatic
        fun getContent(intent: Intent?): String? {
            return intent?.getStringExtra(CONTENT_KEY)
        }

        @JvmStatic
        fun getPicUrl(intent: Intent?): String? {
            return intent?.getStringExtra(SHARE_PICTURE)
        }

        @JvmStatic
        fun getShareLink(intent: Intent?): String? {
            return intent?.getStringExtra(URL_KEY)
        }
    }
}
