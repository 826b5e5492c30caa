/*
 * Receives refreshed or appended list pages, plus end-of-data and completion signals.
 */
package com.lannovia.exhibition.base

interface BaseListView<in T> {

    fun onRefreshData(data: List<T>)

    fun onUpdateData(data: List<T>)

    fun onNoMoreData()

    fun onComplete()
}
