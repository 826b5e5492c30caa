/*
 * Holds the views of one message row, looked up by id once when the holder is created, so binding
 * only sets text, colours and listeners.
 */
package com.lannovia.exhibition.message

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.find

class SystemMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val deleteText: RegularText = itemView.find(R.id.deleteText)
    val contentText: RegularText = itemView.find(R.id.contentText)
    val timeText: RegularText = itemView.find(R.id.timeText)
    val participantText: RegularText = itemView.find(R.id.participantText)
    val contentRelative: RelativeLayout = itemView.find(R.id.contentRelative)
    /**
     * Unlike the other text fields, which are RegularText, this one is a plain TextView.
     */
    val myText: TextView = itemView.find(R.id.myText)
}
