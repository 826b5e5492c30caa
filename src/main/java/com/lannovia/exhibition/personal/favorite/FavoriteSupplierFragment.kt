/*
 * Shows the user's favorites split by supplier type: a filter bar offers four types, and the
 * chosen type decides which child list fills favoriteListFrame. A selection goes to
 * turnToTypeFragment, which reuses the child fragment tagged with that type or creates one, then
 * hides the shown child and shows or adds the new one in a single transaction. currentFragment is
 * the state shared between these steps, so initFilter restores it from childFragmentManager before
 * the filter is filled.
 */
package com.lannovia.exhibition.personal.favorite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.component.filter.FilterBean
import com.lannovia.exhibition.component.filter.FilterItem
import com.lannovia.exhibition.component.filter.FilterSelector
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.order.ORDER_TYPE_DESIGNER

import kotlinx.android.synthetic.main.fragment_favorite_supplier.*

class FavoriteSupplierFragment : BaseFragment() {

    // The child list now visible, or null before the first selection; it is hidden when another
    // type is chosen.
    var currentFragment: BaseFragment? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_favorite_supplier, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        initFilter()
    }

    private fun initFilter() {
        val filterList = ArrayList<FilterBean>()
        filterList.add(FilterBean(
            User.TYPE_FACTORY,
            R.string.factory
        )
        )
        filterList.add(FilterBean(
            User.TYPE_RENT,
            R.string.rent
        )
        )
        filterList.add(FilterBean(
            User.TYPE_COMPANY,
            R.string.company
        )
        )
        filterList.add(FilterBean(
            User.TYPE_DESIGNER,
            R.string.designer
        )
        )

        supplierFilter.onItemSelectedListener = object : FilterSelector.OnItemSelectedListener {
            override fun onItemSelected(selectedView: FilterItem, selectedData: FilterBean?) {
                // A selection without data or type is ignored.
                selectedData?.type?.let { turnToTypeFragment(it) }
            }

            // Unselecting leaves the current list on screen.
            override fun onItemUnselected(selectedView: FilterItem, selectedData: FilterBean?) {

            }

        }

        // A recreated fragment gets back the type lists added before; the one still shown is the
        // current one, so the first selection hides it.
        currentFragment = childFragmentManager.fragments.filterIsInstance<BaseFragment>().firstOrNull { !it.isHidden }
        supplierFilter.setItem(filterList)
    }

    private fun turnToTypeFragment(type: String) {
        // Children are added with their type as tag, so a type chosen before is found here and
        // kept with its loaded state.
        var toFragment = childFragmentManager.findFragmentByTag(type) as BaseFragment?
        if (toFragment == null){
            // A type equal to ORDER_TYPE_DESIGNER gets the designer list; every other type gets a
            // supplier list with the type in its arguments.
            toFragment = if (type == ORDER_TYPE_DESIGNER){
                FavoriteDesignerListFragment()
            }else {
                FavoriteSupplierListFragment.newInstance(type)
            }
        }
        // Choosing the type already shown does nothing.
        if (currentFragment == toFragment){
            return
        }
        childFragmentManager.beginTransaction().let { transaction ->
            currentFragment?.let { transaction.hide(it) }
            // For example, choosing factory, rent, then factory again adds factory, hides it and
            // adds rent, then finds factory by tag, hides rent and shows factory.
            if (toFragment.isAdded) {
                transaction.show(toFragment)
            } else {
                transaction.add(R.id.favoriteListFrame, toFragment, type)
            }
            currentFragment = toFragment
            transaction.commit()
        }
    }
}
