/*
 * Combines a title text and a switch, inflated from view_switch_card, into one card whose title
 * and checked state come from the sc_title and sc_checked attributes or from code. isChecked and
 * the listener setter pass straight to the switch, so the card keeps no state of its own.
 */
package com.lannovia.exhibition.component.form

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.SimpleSwitch
import com.lannovia.exhibition.component.font.RegularText

import kotlinx.android.synthetic.main.view_switch_card.view.*

class SwitchCard : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        // Inflating first matters: the attribute handling below writes to titleText and
        // switchButton, which exist only after this call.
        LayoutInflater.from(context).inflate(R.layout.view_switch_card, this, true)

        val typedArray = context.obtainStyledAttributes(attr, R.styleable.SwitchCard)
        // Both attributes are optional.
        isChecked = typedArray.getBoolean(R.styleable.SwitchCard_sc_checked, false)

        // getResourceId returns the -1 default when sc_title is absent, so the layout's own title
        // text stays in place.
        val title = typedArray.getResourceId(R.styleable.SwitchCard_sc_title, -1)
        if (title != -1) {
            setTitle(title)
        }

        typedArray.recycle()
    }

    fun setTitle(title: String) {
        titleText.text = title
    }

    fun setTitle(@StringRes titleRes: Int) {
        titleText.setText(titleRes)
    }

    var isChecked: Boolean
        get() = switchButton.isChecked
        set(checked) {
            switchButton.isChecked = checked
        }

    fun setOnCheckedChangeListener(listener: SimpleSwitch.OnCheckedChangeListener) {
        switchButton.onCheckedChangeListener = listener
    }
}
