/*
 * A list footer that switches between a progress bar and a line of text to show the
 * FooterViewListener states. Loading shows only the bar; each other state first calls showText to
 * hide the bar and show the text, then sets the message.
 */
package com.lannovia.exhibition.component.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

class SimpleFooterView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FooterViewListener {
    init {
        // Width matches the parent and height wraps, so the footer spans the list's width.
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.layout_footer_view, this, true)
    }

    override fun onLoadingMore() {
        (findViewById(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
        (findViewById(R.id.footerText) as RegularText).visibility = View.GONE
    }

    fun showText() {
        (findViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
        (findViewById(R.id.footerText) as RegularText).visibility = View.VISIBLE
    }

    override fun onNoMore(message: CharSequence) {
        showText()
        (findViewById(R.id.footerText) as RegularText).text = message
    }

    override fun onError(message: CharSequence) {
        showText()
        (findViewById(R.id.footerText) as RegularText).text = "-- 服务器未知错误 --"
    }

    override fun onNetChange(isAvailable: Boolean) {
        showText()
        // When the network comes back, the text stays visible but unchanged, keeping whatever
        // message it last held.
        if (!isAvailable) {
            (findViewById(R.id.footerText) as RegularText).text = "-- 请检查网络 --"
        }
    }
}
