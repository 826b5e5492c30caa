/*
 * Holds a list row's type label, looked up once from the inflated row view when the holder is
 * built.
 */
package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

class OrderTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 类型
     */
    val typeText: RegularText = itemView.findViewById(R.id.typeText)
}
