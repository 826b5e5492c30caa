/*
 * Holds the views of one supplier order row for RecyclerView reuse. The lookups run once, at
 * construction. Besides the text fields, it exposes the container layout, the supplier image and
 * two divider frames, so whoever binds the row can change its look as well as its content.
 */
package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingBoldText
import com.lannovia.exhibition.component.font.RegularText

/**
 * Every id below must exist in the inflated layout. Each view's class must match its declared
 * field type, or construction fails.
 */
class SupplierOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val containerView: LinearLayout = itemView.findViewById(R.id.containerLinear)
    val orderNumberText: RegularText = itemView.findViewById(R.id.orderNumberText)
    val statusText: RegularText = itemView.findViewById(R.id.statusText)
    val supplierPictureImage: ImageView = itemView.findViewById(R.id.supplierPictureImage)
    val supplierNameText: RegularText = itemView.findViewById(R.id.supplierNameText)
    /**
     * This is the only field typed NoPaddingBoldText. Its layout view must be of that class.
     */
    val priceText: NoPaddingBoldText = itemView.findViewById(R.id.priceText)
    val categoryText: RegularText = itemView.findViewById(R.id.categoryText)
    val topDivider: FrameLayout = itemView.findViewById(R.id.topDivider)
    val bottomDivider: FrameLayout = itemView.findViewById(R.id.bottomDivider)
    val cancelOrderText: RegularText = itemView.findViewById(R.id.cancelOrderText)
    val deleteOrderText: RegularText = itemView.findViewById(R.id.deleteOrderText)
    val communicateText: RegularText = itemView.findViewById(R.id.communicateText)
    val payOrderText: RegularText = itemView.findViewById(R.id.payOrderText)
    val remarkOrderText: RegularText = itemView.findViewById(R.id.remarkOrderText)
    val confirmOrderText: RegularText = itemView.findViewById(R.id.confirmOrderText)
}
