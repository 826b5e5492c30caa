package com.lannovia.exhibition.personal

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lannovia.exhibition.R

/**
 * @describe 个人页面功能列表ViewHolder
 */

class FunctionalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /* 收藏数 */
    val countView: TextView? = itemView.findViewById<View>(R.id.collectionCountText) as? TextView
}
