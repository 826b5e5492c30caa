/*
 * A RecyclerView that passes each size change on to an optional listener.
 */
package com.lannovia.exhibition.component.list

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * 可响应自身尺寸变化的 RecyclerView
 */
class ResizeRecycler @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var sizeChangedListener: ResizeRecyclerListener? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // This runs after super, so the listener sees the view already at its new size; with no
        // listener set, nothing else happens.
        sizeChangedListener?.onSizeChanged(w, h, oldw, oldh)
    }
}
