/*
 * Anko DSL builders that let Kotlin layouts create AutoScrollVerticalViewPager and PointIndicator
 * views, adding each to the enclosing ViewManager with an optional theme.
 */
package com.lannovia.exhibition.component.pager

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * This form passes an empty init block, so it only creates and adds the view.
 */
inline fun ViewManager.autoScrollVerticalViewPager(theme: Int = 0) = autoScrollVerticalViewPager(theme) {}

inline fun ViewManager.autoScrollVerticalViewPager(theme: Int = 0, init: AutoScrollVerticalViewPager.() -> Unit): AutoScrollVerticalViewPager {
    return ankoView({ AutoScrollVerticalViewPager(it) }, theme, init)
}

inline fun ViewManager.pointIndicator(theme: Int = 0) = pointIndicator(theme) {}

inline fun ViewManager.pointIndicator(theme: Int = 0, init: PointIndicator.() -> Unit): PointIndicator {
    return ankoView({ PointIndicator(it) }, theme, init)
}
