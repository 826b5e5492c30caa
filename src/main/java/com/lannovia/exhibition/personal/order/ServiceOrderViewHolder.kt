/*
 * Holds the views of one service order row in a RecyclerView list. Each one is looked up once,
 * when the holder is built, so that an adapter can fill and reuse the row without searching the
 * layout again. Every field is read-only, and the code that owns the holder sets the text and
 * click handling.
 */
package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

/**
 * All lookups run in the constructor. The inflated layout must therefore contain every id below,
 * with a matching view class, or building the holder fails.
 */
class ServiceOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val orderNumberText: RegularText = itemView.findViewById(R.id.orderNumberText)
    val statusText: RegularText = itemView.findViewById(R.id.statusText)
    val exhibitionNameText: RegularText = itemView.findViewById(R.id.exhibitionNameText)
    val exhibitionTimeText: RegularText = itemView.findViewById(R.id.exhibitionTimeText)
    val exhibitionAddressText: RegularText = itemView.findViewById(R.id.exhibitionAddressText)
    val exhibitionUserText: RegularText = itemView.findViewById(R.id.exhibitionUserText)
    val exhibitionPhoneText: RegularText = itemView.findViewById(R.id.exhibitionPhoneText)
    val exhibitionGuaranteeText: RegularText = itemView.findViewById(R.id.exhibitionGuaranteeText)
    val cancelOrderText: RegularText = itemView.findViewById(R.id.cancelOrderText)
    val deleteOrderText: RegularText = itemView.findViewById(R.id.deleteOrderText)
    val communicateText: RegularText = itemView.findViewById(R.id.communicateText)
    val confirmOrderText: RegularText = itemView.findViewById(R.id.confirmOrderText)
    val remarkOrderText: RegularText = itemView.findViewById(R.id.remarkOrderText)
}
