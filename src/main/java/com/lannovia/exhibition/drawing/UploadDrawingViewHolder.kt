/*
 * Holds a RecyclerView row view and adds no fields of its own.
 */
package com.lannovia.exhibition.drawing

import android.support.v7.widget.RecyclerView
import android.view.View

class UploadDrawingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
