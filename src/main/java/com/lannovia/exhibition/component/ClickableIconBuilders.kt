/*
 * Anko DSL builders that create a ClickableIcon with the given theme, run the optional init block
 * on it and add it to the receiving ViewManager.
 */
package com.lannovia.exhibition.component

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.clickableIcon(theme: Int = 0): ClickableIcon {
    return ankoView({ ClickableIcon(it) }, theme) {}
}

inline fun ViewManager.clickableIcon(theme: Int = 0, init: ClickableIcon.() -> Unit): ClickableIcon {
    return ankoView({ ClickableIcon(it) }, theme, init)
}
