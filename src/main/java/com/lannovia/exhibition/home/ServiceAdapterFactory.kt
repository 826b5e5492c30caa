/*
 * Builds the service-type adapter over the activity's serviceList. On each selection it stores the
 * chosen id and label in the activity and switches between the registration budget card and the
 * basic message section.
 */
package com.lannovia.exhibition.home

import android.view.View
import android.widget.LinearLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.form.TextCard

internal class ServiceAdapterFactory(private val activity: FindSupplierActivity) : () -> SupplierServiceTypeAdapter {

    override fun invoke(): SupplierServiceTypeAdapter {
        val adapter = SupplierServiceTypeAdapter(activity, activity.serviceList)
        // The pair holds the id first and the label second, and either being null throws at the
        // !!.
        adapter.onItemSelectedListener = { stringPair ->
            activity.currentServiceTypeText = stringPair.second!!
            activity.currentServiceTypeID = stringPair.first!!
            if (activity.currentServiceTypeID == activity.SERVICE_REGISTRATION) {
                activity.findViewById<TextCard>(R.id.registrationBudgetCard).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.basicMessageLinear).visibility = View.GONE
            } else {
                activity.findViewById<TextCard>(R.id.registrationBudgetCard).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.basicMessageLinear).visibility = View.VISIBLE
            }
        }
        return adapter
    }
}
