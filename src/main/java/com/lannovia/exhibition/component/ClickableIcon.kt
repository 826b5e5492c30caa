/*
 * Builds a compound control from a text view and an image view inside a constraint layout, and
 * switches the image, text and text color between a selected and an unselected set. Values are
 * read once from XML attributes in init, which adds the two children, sizes them through initSize
 * and places them through initLayout. setProperty and setOrientation later replace those values
 * and rerun the matching step. Setting tabSelected pushes one of the two sets into the children,
 * and initSize always leaves the control unselected.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingRegularText

import org.jetbrains.anko.AnkoContext

/*
 * 带Icon和文字、可切换选中状态的View
 */
class ClickableIcon : ConstraintLayout {
    /**
     * The defaults here are resource ids, but every constructor runs init, which overwrites both
     * with resolved color values read from attributes.
     */
    var selectedColor: Int = R.color.colorPrimary
    var unselectedColor: Int = R.color.textLight

    var selectedImageSrc = R.mipmap.ic_launcher
    var unselectedImageSrc = R.mipmap.ic_launcher

    var selectedTextRes: Int = R.string.app_name
    var unselectedTextRes: Int = R.string.app_name
    /**
     * Pixels. Text size, image width and image height all fall back to DEFAULT_SIZE, so 15 px when
     * the attribute is missing.
     */
    var textSize: Int = DEFAULT_SIZE

    var imageWidth: Int = 0
    var imageHeight: Int = 0

    /**
     * HORIZONTAL puts the image at the start side of the text and VERTICAL puts it above. Any
     * other value makes initLayout throw.
     */
    var orientation: Int = VERTICAL
    /**
     * DEFAULT_INTERVAL (-1) means no spacing is applied. Any other value becomes the outer margin
     * of both ends of the chain in initLayout.
     */
    var interval: Int = DEFAULT_INTERVAL

    private lateinit var navigationImage: ImageView
    private lateinit var navigationText: NoPaddingRegularText

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet? = null) = AnkoContext.createDelegate(this).apply {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ClickableIcon)

        selectedColor = array.getColor(R.styleable.ClickableIcon_selected_color, ContextCompat.getColor(context, R.color.colorPrimary))
        unselectedColor = array.getColor(R.styleable.ClickableIcon_unselected_color, ContextCompat.getColor(context, R.color.textPrimary))

        selectedImageSrc = array.getResourceId(R.styleable.ClickableIcon_selected_image_src, R.mipmap.ic_launcher)
        unselectedImageSrc = array.getResourceId(R.styleable.ClickableIcon_unselected_image_src, R.mipmap.ic_launcher)

        selectedTextRes = array.getResourceId(R.styleable.ClickableIcon_selected_text_res, R.string.app_name)
        unselectedTextRes = array.getResourceId(R.styleable.ClickableIcon_unselected_text_res, R.string.app_name)
        textSize = array.getDimensionPixelSize(R.styleable.ClickableIcon_text_size, DEFAULT_SIZE)

        imageWidth = array.getDimensionPixelSize(R.styleable.ClickableIcon_image_width, DEFAULT_SIZE)
        imageHeight = array.getDimensionPixelSize(R.styleable.ClickableIcon_image_height, DEFAULT_SIZE)

        orientation = array.getInt(R.styleable.ClickableIcon_interval_orientation, VERTICAL)
        interval = array.getDimensionPixelSize(R.styleable.ClickableIcon_interval, DEFAULT_INTERVAL)

        navigationText = NoPaddingRegularText(context)
        navigationImage = ImageView(context)

        // The constraints in initLayout refer to the children by these fixed ids. The ids must
        // differ from ConstraintSet.PARENT_ID, which is 0.
        navigationText.id = 1
        navigationImage.id = 2

        addView(navigationText)
        addView(navigationImage)

        navigationText.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // The image needs its own params before initSize runs, because initSize edits
        // navigationImage.layoutParams in place rather than creating them.
        navigationImage.layoutParams = ConstraintLayout.LayoutParams(imageWidth, imageHeight)

        // initSize applies the size and the unselected state first. initLayout then copies that
        // image size into new constrained params.
        initSize(textSize, imageWidth, imageHeight)
        initLayout()

        array.recycle()
    }

    /**
     * The colors are resolved color values, as init stores them, not color resource ids.
     */
    fun setProperty(
            @ColorInt selectedColor: Int, @ColorInt unselectedColor: Int,
            @DrawableRes selectedImageSrc: Int, @DrawableRes unselectedImageSrc: Int,
            @StringRes selectedTextRes: Int, @StringRes unselectedTextRes: Int,
            textSize: Int, imageWidth: Int, imageHeight: Int) {
        this.selectedColor = selectedColor
        this.unselectedColor = unselectedColor

        this.selectedImageSrc = selectedImageSrc
        this.unselectedImageSrc = unselectedImageSrc

        this.selectedTextRes = selectedTextRes
        this.unselectedTextRes = unselectedTextRes

        this.textSize = textSize
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight

        // Only sizes and content are reapplied, so the constraints stay. initSize also resets the
        // control to unselected, whatever tabSelected was before.
        initSize(textSize, imageWidth, imageHeight)
    }

    fun setOrientation(orientation: Int, interval: Int) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw RuntimeException("orientation must be HORIZONTAL OR VERTICAL")
        }

        this.orientation = orientation
        this.interval = interval

        // Rebuilds the params of both children, and the image keeps its current width and height.
        initLayout()
    }


    private fun initSize(textSize: Int, imageWidth: Int, imageHeight: Int) {
        // Before a parent assigns params, the control gets MATCH_PARENT on both sides. Later calls
        // keep whatever params it already has.
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // Editing the existing params keeps the constraints set by initLayout. Reassigning them
        // makes the new size get laid out.
        navigationImage.layoutParams.apply {
            width = imageWidth
            height = imageHeight
            navigationImage.layoutParams = this
        }

        navigationText.apply {
            // textSize is already in pixels, so it is applied with COMPLEX_UNIT_PX and not scaled
            // again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            setIncludeFontPadding(false)
        }

        tabSelected = false
    }

    private fun initLayout() {
        // Fresh params, so no anchor, margin or chain style of an earlier orientation or interval
        // is left behind; the image keeps its size.
        val imageParam = ConstraintLayout.LayoutParams(navigationImage.layoutParams.width, navigationImage.layoutParams.height)
        val textParam = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        // The image's start is tied to the parent and its end to the text, and the text is tied
        // the reverse way. This makes the pair a horizontal chain with the image as its head,
        // which is why the chain style is set on imageParam.
        if (orientation == HORIZONTAL) {
            imageParam.topToTop = ConstraintSet.PARENT_ID
            imageParam.bottomToBottom = ConstraintSet.PARENT_ID
            imageParam.startToStart = ConstraintSet.PARENT_ID
            imageParam.endToStart = navigationText.id

            textParam.topToTop = ConstraintSet.PARENT_ID
            textParam.bottomToBottom = ConstraintSet.PARENT_ID
            textParam.startToEnd = navigationImage.id
            textParam.endToEnd = ConstraintSet.PARENT_ID

            // Example: interval 8 gives the image an 8 px start margin and the text an 8 px end
            // margin. Spread-inside then pins both ends 8 px from the parent edges and leaves the
            // rest of the width between them. With -1, the chain keeps its default spread style
            // and has no margins.
            if (interval != DEFAULT_INTERVAL) {
                imageParam.horizontalChainStyle = ConstraintSet.CHAIN_SPREAD_INSIDE
                imageParam.setMargins(interval, 0, 0, 0)
                textParam.setMargins(0, 0, interval, 0)
            }

            navigationText.layoutParams = textParam
            navigationImage.layoutParams = imageParam

        } else if (orientation == VERTICAL) {
            // This is the same chain laid out vertically, with the image on top as head and the
            // text below it.
            imageParam.startToStart = ConstraintSet.PARENT_ID
            imageParam.endToEnd = ConstraintSet.PARENT_ID
            imageParam.topToTop = ConstraintSet.PARENT_ID
            imageParam.bottomToTop = navigationText.id

            textParam.startToStart = ConstraintSet.PARENT_ID
            textParam.endToEnd = ConstraintSet.PARENT_ID
            textParam.topToBottom = navigationImage.id
            textParam.bottomToBottom = ConstraintSet.PARENT_ID

            // The interval becomes the image's top margin and the text's bottom margin.
            if (interval != DEFAULT_INTERVAL) {
                imageParam.verticalChainStyle = ConstraintSet.CHAIN_SPREAD_INSIDE
                imageParam.setMargins(0, interval, 0, 0)
                textParam.setMargins(0, 0, 0, interval)
            }

            navigationText.layoutParams = textParam
            navigationImage.layoutParams = imageParam
        } else {
            // This is reached when the orientation came from an attribute value other than 1 or 2,
            // since setOrientation checks its own argument before calling here.
            throw RuntimeException("orientation must be HORIZONTAL OR VERTICAL")
        }
    }

    /**
     * The setter applies the matching text, color and image before storing the value, so assigning
     * the same value again reapplies them.
     */
    var tabSelected = false
        set(value) {
            if (value) {
                changeLayout(selectedTextRes, selectedColor, selectedImageSrc)
            } else {
                changeLayout(unselectedTextRes, unselectedColor, unselectedImageSrc)
            }

            field = value
        }

    /**
     * textColor must be a resolved color int, while textRes and imageRes are resource ids.
     */
    private fun changeLayout(@StringRes textRes: Int, @ColorInt textColor: Int, @DrawableRes imageRes: Int) {
        navigationImage.setImageResource(imageRes)
        navigationText.setText(textRes)
        navigationText.setTextColor(textColor)
    }


    companion object {
        /**
         * Pixel default for the text size and the image size when their attributes are absent.
         */
        @JvmField
        var DEFAULT_SIZE = 15
        @JvmField
        var DEFAULT_INTERVAL = -1

        /**
         * setOrientation and initLayout accept only these two values.
         */
        @JvmField
        var HORIZONTAL = 1
        @JvmField
        var VERTICAL = 2
    }
}
