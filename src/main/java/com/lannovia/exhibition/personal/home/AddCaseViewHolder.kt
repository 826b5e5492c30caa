/*
 * Keeps references to four child views of one RecyclerView row, so an adapter can bind each row
 * without searching the layout again.
 */
package com.lannovia.exhibition.personal.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

class AddCaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up by id once, when the holder is built. The cast to a non-null type
     * throws during construction if an id is missing from the row layout.
     */
    val caseNameEdit: EditText = itemView.findViewById<View>(R.id.caseNameEdit) as EditText

    val casePictureImage: ImageView = itemView.findViewById<View>(R.id.casePictureImage) as ImageView

    val deleteImage: ImageView = itemView.findViewById<View>(R.id.deleteIconImage) as ImageView

    val hintText: RegularText = itemView.findViewById<View>(R.id.hintText) as RegularText

}
