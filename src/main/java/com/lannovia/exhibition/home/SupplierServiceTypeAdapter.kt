/*
 * Shows a list of service-type labels with a single highlighted row, tracked in selectPosition,
 * and reports taps to onItemSelectedListener. Each bind sets the label from the pair's second
 * value and marks it selected when its position matches selectPosition.
 */
package com.lannovia.exhibition.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.StringPair

class SupplierServiceTypeAdapter(val context: Context, val serviceList: ArrayList<StringPair>) :
        RecyclerView.Adapter<SupplierServiceTypeViewHolder>() {
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    var selectPosition = 0
    var onItemSelectedListener: (StringPair) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SupplierServiceTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_supplier_service_type, parent, false)
        return SupplierServiceTypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return serviceList.size
    }

    override fun onBindViewHolder(holder: SupplierServiceTypeViewHolder, position: Int) {
        holder.serviceTypeText.text = serviceList[position].second
        holder.serviceTypeText.isSelected = selectPosition == position

        // A tap on the already selected row does nothing. For example, with selectPosition 0,
        // tapping row 3 rebinds rows 0 and 3 so the highlight moves, then hands row 3's pair to
        // the listener.
        holder.serviceTypeText.setOnClickListener {
            if (position != selectPosition) {
                val prePosition = selectPosition
                selectPosition = position
                notifyItemChanged(prePosition)
                notifyItemChanged(selectPosition)
                onItemSelectedListener(serviceList[holder.adapterPosition])
            }
        }
    }
}
