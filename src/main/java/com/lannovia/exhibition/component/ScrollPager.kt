/*
 * Provides a tab strip above a paged fragment container, with a custom row of coloured bars under
 * the tabs marking the selected one. The constructor inflates the layout and links the tabs to the
 * pager. initPager then sets the fragment adapter, builds the bar row with weighted spacers, and
 * installs a tab listener that shows and hides bars and tracks currentFragment. It also fills in
 * the custom tab views and can fix the view's height.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.common.adapter.FragmentAdapter
import com.lannovia.exhibition.view.ScrollViewPager
import kotlinx.android.synthetic.main.view_scroll_fragment.view.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip

class ScrollPager : RelativeLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_scroll_fragment, this, true)
        // Links tabs to pager pages; the zero indicator height hides TabLayout's own underline so
        // the custom bar row takes its place.
        tabLayout.setupWithViewPager(scrollViewPager)
        tabLayout.setSelectedTabIndicatorHeight(0)
        tabLayout.tabMode = TabLayout.MODE_FIXED
    }

    var currentFragment: BaseFragment? = null
    private val indicators by lazy { ArrayList<View>() }
    private val spaceViews by lazy { ArrayList<View>() }
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * titleList and fragmentList go to FragmentAdapter; an empty titleList returns early and
     * leaves the pager and bars untouched.
     */
    fun <T : BaseFragment> initPager(fragmentManager: FragmentManager, titleList: ArrayList<Int>, fragmentList: ArrayList<T>, maxHeight: Int) {
        val size = titleList.size
        if (size == 0) {
            return
        }
        val adapter = FragmentAdapter(context, fragmentManager, titleList, fragmentList)
        scrollViewPager.adapter = adapter
        // A limit of one less than the fragment count keeps every page alive once created.
        scrollViewPager.offscreenPageLimit = fragmentList.size - 1

        indicators.clear()
        spaceViews.clear()
        indicatorContainerLinear.removeAllViews()
        // Spacers share this weight sum while bars keep a fixed width. For 3 tabs the spacers get
        // 1, 2, 2, 1, totalling 6, so each 10dp bar sits near the middle of its tab's third of the
        // row.
        indicatorContainerLinear.weightSum = size * 2.0f
        if (size == 1) {
            val indicator = getIndicatorView()
            val params = indicator.layoutParams as LinearLayout.LayoutParams
            params.gravity = RelativeLayout.CENTER_HORIZONTAL
            indicators.add(indicator)
            indicatorContainerLinear.addView(indicator)
        } else {
            // Produces space, bar, space, bar, ..., space: size bars and size + 1 spacers, which
            // the weight loop below indexes from 0 to size.
            for (i in 0..size - 1) {
                if (i == 0) {
                    val space = View(context)
                    space.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                    indicatorContainerLinear.addView(space)
                    spaceViews.add(space)
                }
                val indicator = getIndicatorView()
                indicators.add(indicator)

                if (i == 0) {
                    // The first bar starts visible to match the pager's starting page 0; the
                    // others stay invisible until their tab is selected.
                    indicator.visibility = View.VISIBLE
                }
                indicatorContainerLinear.addView(indicator)

                val space = View(context)
                space.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                indicatorContainerLinear.addView(space)
                spaceViews.add(space)
            }
            // outer spaces take half the weight of the spaces between indicators
            for (i in 0..size) {
                val view = spaceViews[i]
                val params = view.layoutParams as LinearLayout.LayoutParams
                if (i == 0 || i == size) {
                    params.weight = 1f
                } else {
                    params.weight = 2f
                }
                view.layoutParams = params
            }
        }
        // Tab positions index both indicators and fragmentList, so each needs at least as many
        // entries as there are tabs. The listener of an earlier call is replaced, not kept.
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                indicators[tab.position].visibility = View.INVISIBLE
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                indicators[tab.position].visibility = View.VISIBLE
                // currentFragment stays null until a tab selection is reported here.
                currentFragment = fragmentList[tab.position]
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener!!)

        for (i in 0..tabLayout.tabCount - 1) {
            val tab = tabLayout.getTabAt(i)
            // Each tab's view comes from the adapter, using the same index as the pager page.
            tab?.customView = adapter.getTabView(i)
        }

        // HEIGHT_MATCH_PARENT means leave the height alone. Any other value is written into this
        // view's existing layoutParams, so the view must already have them, for example after it
        // has been added to a parent.
        if (maxHeight != HEIGHT_MATCH_PARENT) {
            val lp = layoutParams
            lp.height = maxHeight
            layoutParams = lp
        }
    }

    /**
     * Makes one bar, 10dp wide, full row height and in the primary colour, hidden until its tab is
     * selected.
     */
    private fun getIndicatorView(): View {
        val indicator = View(context)
        indicator.visibility = View.INVISIBLE
        val indicatorParams = LinearLayout.LayoutParams(context.dip(10f), ViewGroup.LayoutParams.MATCH_PARENT)
        indicator.layoutParams = indicatorParams
        indicator.backgroundColor = ContextCompat.getColor(context, R.color.colorPrimary)
        return indicator
    }

    companion object {
        /**
         * Pass this value as maxHeight to keep the height the layout already gives the view.
         */
        @JvmField
        var HEIGHT_MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
