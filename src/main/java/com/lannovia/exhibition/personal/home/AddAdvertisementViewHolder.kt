/*
 * Caches one RecyclerView row's two ImageViews, found once when the holder is built, so binding
 * code reuses them without new lookups.
 */
package com.lannovia.exhibition.personal.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.lannovia.exhibition.R

class AddAdvertisementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The cast throws if the row layout lacks this id or the view is not an ImageView.
     */
    val advertisementPictureImage: ImageView = itemView.findViewById(R.id.advertisementPictureImage) as ImageView
    val img_clear: ImageView = itemView.findViewById(R.id.img_clear) as ImageView
}
