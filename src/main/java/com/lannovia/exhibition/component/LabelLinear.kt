/*
 * A row of text labels separated by thin coloured divider views; since no orientation is set,
 * LinearLayout's default horizontal direction applies. Sizes and colours come from XML attributes
 * in init and can be changed later through the public properties, which only affect labels added
 * afterwards. setLabels clears the row and calls addLabel for each string. addLabel inserts a
 * divider only when children already exist, so the first label has none.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingRegularText

class LabelLinear @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * A sentinel meaning no text-size attribute was given; addLabel replaces it on first use.
         */
        @JvmField
        var TEXT_SIZE_NOT_INIT = -1
        @JvmField
        var DEFAULT_TEXT_COLOR = R.color.colorPrimary
        @JvmField
        var DEFAULT_DIVIDER_COLOR = R.color.colorPrimary
        /**
         * Like the margin below, this is a raw pixel default given to getDimensionPixelSize.
         */
        @JvmField
        var DEFAULT_DIVIDER_WIDTH = 2
        @JvmField
        var DEFAULT_DIVIDE_MARGIN = 10
    }

    var labelTextSize: Int = 0
    var labelTextColor: Int = 0

    var labelDividerWidth: Int = 0
    var labelDividerColor: Int = 0
    var labelDividerMargin: Int = 0

    fun addLabel(label: String) {
        // Label
        val labelTextView = NoPaddingRegularText(context)
        // The fallback stores the view's current height, so later labels reuse it; called before
        // layout, height is 0 and the text and dividers become 0 px tall.
        if (labelTextSize == TEXT_SIZE_NOT_INIT) {
            labelTextSize = height
        }
        labelTextView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize.toFloat())
        labelTextView.setTextColor(labelTextColor)
        // Font padding is turned off so the text's height stays close to labelTextSize and lines
        // up with the divider.
        labelTextView.setIncludeFontPadding(false)
        labelTextView.text = label
        labelTextView.gravity = Gravity.CENTER
        // Divider
        if (childCount > 0) {
            val divider = View(context)
            // The divider is as tall as the text size, so it matches the label's height rather
            // than the row's.
            divider.layoutParams = LayoutParams(labelDividerWidth, labelTextSize).apply {
                gravity = Gravity.CENTER_VERTICAL
                leftMargin = labelDividerMargin
                rightMargin = labelDividerMargin
            }
            divider.setBackgroundColor(labelDividerColor)
            addView(divider)
        }
        addView(labelTextView)
    }

    fun setLabels(labels: ArrayList<String>) {
        removeAllViews()
        labels.forEach {
            addLabel(it)
        }
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelLinear)
        labelTextSize = typedArray.getDimensionPixelSize(R.styleable.LabelLinear_txt_label_text_size, TEXT_SIZE_NOT_INIT)
        labelTextColor = typedArray.getColor(R.styleable.LabelLinear_txt_label_text_color, ContextCompat.getColor(context, DEFAULT_TEXT_COLOR))
        labelDividerWidth = typedArray.getDimensionPixelSize(R.styleable.LabelLinear_txt_label_divider_width, DEFAULT_DIVIDER_WIDTH)
        labelDividerColor = typedArray.getColor(R.styleable.LabelLinear_txt_label_divider_color, ContextCompat.getColor(context, DEFAULT_DIVIDER_COLOR))
        labelDividerMargin = typedArray.getDimensionPixelSize(R.styleable.LabelLinear_txt_label_divider_margin, DEFAULT_DIVIDE_MARGIN)
        typedArray.recycle()
    }

}
