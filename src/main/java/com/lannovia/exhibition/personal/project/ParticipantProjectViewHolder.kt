/*
 * Caches the views of one project row so that the adapter in ParticipantProjectsFragment can fill
 * them on each bind without looking them up again. containerView is a swipe frame: its deleteText
 * starts a delete, and a tap on contentView opens the project details. The other fields are text,
 * label and image views that the adapter sets for each row.
 */
package com.lannovia.exhibition.personal.project

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.DisplayTextView
import com.lannovia.exhibition.component.LabelLinear
import com.lannovia.exhibition.component.SwipeFrameLayout
import com.lannovia.exhibition.component.font.RegularText

import org.jetbrains.anko.find

class ParticipantProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val containerView: SwipeFrameLayout = itemView.find(R.id.containerSwipeFrame)
    val deleteText: RegularText = itemView.find(R.id.deleteText)
    val contentView: RelativeLayout = itemView.find(R.id.contentView)
    val statusView: RegularText = itemView.find(R.id.statusText)
    val dateText: RegularText = itemView.find(R.id.dateText)
    val timeText: RegularText = itemView.find(R.id.timeText)
    val title: TextView = itemView.find(R.id.title)
    val descriptionLabel: LabelLinear = itemView.find(R.id.descriptionLabel)
    val descriptionContent: DisplayTextView = itemView.find(R.id.descriptionDisplay)
    /**
     * Hidden together with statusView for rows of one project type and shown for all other rows.
     */
    val img_m2: ImageView = itemView.find(R.id.img_m2)
}
