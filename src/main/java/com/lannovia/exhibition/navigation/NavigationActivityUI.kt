/*
 * Builds a screen layout in code: a relative layout with a tab strip pinned to the bottom, a
 * one-pixel divider line directly above it, and a pager filling all remaining space above the
 * line. createView assigns the three lateinit view properties, so reading them before it runs
 * throws.
 */
package com.lannovia.exhibition.navigation

import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import com.lannovia.exhibition.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.view

class NavigationActivityUI : AnkoComponent<Any> {

    /**
     * Anko's above() places views by the referenced view's id, so each view that another view is
     * positioned against needs an explicit id.
     */
    val NAVIGATION_TAB = 1
    val TAB_LINE = 2
    var FRAGMENT_VIEWPAGER = 3
        private set

    lateinit var navigationTab: TabLayout
    lateinit var fragmentViewPager: ViewPager
    lateinit var tabLine: View

    /**
     * Children are created in this order because each lparams block passes an already-created view
     * to above().
     */
    override fun createView(ui: AnkoContext<Any>) = with(ui) {
        relativeLayout {
            navigationTab = tabLayout {
                id = NAVIGATION_TAB
            }.lparams {
                width = matchParent
                height = dip(49f)
                alignParentBottom()
            }
            tabLine = view {
                id = TAB_LINE
                backgroundColor = ContextCompat.getColor(context, R.color.tabLine)
            }.lparams {
                width = matchParent
                // This value is raw pixels, not dip, so the line stays one pixel on any density.
                height = 1
                above(navigationTab)
            }
            fragmentViewPager = viewPager {
                id = FRAGMENT_VIEWPAGER
            }.lparams {
                width = matchParent
                height = matchParent
                above(tabLine)
            }
        }
    }

}
