/*
 * A vertical list of title and content pairs. Styling is read from XML attributes once in init.
 * Each setData call replaces the stored pairs, removes every child and rebuilds the rows. With
 * Gravity.END, each row is a horizontal pair of views: the title on the left and the content
 * pushed to the right. With any other gravity, each row is a single text view whose two parts are
 * coloured with spans.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

import org.jetbrains.anko.dip

class DisplayTextView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The pairs currently shown. Both setData overloads clear and refill it before the layout is
     * rebuilt.
     */
    private val dataList by lazy { ArrayList<Pair<String, String>>() }
    private var textSize: Int = 0
    @ColorInt
    private var titleTextColor: Int = 0
    @ColorInt
    private var contentTextColor: Int = 0
    private var textLineHeight = 0
    private var padding: Int = 0

    companion object {
        private var PADDING_DP = 15
        /**
         * This is passed as the default to getDimensionPixelSize, so it means 15 raw pixels, not
         * sp or dp.
         */
        private var DEFAULT_TEXT_SIZE = 15
        private var DEFAULT_COLOR = R.color.colorPrimary
    }

    init {

        orientation = VERTICAL

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DisplayTextView)
        textSize = typedArray.getDimensionPixelSize(R.styleable.DisplayTextView_dtv_text_size,
                DEFAULT_TEXT_SIZE)

        val defaultColor = ContextCompat.getColor(context, DEFAULT_COLOR)

        titleTextColor = typedArray.getColor(R.styleable.DisplayTextView_dtv_title_text_color,
                defaultColor)
        contentTextColor = typedArray.getColor(R.styleable.DisplayTextView_dtv_content_text_color,
                defaultColor)

        // The line height defaults to the text size, which makes the vertical spacing in the
        // layout methods zero.
        textLineHeight = typedArray.getDimension(R.styleable.DisplayTextView_dtv_line_height,
                textSize.toFloat()).toInt()

        // dip converts dp to pixels by screen density; for example, 15 dp at density 2 gives 30
        // px.
        padding = typedArray.getDimensionPixelSize(R.styleable.DisplayTextView_dtv_padding,
                dip(PADDING_DP))

        typedArray.recycle()

    }

    fun setData(titleList: ArrayList<String>,
                contentList: ArrayList<String>, gravity: Int = Gravity.START) {
        dataList.clear()
        // Pairing stops at the shorter list, so 3 titles and 2 contents produce 2 rows and drop
        // the third title.
        for (i in 0 until Math.min(titleList.size, contentList.size)) {
            dataList.add(Pair(titleList[i], contentList[i]))
        }
        // Only Gravity.END selects the split layout; LEFT, RIGHT, CENTER and any other value fall
        // back to the combined layout.
        when (gravity) {
            Gravity.END -> initLayoutWithEnd()
            Gravity.START -> initLayout()
            else -> initLayout()
        }
    }

    fun setData(dataList: ArrayList<Pair<String, String>>, gravity: Int = Gravity.START) {
        this.dataList.clear()
        // The elements are copied, so later changes to the caller's list are not shown until
        // setData is called again.
        this.dataList.addAll(dataList)
        when (gravity) {
            Gravity.END -> initLayoutWithEnd()
            Gravity.START -> initLayout()
            else -> initLayout()
        }
    }

    private fun initLayout() {
        removeAllViews()
        dataList.forEach {
            val title = it.first
            // Title and content are joined with no separator, so any colon or space must already
            // be in the title.
            val text = title + it.second
            // Half the gap between line height and text size becomes top and bottom padding;
            // integer division truncates, so 25 − 16 = 9 gives 4 px on each side.
            val spacing = (textLineHeight - textSize) / 2
            val textView = RegularText(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            textView.setPadding(padding, spacing, padding, spacing)
            // With a multiplier of 0 the font height contributes nothing, so each line is
            // textLineHeight pixels tall.
            textView.setLineSpacing(textLineHeight.toFloat(), 0F)
            textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            val spannableStringBuilder = SpannableStringBuilder(text)
            // The title colour covers 0 until title.length and the content colour covers the rest;
            // for "Hall: " plus "A3" that is 0–6 and 6–8.
            spannableStringBuilder.setSpan(ForegroundColorSpan(titleTextColor), 0, title.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(ForegroundColorSpan(contentTextColor), title.length,
                    text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannableStringBuilder
            addView(textView)
        }
    }

    private fun initLayoutWithEnd() {
        removeAllViews()
        dataList.forEach {
            val title = it.first
            val content = it.second
            val spacing = (textLineHeight - textSize) / 2

            val titleTextView = RegularText(context)
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            titleTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

            titleTextView.text = title
            titleTextView.setTextColor(titleTextColor)
            titleTextView.setLineSpacing(textLineHeight.toFloat(), 0F)
            titleTextView.setPadding(padding, spacing, padding, spacing)

            val contentTextView = RegularText(context)
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            // The content view fills the width left after the title, and its END gravity aligns
            // the text to the row's far edge.
            contentTextView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            contentTextView.gravity = Gravity.END
            contentTextView.text = content
            contentTextView.setTextColor(contentTextColor)
            contentTextView.setLineSpacing(textLineHeight.toFloat(), 0F)
            contentTextView.setPadding(padding, spacing, padding, spacing)

            val linearLayout = LinearLayout(context)
            linearLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            linearLayout.orientation = HORIZONTAL
            linearLayout.addView(titleTextView)
            linearLayout.addView(contentTextView)

            addView(linearLayout)
        }
    }


}
