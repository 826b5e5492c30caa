/*
 * Looks up every view of one item_drawing_list row once, when the holder is created.
 * DrawingListAdapter can then set the image, texts, divider visibility and click listener on each
 * bind without searching the view tree again.
 */
package com.lannovia.exhibition.drawing

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

/**
 *  美术展位图
 */

class DrawingListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The row container that the adapter gives the click listener to.
     */
    val contentView: ConstraintLayout = itemView.findViewById(R.id.contentConstraint)
    val drawingPictureImage: ImageView = itemView.findViewById(R.id.drawingPictureImage)
    val drawingNameText: RegularText = itemView.findViewById(R.id.drawingNameText)
    val areaText: RegularText = itemView.findViewById(R.id.areaText)
    val openDirectionText: RegularText = itemView.findViewById(R.id.openDirectionText)
    val priceText: RegularText = itemView.findViewById(R.id.priceText)
    val topDivider: View = itemView.findViewById(R.id.topDivider)
    val bottomDivider: View = itemView.findViewById(R.id.bottomDivider)
}
