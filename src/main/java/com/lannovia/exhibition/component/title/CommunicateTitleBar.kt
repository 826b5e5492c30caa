/*
 * A title bar that inflates its own layout into itself and sets an optional title from an XML
 * attribute. It then offers setters that look up a child view by id on every call and attach click
 * listeners to the back, share and message areas. Most setters return the bar so calls can be
 * chained. The message tip image is driven both by setTipVisibility and setUnReadCount, so
 * whichever is called last decides what shows.
 */
package com.lannovia.exhibition.component.title

import android.content.Context
import android.content.res.TypedArray
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingBoldText

class CommunicateTitleBar @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    companion object {
        @JvmField
        var FIX_HEIGHT = 63
    }

    init {
        // Inflation must come first: setTitle below finds titleText among these inflated children,
        // and attachToRoot true makes this bar their parent.
        LayoutInflater.from(context).inflate(R.layout.view_communicate_title_bar, this, true)
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CommunicateTitleBar)
        // getResourceId returns -1 when bar_title is absent, so the title is left as the layout
        // set it.
        val title = typedArray.getResourceId(R.styleable.CommunicateTitleBar_bar_title, -1)
        if (title != -1) {
            setTitle(title)
        }
        typedArray.recycle()
    }

    fun setTitle(@StringRes title: Int): CommunicateTitleBar {
        findViewById<NoPaddingBoldText>(R.id.titleText).setText(title)
        return this
    }

    fun setOnActivityBack(onClickListener: View.OnClickListener): CommunicateTitleBar {
        findViewById<FrameLayout>(R.id.backFrame).setOnClickListener(onClickListener)
        return this
    }

    fun setOnShareClick(onClickListener: View.OnClickListener): CommunicateTitleBar {
        findViewById<RelativeLayout>(R.id.shareRelative).setOnClickListener(onClickListener)
        return this
    }

    fun setOnMessageClick(onClickListener: View.OnClickListener): CommunicateTitleBar {
        findViewById<RelativeLayout>(R.id.messageRelative).setOnClickListener(onClickListener)
        return this
    }

    fun setTipVisibility(visibility: Int) {
        val view: ImageView = findViewById(R.id.messageTipImage)
        view.visibility = visibility
    }

    /**
     * Zero or negative hides the tip but keeps its space, e.g. 0 gives INVISIBLE and 3 gives
     * VISIBLE; the number itself is not displayed.
     */
    fun setUnReadCount(count: Int) {
        val view: ImageView = findViewById(R.id.messageTipImage)
        view.visibility = if (count <= 0) View.INVISIBLE else View.VISIBLE
    }

}
