/*
 * Builds a row of selectable rating filter chips that wraps when it runs out of width: an "all"
 * chip followed by great, good and bad chips that show their counts. The constructor reads size,
 * spacing, text size and selector resources from XML attributes, and setData then uses them to
 * rebuild every chip. Clicks go through changeSelectView, which keeps one chip selected at a time
 * and reports the chip's RatingCategoryBean to the listener.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.sp

class RatingCategoryView : FlexboxLayout {
    var onSelectedChangedListener: OnSelectedChangedListener? = null
    /**
     * Holds the chip currently shown as selected; changeSelectView clears its isSelected before
     * marking the new chip, which keeps the selection single.
     */
    private var currentSelectedView: RegularText? = null

    /**
     * These type keys are stored in each RatingCategoryBean and compared against setData's
     * selectType to choose which chip starts selected.
     */
    var REMARK_GREAT = "1"
    var REMARK_GOOD = "2"
    var REMARK_BAD = "3"

    companion object {
        @JvmField
        var DEFAULT_TEXT_SIZE = 15
        @JvmField
        var DEFAULT_PADDING = 5
        @JvmField
        var MIN_WIDTH = 40
    }

    private var itemWidth = 0
    private var itemHeight = 0
    private var horizontalMargin = 0
    private var verticalMargin = 0
    /**
     * The value is in pixels because sp() converts the default, and it is later applied with
     * COMPLEX_UNIT_PX so it is not scaled twice.
     */
    private var itemTextSize = context.sp(DEFAULT_TEXT_SIZE).toFloat()

    private var itemBackgroundSelector = 0
    private var itemTextColorSelector = 0

    private val categoryList = ArrayList<RatingCategoryBean>()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Each attribute falls back to a default when absent: width and height to WRAP_CONTENT,
        // spacing to 0, text size to 15sp in pixels, and both selectors to the bundled drawables.
        // The typed array is recycled only after every value has been read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingCategoryView)

        itemWidth = typedArray.getDimensionPixelSize(R.styleable.RatingCategoryView_item_width, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemHeight = typedArray.getDimensionPixelSize(R.styleable.RatingCategoryView_item_height, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemTextSize = typedArray.getDimension(R.styleable.RatingCategoryView_item_text_size, context.sp(DEFAULT_TEXT_SIZE).toFloat())
        horizontalMargin = typedArray.getDimensionPixelSize(R.styleable.RatingCategoryView_item_horizontal_space, 0)
        verticalMargin = typedArray.getDimensionPixelSize(R.styleable.RatingCategoryView_item_vertical_space, 0)

        itemBackgroundSelector = typedArray.getResourceId(R.styleable.RatingCategoryView_item_background, R.drawable.selector_remark_category)
        itemTextColorSelector = typedArray.getResourceId(R.styleable.RatingCategoryView_item_text_color, R.drawable.selector_remark_category_text_color)

        typedArray.recycle()
    }

    /**
     * Clears the old chips and creates new ones, so each call replaces what an earlier call built;
     * it returns this for chaining. A null selectType selects the all chip, while a value equal to
     * REMARK_GOOD, for example "2", selects the good chip instead. Selection made here does not
     * call the listener; only later clicks do.
     */
    fun setData(greatCount: Int, goodCount: Int, badCount: Int, selectType: String? = null): RatingCategoryView {
        categoryList.clear()
        removeAllViews()

        categoryList.add(RatingCategoryBean(REMARK_GREAT, context.getString(R.string.rating_great), greatCount))
        categoryList.add(RatingCategoryBean(REMARK_GOOD, context.getString(R.string.rating_good), goodCount))
        categoryList.add(RatingCategoryBean(REMARK_BAD, context.getString(R.string.rating_bad), badCount))

        if (categoryList.size <= 0) return this

        // This one LayoutParams instance is given to every chip, so all chips share the same size,
        // and its right and bottom margins form the gaps between them.
        val lp = LayoutParams(itemWidth, itemHeight)
        lp.rightMargin = horizontalMargin
        lp.bottomMargin = verticalMargin

        val allCategoryView = RegularText(context)
        allCategoryView.layoutParams = lp
        allCategoryView.setBackgroundResource(itemBackgroundSelector)
        allCategoryView.setTextColor(ContextCompat.getColorStateList(context, itemTextColorSelector))
        allCategoryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize)
        allCategoryView.text = context.getString(R.string.all)
        allCategoryView.gravity = Gravity.CENTER
        allCategoryView.leftPadding = context.dip(DEFAULT_PADDING)
        allCategoryView.rightPadding = context.dip(DEFAULT_PADDING)
        // Only the all chip gets this minimum width.
        allCategoryView.minWidth = context.dip(MIN_WIDTH)

        if (selectType == null) {
            allCategoryView.isSelected = true
            currentSelectedView = allCategoryView
        }
        allCategoryView.setOnClickListener { changeSelectView(allCategoryView) }

        addView(allCategoryView)

        for (i in 0 until categoryList.size) {
            val data = categoryList[i]
            val categoryView = RegularText(context)
            categoryView.layoutParams = lp
            categoryView.setBackgroundResource(itemBackgroundSelector)
            categoryView.setTextColor(ContextCompat.getColorStateList(context, itemTextColorSelector))
            categoryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize)
            categoryView.gravity = Gravity.CENTER
            categoryView.leftPadding = context.dip(DEFAULT_PADDING)
            categoryView.rightPadding = context.dip(DEFAULT_PADDING)
            // The label is built from the rating_count format string with the category title and
            // its count, for example the good title with 12.
            categoryView.text = context.getString(R.string.rating_count, data.title, data.count)
            // changeSelectView passes this tag to the listener.
            categoryView.tag = data

            categoryView.setOnClickListener { changeSelectView(categoryView) }
            if (selectType == data.type) {
                categoryView.isSelected = true
                currentSelectedView = categoryView
            }

            addView(categoryView)
        }
        return this
    }

    /**
     * Clicking the chip that is already selected does nothing, so the listener hears only real
     * changes.
     */
    private fun changeSelectView(view: RegularText) {
        if (view != currentSelectedView) {
            currentSelectedView?.isSelected = false
            view.isSelected = true
            currentSelectedView = view

            // the "all" item carries no tag, so the listener receives null for it
            onSelectedChangedListener?.onSelectedChanged(view.tag as RatingCategoryBean?)
        }
    }

    interface OnSelectedChangedListener {
        fun onSelectedChanged(message: RatingCategoryBean?)
    }
}
