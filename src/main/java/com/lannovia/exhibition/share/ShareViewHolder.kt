/*
 * Holds the views of one share list row, looked up once when the holder is created so that binding
 * can reuse them.
 */
package com.lannovia.exhibition.share

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

class ShareViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup is assigned to a non-null type, so if the row layout lacks one of these ids,
     * holder creation fails at once rather than later during binding.
     */
    val timeText: RegularText = itemView.findViewById(R.id.timeText)
    val containerView: RelativeLayout = itemView.findViewById(R.id.container)
    val thumbnailImage : ImageView = itemView.findViewById(R.id.thumbnailImage)
    val avatarImage : ImageView = itemView.findViewById(R.id.avatarImage)
    val nameText: RegularText = itemView.findViewById(R.id.nameText)
    val simpleContentText: RegularText = itemView.findViewById(R.id.simpleContentText)
    val dividerView : View = itemView.findViewById(R.id.dividerLine)
}
