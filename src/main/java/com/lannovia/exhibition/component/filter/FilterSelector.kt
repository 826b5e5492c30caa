/*
 * A horizontal LinearLayout that builds one equally wide FilterItem per FilterBean, with thin
 * divider views between them, and keeps the built items in filterViewList alongside the data in
 * filterList. Styling is read from XML attributes once in init, and the fluent setters can
 * override it. Items copy these values only when setItem creates them, so the setters must run
 * before setItem to take effect. Each item gets a back-reference to this selector and its index,
 * and setSelectType selects an item by its data's type.
 */
package com.lannovia.exhibition.component.filter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.lannovia.exhibition.R
import org.jetbrains.anko.dip

class FilterSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Used as the fallback of getDimensionPixelSize, so this is 28 raw pixels, not dp or sp.
         */
        val DEFAULT_TEXT_SIZE = 28
        val DEFAULT_SELECTED_COLOR = R.color.colorPrimary
        val DEFAULT_UNSELECTED_COLOR = R.color.black
        /**
         * Converted with dip when a divider is built, so at density 2 the divider is 30 pixels
         * tall.
         */
        val DIVIDER_HEIGHT_DP = 15
    }

    interface OnItemSelectedListener {
        fun onItemSelected(selectedView: FilterItem, selectedData: FilterBean?)
        fun onItemUnselected(selectedView: FilterItem, selectedData: FilterBean?)
    }

    // filter data
    val filterList by lazy{ ArrayList<FilterBean>()}

    /**
     * Item views in the same order as filterList; dividers are not stored here, so an index
     * matches the data position but not the child index in this layout.
     */
    val filterViewList by lazy{ ArrayList<FilterItem>()}

    // filter text size
    var textSize = 0

    // filter text selected color
    var selectedColor = 0

    // filter text unselected color
    var unselectedColor = 0

    // filter icon enable
    var indicatorEnable = false

    // filter icon selected
    var selectedIndicator = 0

    // filter icon unselected
    var unselectedIndicator = 0

    // filter icon width
    var indicatorWidth = 0

    // filter icon height
    var indicatorHeight = 0

    // filter icon interval
    var interval = 0

    // filter single select
    var singleSelect = false

    var selectedItem: FilterItem? = null

    init {
        // When attrs is null, every read below falls back to its given default.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.FilterSelector)
        textSize = ta.getDimensionPixelSize(R.styleable.FilterSelector_filter_selector_text_size, DEFAULT_TEXT_SIZE)
        selectedColor = ta.getColor(R.styleable.FilterSelector_filter_selector_text_selected_color, ContextCompat.getColor(context, DEFAULT_SELECTED_COLOR))
        unselectedColor = ta.getColor(R.styleable.FilterSelector_filter_selector_text_unselected_color, ContextCompat.getColor(context, DEFAULT_UNSELECTED_COLOR))
        // Icons default to enabled, while single select defaults to off.
        indicatorEnable = ta.getBoolean(R.styleable.FilterSelector_filter_selector_icon_enable, true)
        selectedIndicator = ta.getResourceId(R.styleable.FilterSelector_filter_selector_icon_selected, 0)
        unselectedIndicator = ta.getResourceId(R.styleable.FilterSelector_filter_selector_icon_unselected, 0)
        indicatorWidth = ta.getDimensionPixelSize(R.styleable.FilterSelector_filter_selector_icon_width, 0)
        indicatorHeight = ta.getDimensionPixelSize(R.styleable.FilterSelector_filter_selector_icon_height, 0)
        interval = ta.getDimensionPixelSize(R.styleable.FilterSelector_filter_selector_icon_interval, 0)
        singleSelect = ta.getBoolean(R.styleable.FilterSelector_filter_selector_single_select, false)

        // Recycling must come after the last read, since the TypedArray is unusable afterwards.
        ta.recycle()
    }

    /**
     * Set FilterItem title text size.
     * @param textSize The text size
     */
    fun setTextSize(textSize: Int): FilterSelector {
        // Only stored; items already built by setItem keep their old text size.
        this.textSize = textSize
        return this
    }

    /**
     * Set FilterItem title text color.
     * @param selectedColor The color of title selected
     * @param unselectedColor The color of title unselected
     */
    fun setColor(selectedColor: Int, unselectedColor: Int): FilterSelector {
        this.selectedColor = selectedColor
        this.unselectedColor = unselectedColor
        return this
    }

    /**
     * Set FilterItem indicator params.
     * @param width Indicate width
     * @param height Indicate height
     * @param interval Interval between indicate and title
     * @param selectedIndicator The indicate of selected
     * @param unselectedIndicator The indicate of unselected
     */
    fun setIndicatorParams(width: Int,
                           height: Int,
                           interval: Int,
                           selectedIndicator: Int,
                           unselectedIndicator: Int): FilterSelector {
        this.indicatorWidth = width
        this.indicatorHeight = height
        this.interval = interval
        this.selectedIndicator = selectedIndicator
        this.unselectedIndicator = unselectedIndicator
        return this
    }

    /**
     * Set data to FilterItem.
     * @param dataList Data set
     */
    fun setItem(dataList: ArrayList<FilterBean>): FilterSelector {
        // Both lists and all child views are cleared so repeated calls replace the content rather
        // than append to it.
        filterList.clear()
        filterList.addAll(dataList)
        filterViewList.clear()
        removeAllViews()

        dataList.forEachIndexed { index, data ->
            val item = FilterItem(context)
            // The back-reference and styling are set before the item is added and clicked below.
            item.parentFilterSelector = this
            item.setTitleParams(textSize, selectedColor, unselectedColor)
                .setIndicatorVisible(indicatorEnable)
                .setIconParams(indicatorWidth, indicatorHeight, interval,
                        selectedIndicator, unselectedIndicator)
                .data = data
            item.singleSelect = singleSelect

            // Zero width with weight 1 shares the width evenly among items, after the 1-pixel
            // dividers take their fixed width.
            val itemParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
            itemParams.weight = 1f
            item.layoutParams = itemParams

            item.position = index

            addView(item)
            filterViewList.add(item)

            // The first item is clicked as soon as it is added, before the later items exist.
            if (index == 0) item.performClick()


            // A divider follows every item except the last, so 3 items give 2 dividers and 5
            // children.
            if (index != dataList.size - 1) {
                val dividerLine = View(context)
                val params = LayoutParams(1,
                        dip(DIVIDER_HEIGHT_DP))
                params.gravity = Gravity.CENTER_VERTICAL
                dividerLine.layoutParams = params
                dividerLine.setBackgroundResource(R.color.dividerLine)
                addView(dividerLine)
            }
        }
        return this
    }

    /**
     * OnItemSelectedListener.
     */
    var onItemSelectedListener: OnItemSelectedListener? = null


    /**
     * 设置选中的type
     */
    fun setSelectType(type: String){
        // Items whose data is null never match.
        val findData = filterViewList.filter{
           type == it.data?.type
        }
        // Only the first match is selected; with no match, indexing the empty list throws
        // IndexOutOfBoundsException.
        findData[0].setItemSelected(true)
    }
}
