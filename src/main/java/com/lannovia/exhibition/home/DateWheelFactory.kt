/*
 * Builds a DateDialog for FindSupplierActivity. On confirm it writes the chosen start and end
 * times into the activity's fields and shows both on the timeCard, joined by a separator.
 */
package com.lannovia.exhibition.home

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.dialog.DateDialog
import com.lannovia.exhibition.component.form.TextCard

internal class DateWheelFactory(val activity: FindSupplierActivity) : () -> DateDialog {

    override fun invoke(): DateDialog {
        val dateWheel = DateDialog(activity)
        dateWheel.setOnConfirmClickListener(object : DateDialog.OnConfirmClickListener {
            override fun onConfirmClick(startTime: String, endTime: String) {
                activity.exhibitionStartTime = startTime
                activity.exhibitionEndTime = endTime
                // Requires timeCard to exist in the activity's current layout.
                activity.findViewById<TextCard>(R.id.timeCard).setContent("$startTime 至 $endTime")
            }
        })
        return dateWheel
    }
}
