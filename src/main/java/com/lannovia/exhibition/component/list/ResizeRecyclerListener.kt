/*
 * Gets a view's new and old width and height, in pixels, after it resizes.
 */
package com.lannovia.exhibition.component.list

interface ResizeRecyclerListener {
    fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int)
}
