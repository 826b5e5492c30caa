/*
 * A WebView with a horizontal progress bar laid over its top edge. The inner chrome client shows
 * the bar while a page loads, feeds it the load percentage and hides it at 100. onScrollChanged
 * moves the bar to the scroll offset, so it stays at the top of the visible area. Assigning a
 * different webChromeClient stops these updates.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.ProgressBar

class ProgressWebView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr) {

    private lateinit var progressbar: ProgressBar

    init {
        progressbar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        // The bar is 20 px tall and placed at 0,0 in content coordinates.
        progressbar.layoutParams = AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 20, 0, 0)
        addView(progressbar)
        webChromeClient = WebChromeClient()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // The cast holds because init set AbsoluteLayout params, and WebView positions children in
        // content coordinates.
        val lp = progressbar.layoutParams as AbsoluteLayout.LayoutParams
        lp.x = l
        lp.y = t
        progressbar.layoutParams = lp
        super.onScrollChanged(l, t, oldl, oldt)
    }

    inner class WebChromeClient : android.webkit.WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Only exactly 100 hides the bar; any lower value re-shows it, so a new page load
            // makes it visible again.
            if (newProgress == 100) {
                progressbar.visibility = GONE
            } else {
                if (progressbar.visibility == GONE)
                    progressbar.visibility = VISIBLE
                progressbar.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

}
