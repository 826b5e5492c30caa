/*
 * Bridges the confirm sheet to its activity: confirming clears that activity's search history.
 */
package com.lannovia.exhibition.search

import com.lannovia.exhibition.component.dialog.ConfirmSheet

internal class DeleteSheetListener(private val activity: SearchActivity) : ConfirmSheet.OnConfirmListener {
    override fun onConfirm() {
        activity.clearHistory()
    }
}
