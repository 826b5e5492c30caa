/*
 * Holds the single text view of a service label row, found once when the holder is created so each
 * bind can reuse it.
 */
package com.lannovia.exhibition.personal.home

import android.support.v7.widget.RecyclerView
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

import org.jetbrains.anko.find

class ServiceLabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    //标签名
    val labelNameText: RegularText = itemView.find(R.id.labelNameText)
}
