/*
 * Looks up every row view once, when the holder is created, so the adapter reuses these references
 * on each bind instead of searching the view tree again. Each find casts to the declared type, so
 * a missing id or a mismatched view type fails at creation.
 */
package com.lannovia.exhibition.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.find

class PackageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val containerView: RelativeLayout = itemView.find(R.id.containerView)
    val pictureImage: ImageView = itemView.find(R.id.pictureImage)
    val nameText: RegularText = itemView.find(R.id.nameText)
    val openDirectionValueText: RegularText = itemView.find(R.id.openDirectionValueText)
    val priceText: RegularText = itemView.find(R.id.priceText)
    val areaValueText: RegularText = itemView.find(R.id.areaValueText)
    /**
     * The property is named hotLabelView, but it reads the view with id hotLabelImage.
     */
    val hotLabelView: ImageView = itemView.find(R.id.hotLabelImage)
    val dividerLine: View = itemView.find(R.id.dividerLine)
    val communicateRelative: RelativeLayout = itemView.find(R.id.communicateRelative)
    val communicateText: RegularText = itemView.find(R.id.communicateText)

}
