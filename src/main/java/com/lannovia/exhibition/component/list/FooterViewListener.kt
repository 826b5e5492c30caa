/*
 * The states a list footer can be told to show.
 */
package com.lannovia.exhibition.component.list

interface FooterViewListener {
    fun onLoadingMore()

    fun onNoMore(message: CharSequence)

    fun onError(message: CharSequence)

    fun onNetChange(isAvailable: Boolean)
}
