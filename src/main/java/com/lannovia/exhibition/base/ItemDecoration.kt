/*
 * Reserves space for and paints dividers between RecyclerView items. getItemOffsets leaves
 * dividerWidth pixels on each item's trailing side: the bottom in vertical lists and the right in
 * horizontal ones. Grid items past the first span also get that gap on the leading cross-axis
 * side. onDraw then fills strips of that width along each visible child's right and bottom edges
 * using the shared paint. The layout manager is cached on the first offset query, and both setters
 * return this so width and color can be chained.
 */
package com.lannovia.exhibition.base

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorInt
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class ItemDecoration : RecyclerView.ItemDecoration {
    /**
     * Thickness in pixels of both the reserved offset and the painted strip; the constructor sets
     * it to 1.
     */
    private var dividerWidth: Int = 0
    private var paint: Paint? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    constructor() : super() {
        dividerWidth = 1
        initPaint()
        // Default divider color until setDividerColor replaces it.
        paint!!.color = -0x222223
    }

    private fun initPaint() {
        // The Paint is created only once, so setDividerColor changes the color of that same Paint
        // object.
        if (paint == null) {
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint!!.style = Paint.Style.FILL
        }
    }

    fun setDividerWidth(dividerWidth: Int): ItemDecoration {
        this.dividerWidth = dividerWidth
        return this
    }

    fun setDividerColor(@ColorInt color: Int): ItemDecoration {
        initPaint()
        paint!!.color = color
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State?) {
        super.getItemOffsets(outRect, view, parent, state)
        // Cached from the first parent seen; later calls reuse it even if another RecyclerView or
        // layout manager comes through.
        if (layoutManager == null) {
            layoutManager = parent.layoutManager
        }
        if (layoutManager is LinearLayoutManager) {
            val orientation = (layoutManager as LinearLayoutManager).orientation

            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.bottom = dividerWidth
            } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.right = dividerWidth
            }


            // GridLayoutManager extends LinearLayoutManager, so grid items get the trailing offset
            // above plus a leading gap when they are not in the first span. For example, in a
            // vertical three-span grid, spans 1 and 2 get left = dividerWidth and span 0 gets
            // none.
            if (layoutManager is GridLayoutManager) {
                val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams?
                if (orientation == GridLayoutManager.VERTICAL && layoutParams != null
                        && layoutParams.spanIndex > 0) {
                    outRect.left = dividerWidth
                } else if (orientation == GridLayoutManager.HORIZONTAL && layoutParams != null
                        && layoutParams.spanIndex > 0) {
                    outRect.top = dividerWidth
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        super.onDraw(canvas, parent, state)
        // Half the width, rounded up, which stretches each strip past the child's edges so the
        // strips of neighbouring children meet at corners; width 3 gives 2 and width 1 gives 1.
        val offSet = Math.ceil((1.0f * dividerWidth / 2).toDouble()).toInt()
        var child: View
        var params: RecyclerView.LayoutParams
        for (i in 0..parent.childCount - 1) {
            child = parent.getChildAt(i)
            params = child.layoutParams as RecyclerView.LayoutParams
            // Vertical strip just right of the child, past its right margin, extended by offSet
            // above and below.
            var left = child.right + params.rightMargin
            var right = left + dividerWidth
            var top = child.top - offSet - params.topMargin
            var bottom = child.bottom + offSet + params.bottomMargin
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint!!)
            // Horizontal strip just under the child, past its bottom margin, extended by offSet to
            // the left and right.
            left = child.left - offSet - params.leftMargin
            right = child.right + offSet + params.rightMargin
            top = child.bottom + params.bottomMargin
            bottom = top + dividerWidth
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint!!)
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        super.onDrawOver(canvas, parent, state)
    }
}
