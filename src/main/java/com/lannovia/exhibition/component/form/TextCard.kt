/*
 * Builds a card with a title, a content area and two optional images, whose behaviour is chosen by
 * an integer mode. Content is held twice, in an editable field and a plain text view, and
 * setContent decides which of the two is visible from the mode at the time of the call. Setting
 * mode stores the value and then runs the matching setXMode method, which toggles the select and
 * label images and whether the edit field takes focus. The constructor inflates the layout,
 * applies each optional layout attribute, and applies tc_mode last; most setters return the card
 * so calls can be chained.
 */
package com.lannovia.exhibition.component.form

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.font.RegularText

import kotlinx.android.synthetic.main.view_text_card.view.*

import org.jetbrains.anko.onClick

class TextCard : BaseTextCard {

    /**
     * The allowed values for mode. The layout attribute tc_mode uses the same numbers.
     */
    companion object {

        @JvmField
        val TEXT: Int = 0
        @JvmField
        var EDIT: Int = 1
        @JvmField
        var SELECT: Int = 2
        @JvmField
        var EDIT_LABEL: Int = 3
        @JvmField
        var SELECT_LABEL: Int = 4
    }

    /**
     * Unknown values are stored but match no branch, so the views stay as the previous mode left
     * them. The field is written before dispatch, so later setContent calls see the new mode.
     */
    var mode: Int = TEXT
        set(value) {
            field = value
            if (value == TEXT) {
                setTextMode()
            } else if (value == SELECT) {
                setSelectMode()
            } else if (value == EDIT) {
                setEditMode()
            } else if (value == EDIT_LABEL) {
                setEditLabelMode()
            } else if (value == SELECT_LABEL) {
                setSelectLabelMode()
            }
        }

    // Only applied to the edit field.
    fun setSingleLine(value: Boolean) {
        contentEdit.setSingleLine(value)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_text_card, this, true)

        val typedArray = context.obtainStyledAttributes(attr, R.styleable.TextCard)

        // Each attribute uses -1 as its "not given" default and is applied only when set, so the
        // layout's defaults stay otherwise.
        val title = typedArray.getResourceId(R.styleable.TextCard_tc_title, -1)
        if (title != -1) {
            setTitle(title)
        }

        val titleColor = typedArray.getColor(R.styleable.TextCard_tc_title_color, -1)
        if (titleColor != -1) {
            setTitleColor(titleColor)
        }

        // When this runs, mode still holds its initial TEXT value because tc_mode is read below,
        // so this setContent call shows the edit field; the later mode change does not alter
        // content visibility.
        val content = typedArray.getResourceId(R.styleable.TextCard_tc_content, -1)
        if (content != -1) {
            setContent(content)
        }

        val contentColor = typedArray.getColor(R.styleable.TextCard_tc_content_color, -1)
        if (contentColor != -1) {
            setContentColor(contentColor)
        }

        val hint = typedArray.getResourceId(R.styleable.TextCard_tc_hint, -1)
        if (hint != -1) {
            setHint(hint)
        }

        val hintColor = typedArray.getColor(R.styleable.TextCard_tc_hint_color, -1)
        if (hintColor != -1) {
            setHintColor(hintColor)
        }

        val labelImageSrc = typedArray.getResourceId(R.styleable.TextCard_tc_label_image, -1)
        if (labelImageSrc != -1) {
            setLabelImageSrc(labelImageSrc)
        }

        mode = typedArray.getInt(R.styleable.TextCard_tc_mode, TEXT)

        typedArray.recycle()
    }

    fun setTitle(title: String): TextCard {
        titleText.text = title
        return this
    }

    fun setTitle(@StringRes titleRes: Int): TextCard {
        titleText.setText(titleRes)
        return this
    }

    fun getTitle(): String {
        return titleText.text.toString()
    }

    fun setTitleColor(@ColorInt color: Int): TextCard {
        titleText.setTextColor(color)
        return this
    }

    fun setHint(hint: String): TextCard {
        contentEdit.hint = hint
        return this
    }

    fun setHint(@StringRes hintRes: Int): TextCard {
        contentEdit.setHint(hintRes)
        return this
    }

    fun getHint(): String {
        return contentEdit.hint.toString()
    }

    fun setHintColor(@ColorInt color: Int): TextCard {
        contentEdit.setHintTextColor(color)
        return this
    }

    fun setInputType(inputType: Int): TextCard {
        contentEdit.inputType = inputType
        return this
    }

    /**
     * The text view replaces the edit field only in SELECT mode with non-empty content; for
     * example, mode SELECT with "" or null keeps the edit field so its hint shows, and
     * SELECT_LABEL always keeps the edit field here.
     */
    override fun setContent(content: String?) {
        contentText.text = content
        contentEdit.setText(content)

        if ((mode == SELECT) && !TextUtils.isEmpty(content)) {
            contentEdit.visibility = View.GONE
            contentText.visibility = View.VISIBLE
        } else {
            contentEdit.visibility = View.VISIBLE
            contentText.visibility = View.GONE
        }
    }

    /**
     * Unlike the String overload, this one shows the text view in both SELECT and SELECT_LABEL and
     * does not check for empty text.
     */
    fun setContent(@StringRes contentRes: Int): TextCard {
        contentText.setText(contentRes)
        contentEdit.setText(contentRes)

        if ((mode == SELECT) || (mode == SELECT_LABEL)) {
            contentEdit.visibility = View.GONE
            contentText.visibility = View.VISIBLE
        } else {
            contentEdit.visibility = View.VISIBLE
            contentText.visibility = View.GONE
        }
        return this
    }

    fun setContentColor(@ColorInt color: Int): TextCard {
        // Only the edit field is recoloured; the content text view keeps its layout colour.
        contentEdit.setTextColor(color)
        return this
    }

    fun setLabelImageSrc(@DrawableRes imageSrc: Int): TextCard {
        labelImage.setImageResource(imageSrc)
        return this
    }

    fun setTextMode(): TextCard {
        selectImage.visibility = View.GONE
        labelImage.visibility = View.GONE
        contentEdit.isFocusable = false
        // The non-focusable edit field forwards taps to the card.
        contentEdit.onClick { performClick() }
        return this
    }

    fun setEditMode(): TextCard {
        selectImage.visibility = View.GONE
        labelImage.visibility = View.GONE
        // Clearing focusable in another mode cleared focusable-in-touch-mode too; this sets both.
        contentEdit.isFocusableInTouchMode = true
        return this
    }

    fun setReadOnly(): TextCard {
        // Only focus is removed; the images and any click forwarding set by the current mode stay
        // as they are.
        contentEdit.isFocusable = false
        return this
    }

    /**
     * Returns the edit field even in modes where it is hidden or not focusable.
     */
    override fun getEditTextView(): EditText {
        return contentEdit
    }

    fun getTextView(): TextView {
        return contentText
    }

    fun setEditLabelMode(): TextCard {
        selectImage.visibility = View.GONE
        labelImage.visibility = View.VISIBLE
        contentEdit.isFocusableInTouchMode = true
        return this
    }

    fun setSelectLabelMode(): TextCard {
        selectImage.visibility = View.GONE
        labelImage.visibility = View.VISIBLE
        // Same focus and tap handling as SELECT mode, but with the label image shown instead of
        // the select image.
        contentEdit.isFocusable = false
        contentEdit.onClick { performClick() }
        return this
    }

    fun setSelectMode(): TextCard {
        selectImage.visibility = View.VISIBLE
        labelImage.visibility = View.GONE
        contentEdit.isFocusable = false
        contentEdit.onClick { performClick() }
        return this
    }
}
