/*
 * Provides a paged list screen: a SwipeRecyclerView whose pull-to-refresh and load-more gestures
 * call getData, which the subclass implements, with a page number and PAGE_SIZE. A subclass
 * usually passes its request to addSubScribe, whose ListSubscribe sends each successful page to
 * onGetDataSuccess and then calls onComplete. onGetDataSuccess either replaces or appends dataList
 * and notifies the adapter. pageNumber is the page being requested and loadedPageNumber is the
 * last page kept, so onComplete can roll pageNumber back when nothing was appended. The first load
 * is started from onViewCreated, so the view must already be inflated.
 */
package com.lannovia.exhibition.base

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import kotlinx.android.synthetic.main.fragment_list.view.*
import org.jetbrains.anko.find
import rx.Observable

/**
 * 列表 Fragment
 */

abstract class SimpleListFragment<T : Any, A : RecyclerView.Adapter<out RecyclerView.ViewHolder>> : BaseFragment(), BaseListView<T> {

    /**
     * Items shown so far: onRefreshData replaces its contents, onUpdateData appends to it, and
     * getObjectAtPosition reads from it.
     */
    val dataList: ArrayList<T> by lazy { arrayListOf<T>() }
    val adapter: A by lazy { initAdapter() }

    /**
     * Example: after pages 1 and 2 are kept, load-more sets this to 3; if that request fails,
     * onComplete sets it back to 2.
     */
    protected var pageNumber = 1  // 当前页码
    private var loadedPageNumber = 1  // 已成功加载的页码
    protected val PAGE_SIZE = 10    // 每页请求的数据量
    /**
     * Size of the last page received; a page shorter than PAGE_SIZE, e.g. 7 of 10, triggers
     * onNoMoreData.
     */
    protected var lastPageSize = PAGE_SIZE
    protected val recyclerManager: RecyclerView.LayoutManager by lazy { initRecyclerManager() }
    protected val noMoreDataDescription = R.string.hint_no_more_data

    abstract fun initAdapter(): A

    abstract fun initRecyclerManager(): RecyclerView.LayoutManager

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If inflater is null, attachedView is null and the !! in initSwipeRecycler throws.
        val attachedView = inflater?.inflate(R.layout.fragment_list, container, false)

        initSwipeRecycler(attachedView)
        return attachedView
    }

    /**
     * 是否开启 SwipeRefresh
     */
    protected abstract val isSwipeEnable: Boolean

    /**
     * 获取空白时的说明文字
     */
    @get:StringRes
    protected abstract val emptyDescription: Int

    /**
     * 请求数据，由子类实现
     *
     * @param pageNumber 当前加载的分页索引
     * @param pageSize   分页大小
     */
    abstract fun getData(pageNumber: Int, pageSize: Int)

    /**
     * 网络请求订阅
     */
    protected fun addSubScribe(observable: Observable<BaseResponse<List<T>>>) {
        // Uses ListSubscribe so that the response goes through the paging logic below.
        addSubScribe(observable, ListSubscribe())
    }

    /**
     * Inner class so that it can reach this fragment's paging state and callbacks.
     */
    inner class ListSubscribe : ResponseSubscriber<List<T>>() {
        override fun requestSuccess(message: String, data: List<T>) {
            onGetDataSuccess(data)
        }

        override fun requestComplete() {
            onComplete()
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Uses the fragment's own view, which is set once onCreateView has returned, to show the
        // refresh state on first display.
        this.view.swipeRecycler.requestRefresh(true)
    }

    protected fun initSwipeRecycler(attachedView: View?) {
        with(attachedView!!.find<SwipeRecyclerView>(R.id.swipeRecycler)) {
            setColorResource(R.color.colorPrimary)
            // isSwipeEnable is read during onCreateView, so a subclass must be able to answer it
            // before its view exists.
            swipeRefreshLayout.isEnabled = isSwipeEnable
            setLayoutManager(recyclerManager)
            initDivider(recyclerView)
            // The qualified name picks the fragment's lazy adapter, so initAdapter runs here.
            setAdapter(this@SimpleListFragment.adapter)
            setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
                override fun onRefresh() {
                    refreshData()
                }

                override fun onLoadMore() {
                    loadMoreData()
                }
            })
            //空白View
            val emptyListView = LayoutInflater.from(this@SimpleListFragment.context).inflate(R.layout.view_empty_list, null, false)
            // emptyDescription is a string resource id, so this is the Int overload of setText.
            emptyListView.find<RegularText>(R.id.emptyDescriptionText).setText(emptyDescription)
            setEmptyView(emptyListView)
        }
    }

    /**
     * 加载首页数据
     */
    fun refreshData() {
        // Both counters are reset so that onComplete's rollback also lands on page 1.
        pageNumber = 1
        loadedPageNumber = 1
        getData(pageNumber, PAGE_SIZE)
    }

    /**
     * 加载更多数据
     */
    protected fun loadMoreData() {
        // Advanced before the request; onComplete undoes it unless onUpdateData kept the page.
        pageNumber++
        getData(pageNumber, PAGE_SIZE)
    }

    /**
     * 初始化Recycler分隔线
     */
    protected open fun initDivider(recyclerView: RecyclerView) {
    }

    /**
     * 开始展示下拉刷新动画
     */
    protected fun showSwipeRefreshing() {
        // Only changes state when it differs, so repeated calls are harmless.
        if (!view.swipeRecycler.isRefreshing) {
            view.swipeRecycler.isRefreshing = true
        }
    }

    /**
     * 关闭下拉刷新动画
     */
    protected fun closeSwipeRefreshing() {
        if (view.swipeRecycler.isRefreshing) {
            view.swipeRecycler.isRefreshing = false
        }
    }

    /**
     * 当成功获取数据时调用
     */
    protected fun onGetDataSuccess(data: List<T>) {
        // Page 1 replaces the list. A later page is appended only when the list already has items;
        // otherwise it is dropped and the page number is stepped back.
        if (pageNumber == 1) {
            onRefreshData(data)
        } else {
            if (dataList.size > 0) {
                onUpdateData(data)
            } else {
                pageNumber--
            }
        }

        // Runs for every successful page, including page 1 and pages that were dropped. Example:
        // 10 items leaves load-more open, 3 items ends it.
        lastPageSize = data.size
        if (lastPageSize < PAGE_SIZE) {
            onNoMoreData()
        }
    }

    /**
     * 刷新数据时调用
     */
    override fun onRefreshData(data: List<T>) {
        dataList.clear()
        dataList.addAll(data)
        // The whole list changed, so a full redraw is requested.
        adapter.notifyDataSetChanged()
    }

    /**
     * 更新数据时调用
     */
    override fun onUpdateData(data: List<T>) {
        // Example: with 20 items and a page of 10, rows 20 to 29 are reported as inserted.
        val startPosition = dataList.size
        dataList.addAll(data)
        adapter.notifyItemRangeInserted(startPosition, data.size)
        // Records this page as kept, so onComplete leaves pageNumber where it is.
        loadedPageNumber = pageNumber
    }

    /**
     * 没有更多数据
     */
    override fun onNoMoreData() {
        // Ends the load-more spinner before showing the no-more-data text.
        view.swipeRecycler.stopLoadingMore()
        view.swipeRecycler.onNoMore(getString(noMoreDataDescription))
    }

    /**
     * 数据获取结束
     */
    override fun onComplete() {
        if (view.swipeRecycler.isRefreshing) {
            view.swipeRecycler.isRefreshing = false
        }
        // Runs after both success and failure, so the load-more state is always reset when a
        // request ends. A page that failed was never added, so the next load-more asks for it again.
        view.swipeRecycler.stopLoadingMore()
        pageNumber = loadedPageNumber
    }

    /**
     * 获取即定位置的 Object
     */
    protected fun getObjectAtPosition(position: Int): T {
        // Throws IndexOutOfBoundsException for a position outside dataList.
        return dataList[position]
    }
}
