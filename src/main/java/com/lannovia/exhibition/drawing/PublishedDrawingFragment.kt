/*
 * Shows the published drawings as a vertical list with swiping enabled. getData gets a page number
 * and size, writes them as strings into one reused request, and subscribes to DrawingService's
 * published-list call through addSubScribe. DrawingListAdapter draws the rows over the base
 * class's dataList.
 */
package com.lannovia.exhibition.drawing

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment

class PublishedDrawingFragment : SimpleListFragment<DrawingList, DrawingListAdapter>() {

    override val isSwipeEnable = true

    override val emptyDescription = R.string.hint_empty_list

    /**
     * The request is built lazily once and reused for every page, so each getData call overwrites
     * num and pagesize on the same instance.
     */
    val getPublishedDrawingList: GetPublishedDrawingListRequest by lazy { GetPublishedDrawingListRequest() }

    override fun getData(pageNumber: Int, pageSize: Int) {
        getPublishedDrawingList.num = pageNumber.toString()
        getPublishedDrawingList.pagesize = pageSize.toString()
        addSubScribe(ServiceFactory.get(DrawingService::class.java)
                .getPublishedDrawingList(getPublishedDrawingList))
    }

    override fun initAdapter(): DrawingListAdapter {
        return DrawingListAdapter(activity, dataList, true, true, ContextCompat.getColor(context, R.color.background))
    }

    override fun initRecyclerManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }
}
