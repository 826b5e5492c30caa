/*
 * Shows the user's followed drawings as a paged list that can be swiped. The base list fragment
 * asks getData for a page, which writes the paging values into one shared request and calls the
 * favorites service. On success the list goes to onGetDataSuccess, and requestComplete closes the
 * loading state.
 */
package com.lannovia.exhibition.personal.favorite

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.personal.order.ORDER_TYPE_DRAWING

class FavoriteDrawingListFragment : SimpleListFragment<FollowData, DrawingListAdapter>() {
    override val isSwipeEnable: Boolean = true

    override val emptyDescription: Int = R.string.hint_empty_list

    /**
     * Built on first use and then reused, so the type stays fixed and each call changes only the
     * paging fields.
     */
    private val getFollowRequest: GetFollowRequest by lazy {
        GetFollowRequest().apply {
            type = ORDER_TYPE_DRAWING
        }
    }

    override fun getData(pageNumber: Int, pageSize: Int) {
        // Paging is sent as strings, so page 2 with size 20 becomes num "2" and pagesize "20".
        getFollowRequest.pagesize = pageSize.toString()
        getFollowRequest.num = pageNumber.toString()
        addSubScribe(ServiceFactory.get(FavoriteService::class.java)
                .getFollowList(getFollowRequest), object : ResponseSubscriber<List<FollowData>>() {
            override fun requestSuccess(message: String, data: List<FollowData>) {
                onGetDataSuccess(data)
            }

            override fun requestComplete() {
                closeLoading()
                onComplete()
            }
        })
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

    }

    override fun initAdapter(): DrawingListAdapter = DrawingListAdapter(this.activity, dataList)

    override fun initRecyclerManager(): RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    override fun onStart() {
        super.onStart()
        // refreshData is called on every start, not only the first, so returning to this screen
        // asks for the list again.
        refreshData()
    }


}
