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
 * setContent() reads the inflated view, so call it only between onCreateView() and the view's
 * destruction; otherwise view!! throws.
 */
class SupplierIntroductionFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater!!.inflate(R.layout.supplier_introduction, container, false)
    }

    fun setContent(content: String?, isRich: Boolean = false) {
        if (isRich) {
            // Rich content is bound to the hosting activity, so RichText work is tied to that
            // activity's lifecycle.
            RichText.from(content).bind(activity).into(view!!.findViewById<RegularText>(R.id.contentText))
        } else {
            // Plain text scrolls inside the TextView itself, so long introductions stay within the
            // layout's bounds.
            view!!.findViewById<RegularText>(R.id.contentText).movementMethod =
                ScrollingMovementMethod()
            view!!.findViewById<RegularText>(R.id.contentText).text = content
        }
    }
}
