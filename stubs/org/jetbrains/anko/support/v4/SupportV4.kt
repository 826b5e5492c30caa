// Small working replacement for Anko's support-v4 builder (org.jetbrains.anko.support.v4.viewPager,
// not served here).
package org.jetbrains.anko.support.v4

import android.support.v4.view.ViewPager
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Anko's own builder runs init on its _ViewPager subclass, which adds lparams helpers; this one
 * passes a plain ViewPager.
 */
inline fun ViewManager.viewPager(init: ViewPager.() -> Unit): ViewPager = ankoView({ ViewPager(it) }, 0, init)
