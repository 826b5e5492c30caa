/*
 * Holds the views of one trade record row, looked up by id once when the holder is created, so
 * binding in TradeRecordAdapter only sets text, visibility and the click listener. Each find call
 * fails if the inflated row lacks that id.
 */
package com.lannovia.exhibition.personal.wallet

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

import org.jetbrains.anko.find

class TradeRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val containerView: LinearLayout =itemView.find<LinearLayout>(R.id.containerLinear)

    val amountText: RegularText = itemView.find<RegularText>(R.id.amountText)

    val statusText: RegularText = itemView.find<RegularText>(R.id.statusText)

    val operationText: RegularText = itemView.find<RegularText>(R.id.operationText)

    val dateText: RegularText = itemView.find<RegularText>(R.id.dateText)

    val timeText: RegularText = itemView.find<RegularText>(R.id.timeText)
}
