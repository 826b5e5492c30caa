/*
 * A FrameLayout that inflates a title text and a content text from its layout, then styles them
 * from the TitleCard XML attributes. The init block sends each attribute through the same public
 * setters that callers use later, so XML and code share one path. Each setter looks the child up
 * by id on every call and returns the card, so calls can be chained.
 */
package com.lannovia.exhibition.component.form

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.Px
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.onClick

class TitleCard @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_title_card, this, true)

        // The typed array is recycled at the end, so every attribute read must happen inside this
        // apply block before recycle().
        context.obtainStyledAttributes(attrs, R.styleable.TitleCard).apply {
            // -1 marks a missing attribute, and only a real resource id reaches setTitle, so a
            // card without titleStr keeps the text its layout gives.
            getResourceId(R.styleable.TitleCard_titleStr, -1)
                    .takeIf { it != -1 }?.let { setTitle(it) }

            getResourceId(R.styleable.TitleCard_contentStr, -1)
                    .takeIf { it != -1 }?.let { setContent(it) }

            // Unlike strings and sizes, colors are always applied; without titleTextColor the
            // title falls back to textDark.
            val defaultTitleColor = ContextCompat.getColor(context, R.color.textDark)
            setTitleColor(getColor(R.styleable.TitleCard_titleTextColor, defaultTitleColor))

            val defaultContentColor = ContextCompat.getColor(context, R.color.colorPrimary)
            setContentColor(getColor(R.styleable.TitleCard_contentTextColor, defaultContentColor))

            // The size comes back already in whole pixels, so 16sp at density 2.0 gives 32, and
            // setTitleTextSize applies it as px so it is not scaled twice.
            getDimensionPixelSize(R.styleable.TitleCard_titleTextSize, -1)
                    .takeIf { it != -1 }?.let { setTitleTextSize(it) }

            getDimensionPixelSize(R.styleable.TitleCard_contentTextSize, -1)
                    .takeIf { it != -1 }?.let { setContentTextSize(it) }

            recycle()
        }
    }

    fun setTitle(title: String): TitleCard {
        (findViewById(R.id.titleText) as RegularText).text = title
        return this
    }

    fun setTitle(@StringRes titleRes: Int): TitleCard {
        (findViewById(R.id.titleText) as RegularText).setText(titleRes)
        return this
    }

    fun setContent(content: String): TitleCard {
        (findViewById(R.id.contentText) as RegularText).text = content
        return this
    }

    fun setContent(@StringRes contentRes: Int): TitleCard {
        (findViewById(R.id.contentText) as RegularText).setText(contentRes)
        return this
    }

    fun setTitleColor(@ColorInt color: Int): TitleCard {
        (findViewById(R.id.titleText) as RegularText).setTextColor(color)
        return this
    }

    fun setContentColor(@ColorInt color: Int): TitleCard {
        (findViewById(R.id.contentText) as RegularText).setTextColor(color)
        return this
    }

    fun setTitleTextSize(@Px size: Int): TitleCard {
        (findViewById(R.id.titleText) as RegularText).setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        return this
    }

    fun setContentTextSize(@Px size: Int): TitleCard {
        (findViewById(R.id.contentText) as RegularText).setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
        return this
    }

    /**
     * The handler is attached to the content text alone; unlike the setters this returns nothing,
     * so it ends a call chain.
     */
    fun onContentClick(func: () -> Unit) {
        (findViewById(R.id.contentText) as RegularText).onClick { func() }
    }
}
