/*
 * Shows a web page under a title bar, with the URL and title read from string extras on the
 * launching intent. Callers fill the intent with setUrl and setTitle before starting this screen.
 * onCreate sets the layout, and initView then reads both values back through getUrl and getTitle.
 * A tap on the title bar's back control runs the same path as the system back key, which ends in a
 * horizontal close animation.
 */
package com.lannovia.exhibition.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.common.util.SystemStateUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    // These keys are shared by the setters and getters below, so both sides must use the same key
    // for each value.
    companion object {
        val URL_KEY = "url"
        val TITLE_KEY = "title"


        @JvmStatic
        fun setTitle(intent: Intent, title: String) {
            intent.putExtra(TITLE_KEY, title)
        }

        @JvmStatic
        fun setUrl(intent: Intent, url: String) {
            intent.putExtra(URL_KEY, url)
        }

        @JvmStatic
        fun getUrl(intent: Intent?): String? {
            return intent?.getStringExtra(URL_KEY)
        }

        @JvmStatic
        fun getTitle(intent: Intent?): String? {
            return intent?.getStringExtra(TITLE_KEY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initView()
    }

    private fun initView() {
        val title = getTitle(intent)
        // A missing or whitespace-only title leaves the layout's default title in place.
        if (title != null && title.trim().isNotEmpty()) {
            titleBar.setTitle(title)
        }
        titleBar.setOnActivityBack(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        initWebView()
    }

    private fun initWebView() {
        val url = getUrl(intent)
        // A missing or blank URL leaves the web view empty.
        if (url == null || url.trim().isEmpty()) {
            return
        }
        // With no network the page is not loaded, and nothing here retries the load later.
        if (SystemStateUtils.isNetConnected()) {
            webView.getSettings().setJavaScriptEnabled(true)
            webView.getSettings().setSupportZoom(true)
            webView.getSettings().setBuiltInZoomControls(true)
            webView.setWebViewClient(WebViewClient())
            webView.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }
}
