/*
 * Shows a supplier's introduction either as rich text rendered by RichText or as plain scrollable
 * text. setContent() may be called before the pager creates the view, so the content is stored and
 * replayed from onViewCreated(). Callers therefore need not wait for the page to be created.
 */
package com.lannovia.exhibition.supplier

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.component.font.RegularText
import com.zzhoujay.richtext.RichText

/**
 * Content set before the pager has created this page's view is kept and shown in onViewCreated().
 */
class SupplierIntroductionFragment : BaseFragment() {
    private var pendingContent: Pair<String?, Boolean>? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        pendingContent?.let { setContent(it.first, it.second) }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.supplier_introduction, container, false)
    }

    fun setContent(content: String?, isRich: Boolean = false) {
        // The view stays null until onCreateView returns, so an early call only records the
        // content and its rich-text flag.
        if (view == null) {
            pendingContent = content to isRich
        } else if (isRich) {
            RichText.from(content).bind(activity).into(view!!.findViewById<RegularText>(R.id.contentText))
        } else {
            // Plain text gets a scrolling movement method so that long text scrolls inside the
            // view. The rich path leaves layout to RichText.
            view!!.findViewById<RegularText>(R.id.contentText).movementMethod =
                ScrollingMovementMethod()
            view!!.findViewById<RegularText>(R.id.contentText).text = content
        }
    }
}
