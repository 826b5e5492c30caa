/*
 * Holds the views of one favorite-designer list row, looked up once when the holder is built so an
 * adapter can fill them without repeated lookups. Each lookup is cast with `as`, so a layout
 * missing one of these ids, or using another view type for it, fails when the holder is
 * constructed.
 */
package com.lannovia.exhibition.personal.favorite

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.LabelLinear
import com.lannovia.exhibition.component.font.RegularText

/**
 * itemView must be the inflated row layout that contains all eight ids below.
 */
class FavoriteDesignerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val containerView = itemView.findViewById(R.id.containerView) as RelativeLayout
    val dividerLine = itemView.findViewById(R.id.dividerLine) as View
    val deleteView = itemView.findViewById(R.id.deleteView) as RegularText
    val designerPicture = itemView.findViewById(R.id.designerPicture) as ImageView
    val designerNameText = itemView.findViewById(R.id.designerNameText) as RegularText
    val labelLinear = itemView.findViewById(R.id.labelLinear) as LabelLinear
    val companyText = itemView.findViewById(R.id.companyText) as RegularText
    val introductionText = itemView.findViewById(R.id.introductionText) as RegularText
}
