/*
 * Draws a full-width divider one raw pixel (not dp) high in the dividerLine color, both set in its
 * only constructor.
 */
package com.lannovia.exhibition.component.divider

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import org.jetbrains.anko.backgroundColor

class DividerLine : View {

    constructor(context: Context) : super(context) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        backgroundColor = ContextCompat.getColor(context, R.color.dividerLine)
    }

}
