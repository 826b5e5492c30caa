/*
 * Holds the views of one item_drawing_list row. They are looked up by id once, when the holder is
 * created, so DrawingListAdapter can fill them on every bind without searching again.
 */
package com.lannovia.exhibition.personal.favorite

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.find

class DrawingListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * DrawingListAdapter attaches the details click to this area and shows or hides the two
     * dividers for each position.
     */
    val contentView: ConstraintLayout = itemView.find(R.id.contentConstraint)
    val drawingPictureImage: ImageView = itemView.find(R.id.drawingPictureImage)
    val drawingNameText: RegularText = itemView.find(R.id.drawingNameText)
    val areaText: RegularText = itemView.find(R.id.areaText)
    val openDirectionText: RegularText = itemView.find(R.id.openDirectionText)
    val priceText: RegularText = itemView.find(R.id.priceText)
    val topDivider: View = itemView.find(R.id.topDivider)
    val bottomDivider: View = itemView.find(R.id.bottomDivider)
}
