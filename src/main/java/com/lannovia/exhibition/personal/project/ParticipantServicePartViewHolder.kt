/*
 * Holds the views of one item_participant_service_part row, looking each one up by id once when
 * the holder is created, so binding a row needs no further searches. Every lookup uses Anko's
 * find, which expects the id to exist in the inflated layout.
 */
package com.lannovia.exhibition.personal.project

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.find

class ParticipantServicePartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val containerView: RelativeLayout = itemView.find(R.id.containerView)

    val supplierPicture: ImageView = itemView.find(R.id.supplierPicture)
    val selectLabel: ImageView = itemView.find(R.id.selectLabelImage)
    val supplierNameText: RegularText = itemView.find(R.id.supplierNameText)
    val supplierAddress: RegularText = itemView.find(R.id.factoryLocationValueText)

    val communicateText: RegularText = itemView.find(R.id.communicateText)

    val certificationRelative: RelativeLayout = itemView.find(R.id.certificationRelative)
    val certificationStatus: RegularText = itemView.find(R.id.certificationStatus)
}
