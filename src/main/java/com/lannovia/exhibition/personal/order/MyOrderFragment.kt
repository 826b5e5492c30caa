/*
 * Shows the orders of one order type in a pager with four status tabs, each an OrderListFragment
 * built for that type and one status. The type comes only from the fragment's arguments, which
 * newInstance fills and the framework restores on recreation. The pages are managed by
 * childFragmentManager, so they stay nested in this fragment's lifecycle.
 */
package com.lannovia.exhibition.personal.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.component.ScrollPager

import kotlinx.android.synthetic.main.fragment_my_order.view.*
import org.jetbrains.anko.bundleOf

/**
 * Build it with newInstance, so arguments always carry TYPE_KEY; the public no-arg constructor is
 * for the framework, which restores those arguments when it recreates the fragment.
 */
class MyOrderFragment : BaseFragment() {

    companion object {

        /**
         * JvmField exposes the key as a plain static field to Java callers.
         */
        @JvmField
        var TYPE_KEY = "type"

        @JvmStatic
        fun newInstance(type: String): MyOrderFragment {
            val fragment = MyOrderFragment()
            fragment.arguments = bundleOf(TYPE_KEY to type)

            return fragment
        }
    }

    /**
     * Read from the arguments on every access rather than cached, so it always reflects the bundle
     * that newInstance set.
     */
    val type: String
        get() = arguments.getString(TYPE_KEY)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_order, container, false)

        // Titles and fragments are paired by index: all, not paid, not confirmed, not remarked.
        view.orderListFragmentPager.initPager(
                childFragmentManager,
                arrayListOf(R.string.order_status_all,
                        R.string.order_status_not_pay,
                        R.string.order_status_not_confirm,
                        R.string.order_status_not_remark),
                arrayListOf(
                        OrderListFragment.newInstance(type, ORDER_STATUS_ALL),
                        OrderListFragment.newInstance(type, ORDER_STATUS_NOT_PAY),
                        OrderListFragment.newInstance(type, ORDER_STATUS_NOT_CONFIRM),
                        OrderListFragment.newInstance(type, ORDER_STATUS_NOT_REMARK)),
                ScrollPager.HEIGHT_MATCH_PARENT)

        return view
    }

}
