/*
 * Anko DSL builders that add a DividerLine to any ViewManager; the second form runs caller setup
 * code on it.
 */
package com.lannovia.exhibition.component.divider

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * 分割线
 */
inline fun ViewManager.dividerLine(theme: Int = 0): DividerLine = ankoView({ DividerLine(it) }, theme) {}

inline fun ViewManager.dividerLine(theme: Int = 0, init: DividerLine.() -> Unit): DividerLine {
    return ankoView({ DividerLine(it) }, theme, init)
}
