/*
 * A general title bar that inflates view_title_bar into itself and reads an optional bar_title
 * attribute at construction. Its chainable setters change the title, the menu text or a menu
 * image, and attach back and menu click listeners. Each setter finds its child view by id each
 * time, so it only works after init has inflated the layout. setMenuImage hides the menu text and
 * shows the image, so the menu area shows one or the other.
 */
package com.lannovia.exhibition.component.title

import android.content.Context
import android.content.res.TypedArray
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.BoldText
import com.lannovia.exhibition.component.font.RegularText

/**
 * 通用标题栏
 */
class SimpleTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true)
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTitleBar)
        // -1 is the default when bar_title is not set, and in that case setTitle is skipped.
        val title = typedArray.getResourceId(R.styleable.SimpleTitleBar_bar_title, -1)
        if (title != -1) {
            setTitle(title)
        }
        // The TypedArray is recycled once the attribute has been read, and it must not be read
        // again after this.
        typedArray.recycle()
    }

    fun setTitle(@StringRes title: Int): SimpleTitleBar {
        findViewById<BoldText>(R.id.titleText).setText(title)
        return this
    }

    fun setTitle(title: String): SimpleTitleBar {
        val text: BoldText = findViewById(R.id.titleText)
        text.setText(title)
        return this
    }

    /**
     * This takes a color resource id, not a color value; ContextCompat.getColor resolves it to the
     * packed ARGB int that setTextColor needs.
     */
    fun setMenuTextColor(@ColorRes color: Int): SimpleTitleBar {
        findViewById<RegularText>(R.id.menuText).setTextColor(ContextCompat.getColor(context, color))
        return this
    }

    fun setMenuText(@StringRes menu: Int): SimpleTitleBar {
        findViewById<RegularText>(R.id.menuText).setText(menu)
        return this
    }

    /**
     * Assigning textSize uses TextView.setTextSize(float), so the value is read as sp; for
     * example, 14f means 14sp.
     */
    fun setMenuText(@StringRes menu: Int, textSizeSp: Float): SimpleTitleBar {
        val text: RegularText = findViewById(R.id.menuText)
        text.textSize = textSizeSp
        findViewById<RegularText>(R.id.menuText).setText(menu)
        return this
    }

    /**
     * The sizes are written straight into the layout params, so they are pixels, and note that
     * height comes before width. Reassigning the params makes the image lay out again at that
     * size.
     */
    fun setMenuImage(@DrawableRes icon: Int, iconHeight: Int, iconWidth: Int): SimpleTitleBar {
        val text: RegularText = findViewById(R.id.menuText)
        text.visibility = View.GONE
        val image: ImageView = findViewById(R.id.menuImage)
        image.visibility = View.VISIBLE
        val menuIconParams = findViewById<ImageView>(R.id.menuImage).layoutParams
        menuIconParams.height = iconHeight
        menuIconParams.width = iconWidth
        findViewById<ImageView>(R.id.menuImage).layoutParams = menuIconParams
        findViewById<ImageView>(R.id.menuImage).setImageResource(icon)
        return this
    }

    fun setOnActivityBack(onClickListener: View.OnClickListener): SimpleTitleBar {
        findViewById<FrameLayout>(R.id.backFrame).setOnClickListener(onClickListener)
        return this
    }

    /**
     * The listener goes on menuFrame rather than the text or the image, so taps register whichever
     * of the two is shown.
     */
    fun setOnMenuClick(onClickListener: View.OnClickListener): SimpleTitleBar {
        findViewById<FrameLayout>(R.id.menuFrame).setOnClickListener(onClickListener)
        return this
    }

}
