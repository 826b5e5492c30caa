// Small working replacement for Anko's design-library builder (org.jetbrains.anko.design.tabLayout,
// not served here).
package org.jetbrains.anko.design

import android.support.design.widget.TabLayout
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

/**
 * Anko's own builder runs init on its _TabLayout subclass, which adds lparams helpers; this one
 * passes a plain TabLayout.
 */
inline fun ViewManager.tabLayout(init: TabLayout.() -> Unit): TabLayout = ankoView({ TabLayout(it) }, 0, init)
