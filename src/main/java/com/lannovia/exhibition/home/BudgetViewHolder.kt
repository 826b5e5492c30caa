/*
 * Looks up the row's container, two RegularText views and a divider once, when the holder is
 * built, so an adapter can reuse them. If any of the three cast views is missing or has another
 * type, construction throws.
 */
package com.lannovia.exhibition.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

class BudgetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val containerView = itemView.findViewById<View>(R.id.budgetContainerView) as RelativeLayout
    //项目名称
    val projectNameText = itemView.findViewById<View>(R.id.projectNameText) as RegularText
    //预算
    val priceText = itemView.findViewById<View>(R.id.budgetText) as RegularText
    //分隔条
    val dividerLine = itemView.findViewById<View>(R.id.dividerLine)
}
