/*
 * Supplies pager pages from the fragments list, one per position, with the count taken from its
 * size. getPageTitle gives no title. getTabView instead builds a styled text view from the string
 * resource in titles at the same position, so titles needs an entry for each fragment position
 * used.
 */
package com.lannovia.exhibition.common.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.component.font.RegularText

class FragmentAdapter<T : BaseFragment>( private val context: Context, fragmentManager: FragmentManager,private val titles:ArrayList<Int>,private val fragments:ArrayList<T>) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return null
    }

    fun getTabView(position: Int):View{
        val tabView=RegularText(context)
        tabView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tabView.textSize=14f
        tabView.gravity=Gravity.CENTER
        // A color state list, so the text color follows the view's state, such as selected.
        tabView.setTextColor(ContextCompat.getColorStateList(context,R.drawable.selector_tab_layout))
        tabView.setText(titles[position])
        return tabView
    }
}
