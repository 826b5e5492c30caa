/*
 * Keeps direct references to every view of one published-project row, found by id once when the
 * holder is built so later binds can fill them without searching again.
 * PublishedProjectsFragment's adapter creates a holder for each inflated
 * item_published_project_list row and sets these fields in onBindViewHolder.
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

class PublishedProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val containerView: SwipeFrameLayout = itemView.findViewById(R.id.containerSwipeFrame)
    val deleteText: RegularText = itemView.findViewById(R.id.deleteText)
    val contentView: RelativeLayout = itemView.findViewById(R.id.contentView)
    val statusView: RegularText = itemView.findViewById(R.id.statusText)
    val dateText: RegularText = itemView.findViewById(R.id.dateText)
    val timeText: RegularText = itemView.findViewById(R.id.timeText)
    val title: TextView = itemView.findViewById(R.id.titleText)
    val descriptionLabel: LabelLinear = itemView.findViewById(R.id.descriptionLabel)
    val descriptionContent : DisplayTextView = itemView.findViewById(R.id.descriptionDisplay)
    /**
     * Only the bind step sets its visibility: GONE for rows whose zthreetype is 报馆, VISIBLE for
     * all others.
     */
    val img_m2 : ImageView = itemView.findViewById(R.id.img_m2)
}
