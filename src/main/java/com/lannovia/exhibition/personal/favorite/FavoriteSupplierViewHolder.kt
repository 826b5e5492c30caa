/*
 * Holds the views of one favorite-supplier row so an adapter can bind them without looking them up
 * again. Each field is found once, when the holder is built, so the row layout must contain every
 * one of these ids.
 */
package com.lannovia.exhibition.personal.favorite

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.SwipeFrameLayout
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.find

/**
 * 收藏的供应商
 */
class FavoriteSupplierViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val containerView: SwipeFrameLayout = itemView.find(R.id.containerSwipeFrame)
    val deleteView: RegularText = itemView.find(R.id.deleteText)
    val contentView: RelativeLayout = itemView.find(R.id.container)

    // 供应商信息
    val supplierPicture: ImageView = itemView.find(R.id.supplierPicture)
    val supplierNameText: RegularText = itemView.find(R.id.supplierNameText)
    /**
     * This field is bound to the supplierLocationValueText id, even though its name says address.
     */
    val supplierAddressText:RegularText = itemView.find(R.id.supplierLocationValueText)
    val nameText: TextView = itemView.find(R.id.nameText)
    val communicateText: RegularText = itemView.find(R.id.communicateText)
    val dividerLine: View = itemView.find(R.id.dividerLine)
}
