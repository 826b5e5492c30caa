/*
 * Finds the child views of one drawing trade list row once, when the holder is created, so an
 * adapter can fill each row without looking its views up again. Every field is a non-null type, so
 * a row layout missing any of these ids fails when the holder is built.
 */
package com.lannovia.exhibition.personal.drawing

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingRegularText
import com.lannovia.exhibition.component.font.RegularText

class DrawingTradeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val containerView: LinearLayout = itemView.findViewById(R.id.containerLinear)
    val topDivider: FrameLayout = itemView.findViewById(R.id.topDivider)
    val statusText: RegularText = itemView.findViewById(R.id.statusText)
    val orderNumberText: RegularText = itemView.findViewById(R.id.orderNumberText)
    val pictureImage: ImageView = itemView.findViewById(R.id.pictureImage)
    val nameText: NoPaddingRegularText = itemView.findViewById(R.id.nameText)
    val priceText: NoPaddingRegularText = itemView.findViewById(R.id.priceText)
    /**
     * Bound to the open-direction value view, so orientation text goes there.
     */
    val orientationText: NoPaddingRegularText = itemView.findViewById(R.id.openDirectionValueText)
    /**
     * Holds the area value view, not its label.
     */
    val areaText: NoPaddingRegularText = itemView.findViewById(R.id.areaValueText)
    /**
     * The three action texts below are separate views, so an adapter can show or hide each one for
     * a given row.
     */
    val payOrderText: RegularText = itemView.findViewById(R.id.payOrderText)
    val confirmText: RegularText = itemView.findViewById(R.id.confirmText)
    val deleteText: RegularText = itemView.findViewById(R.id.deleteText)

}
