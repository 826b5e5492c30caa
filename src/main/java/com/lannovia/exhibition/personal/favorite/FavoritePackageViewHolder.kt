/*
 * Looks up each child view of a favorite-package row once, when the holder is created, so the
 * adapter can rebind recycled rows without searching again. containerView is the swipe frame whose
 * margin the adapter changes. deleteView, contentView and communicateText take clicks, and the
 * other views show the package's fields.
 */
package com.lannovia.exhibition.personal.favorite

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.SwipeFrameLayout
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.find

class FavoritePackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val containerView = itemView.find<SwipeFrameLayout>(R.id.containerSwipeFrame)
    val deleteView = itemView.find<RegularText>(R.id.deleteText)
    val contentView = itemView.find<RelativeLayout>(R.id.contentLayout)

    val pictureImage = itemView.find<ImageView>(R.id.pictureImage)
    val nameText = itemView.find<RegularText>(R.id.nameText)
    /**
     * Bound to the open-direction value view, which the adapter fills with pathname.
     */
    val orientationText = itemView.find<RegularText>(R.id.openDirectionValueText)
    val priceText = itemView.find<RegularText>(R.id.priceText)
    /**
     * Bound to the area value view, which the adapter fills with spacename.
     */
    val spaceText = itemView.find<RegularText>(R.id.areaValueText)
    val dividerLine = itemView.find<View>(R.id.dividerLine)
    val communicateText = itemView.find<RegularText>(R.id.communicateText)
}
