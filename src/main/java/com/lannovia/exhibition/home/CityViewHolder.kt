package com.lannovia.exhibition.home

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 城市列表ViewHolder
 */
class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
