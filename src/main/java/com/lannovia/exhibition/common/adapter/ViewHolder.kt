/*
 * Holds the category item's text view, found once by id when the holder is made, so each
 * CategoryAdapter bind reuses it.
 */
package com.lannovia.exhibition.common.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

/**
 * 供需采购展商分类
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val categoryNameText: RegularText = itemView.findViewById<RegularText>(R.id.categoryNameText)
}
