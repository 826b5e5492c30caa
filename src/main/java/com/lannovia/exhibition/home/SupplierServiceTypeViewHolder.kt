/*
 * Holds the row's RegularText label, looked up once per inflated row so each rebind in the adapter
 * skips findViewById.
 */
package com.lannovia.exhibition.home

import android.support.v7.widget.RecyclerView
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText

class SupplierServiceTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val serviceTypeText: RegularText = itemView.findViewById<View>(R.id.serviceTypeText) as RegularText
}
