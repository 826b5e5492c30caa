/*
 * A clickable filter entry: a title text with an optional indicator icon to its right, whose text
 * color and icon follow a selected flag. Clicks toggle selection through setItemSelected, which
 * works with the owning FilterSelector: it unselects the selector's previous selectedItem, records
 * this item as the new one and reports changes to the selector's onItemSelectedListener. With
 * singleSelect set, the current selection ignores further requests. Appearance is set through the
 * chainable setTitleParams, setIconParams and setIndicatorVisible.
 */
package com.lannovia.exhibition.component.filter

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.Px
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.backgroundResource

class FilterItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    val filterTitleText by lazy { RegularText(context) }
    val filterIndicator by lazy { ImageView(context) }

    var parentFilterSelector: FilterSelector? = null

    var position: Int = 0

    /**
     * The setter only repaints; it never notifies the selector or listener, which setItemSelected
     * and forceUnselected do themselves.
     */
    var filterOnSelected: Boolean = false
        set(value) {
            if (indicatorEnable) {
                filterIndicator.setImageResource(if (value) selectedIndicator else unselectedIndicator)
            }
            filterTitleText.setTextColor(if (value) selectedTextColor else unselectedTextColor)
            field = value
        }

    var selectedIndicator: Int = 0
    var unselectedIndicator: Int = 0

    var selectedTextColor: Int = 0
    var unselectedTextColor: Int = 0

    var indicatorEnable: Boolean = true

    var singleSelect: Boolean = false

    var data: FilterBean? = null
        set(value) {
            field = value
            if (value != null) {
                filterTitleText.setText(value.title)
            }
        }

    init {
        initItem()
        initChild()
        initCtrl()
    }

    /**
     * Example: with singleSelect false, clicking selected item A passes false; A is the selector's
     * selectedItem, so that is cleared and onItemUnselected fires for A.
     */
    fun setItemSelected(selected: Boolean) {
        val parentSelector = parentFilterSelector
        val preSelectedItem = parentSelector?.selectedItem
        // The current selection ignores all requests, including unselect, so a click cannot leave
        // nothing chosen.
        if (singleSelect && preSelectedItem == this) {
            return
        }
        if (selected != filterOnSelected) {
            filterOnSelected = selected
            val parentListener = parentFilterSelector?.onItemSelectedListener
            if (selected) {
                // The previous item is unselected first, so listeners get its onItemUnselected
                // before this item's onItemSelected.
                preSelectedItem?.forceUnselected()
                parentListener?.onItemSelected(this, data)
                parentFilterSelector?.selectedItem = this
            } else {
                if (preSelectedItem != null && preSelectedItem == this) {
                    parentFilterSelector?.selectedItem = null
                    parentListener?.onItemUnselected(preSelectedItem, preSelectedItem.data)
                }
            }
        }
    }

    /**
     * Repaints and fires onItemUnselected but leaves the selector's selectedItem for the caller to
     * reassign.
     */
    fun forceUnselected() {
        if (filterOnSelected) {
            filterOnSelected = false
            val parentListener = parentFilterSelector?.onItemSelectedListener
            parentListener?.onItemUnselected(this, data)
        }
    }

    private fun initItem() {
        backgroundResource = R.drawable.selector_click
        isClickable = true
        gravity = Gravity.CENTER_HORIZONTAL
    }

    private fun initChild() {
        filterTitleText.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
        // A fixed id lets the indicator's RIGHT_OF rule refer to the title within this layout.
        filterTitleText.id = 1
        filterTitleText.includeFontPadding = false

        addView(filterTitleText)

        filterIndicator.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.RIGHT_OF, filterTitleText.id)
                }

        addView(filterIndicator)
    }

    private fun initCtrl() {
        setOnClickListener { setItemSelected(!filterOnSelected) }
    }

    fun setIndicatorVisible(visible: Boolean): FilterItem {
        indicatorEnable = visible
        filterIndicator.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setTitleParams(@Px textSize: Int,
                       @ColorInt selectedColor: Int,
                       @ColorInt unselectedColor: Int): FilterItem {
        // Size is applied in raw pixels via COMPLEX_UNIT_PX, not sp.
        filterTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        this.selectedTextColor = selectedColor
        this.unselectedTextColor = unselectedColor
        filterTitleText.setTextColor(unselectedColor)
        return this
    }

    fun setIconParams(@Px width: Int,
                      @Px height: Int,
                      @Px interval: Int,
                      selectedIndicator: Int,
                      unselectedIndicator: Int): FilterItem {

        this.selectedIndicator = selectedIndicator
        this.unselectedIndicator = unselectedIndicator

        // The cast holds because initChild gave the indicator RelativeLayout.LayoutParams, a
        // MarginLayoutParams subclass; interval becomes the gap after the title.
        val iconParams = filterIndicator.layoutParams as ViewGroup.MarginLayoutParams
        iconParams.width = width
        iconParams.height = height
        iconParams.leftMargin = interval
        filterIndicator.layoutParams = iconParams

        // Shows the icon matching the current state at once.
        filterIndicator.setImageResource(if (filterOnSelected) selectedIndicator else unselectedIndicator)
        return this
    }

}
