/*
 * Builds the supplier-type wheel over the activity's supplierTypeList. Confirming a choice records
 * the type, shows its label and decides which form sections are visible.
 */
package com.lannovia.exhibition.home

import android.view.View
import android.widget.LinearLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.dialog.WheelDialog
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.model.database.User

internal class SupplierTypeWheelFactory(private val activity: FindSupplierActivity) : () -> WheelDialog {

    override fun invoke(): WheelDialog {
        val wheel = WheelDialog(activity, activity.supplierTypeList)
        wheel.setOnConfirmClickListener(object : WheelDialog.OnConfirmClickListener {
            // type is the value compared with User.TYPE_FACTORY, and selectMessage is the text
            // shown on supplierTypeCard.
            override fun onConfirmClick(type: String?, selectMessage: String?) {
                activity.currentSelectType = type
                activity.findViewById<TextCard>(R.id.supplierTypeCard).setContent(selectMessage)
                // Only the factory type reveals service selection. The budget-versus-basic choice
                // then follows the service id last stored by the service adapter, so returning to
                // factory restores the layout for that service.
                if (type == User.TYPE_FACTORY) {
                    activity.findViewById<LinearLayout>(R.id.serviceTypeLinear).visibility = View.VISIBLE
                    if (activity.currentServiceTypeID == activity.SERVICE_REGISTRATION) {
                        activity.findViewById<TextCard>(R.id.registrationBudgetCard).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.basicMessageLinear).visibility = View.GONE
                    } else {
                        activity.findViewById<TextCard>(R.id.registrationBudgetCard).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.basicMessageLinear).visibility = View.VISIBLE
                    }
                } else {
                    // Any other type, including null, hides both the service choice and the budget
                    // card and shows the basic block, whatever service id was stored earlier.
                    activity.findViewById<LinearLayout>(R.id.serviceTypeLinear).visibility = View.GONE
                    activity.findViewById<TextCard>(R.id.registrationBudgetCard).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.basicMessageLinear).visibility = View.VISIBLE
                }
            }
        })
        return wheel
    }

}
