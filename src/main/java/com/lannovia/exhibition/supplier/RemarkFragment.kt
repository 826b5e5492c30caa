/*
 * Shows a supplier's remarks in a paged swipe list, with one score header row above them. After
 * the view is created, a remark-type request runs first. When it succeeds, the type is stored and
 * the first page of remarks is requested. Each page response either replaces the list (page 1) or
 * appends to it (later pages). The fragment and its listeners share pageNumber, lastPageSize,
 * remarkList, remarkType and currentRemarkType. The header's category selection sets
 * currentRemarkType and reloads from page 1.
 */
package com.lannovia.exhibition.supplier

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.RatingCategoryBean
import com.lannovia.exhibition.component.RatingCategoryView
import com.lannovia.exhibition.component.RatingView
import com.lannovia.exhibition.component.font.BoldText
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import kotlinx.android.synthetic.main.swipe_recycler.view.*
import kotlin.properties.Delegates
import org.jetbrains.anko.bundleOf

/**
 * Created through newInstance, which keeps supplierID and supplierType in the arguments and sets
 * container. A fragment the framework recreates reads the IDs back, and its host becomes its
 * container; reading container before either sets it throws IllegalStateException.
 */
class RemarkFragment : BaseFragment() {

    companion object {
        private const val SUPPLIER_ID_KEY = "supplierID"
        private const val SUPPLIER_TYPE_KEY = "supplierType"
        @JvmStatic
        fun newInstance(supplierID: String, supplierType: String, container: RemarkRefreshListener): RemarkFragment {
            val fragment = RemarkFragment()
            fragment.arguments = bundleOf(SUPPLIER_ID_KEY to supplierID, SUPPLIER_TYPE_KEY to supplierType)
            fragment.container = container
            return fragment
        }
    }

    /**
     * Stays null until the first type response arrives. While it is null, the adapter shows no
     * header row.
     */
    private var remarkType: SupplierRemarkType? = null
    /**
     * Filter sent with every list request. It is null until a header category is picked, and a
     * refresh does not reset it.
     */
    var currentRemarkType: String? = null
    private val remarkList by lazy { ArrayList<SupplierRemark>() }
    private val remarkAdapter by lazy { RemarkAdapter() }
    private val supplierID: String get() = arguments.getString(SUPPLIER_ID_KEY)
    private val supplierType: String get() = arguments.getString(SUPPLIER_TYPE_KEY)
    /**
     * Page numbers start at 1 and are sent as strings.
     */
    private var pageNumber = 1
    private val PAGE_SIZE = 10
    /**
     * Because this starts at PAGE_SIZE, the first load-more gets through before any response has
     * arrived. After that, each list response overwrites it.
     */
    private var lastPageSize = PAGE_SIZE

    private var container by Delegates.notNull<RemarkRefreshListener>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is RemarkRefreshListener) container = context
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.swipe_recycler, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Works through the fragment's own view rather than the parameter.
        this.view.swipeRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        this.view.swipeRecycler.adapter = remarkAdapter
        this.view.swipeRecycler.setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore() {
                // A page shorter than PAGE_SIZE marks the end, so no later page is requested.
                if (lastPageSize == PAGE_SIZE) {
                    pageNumber++
                    addSubScribe(
                            ServiceFactory.get(SupplierService::class.java).getSupplierRemarkList(GetSupplierRemarkListRequest(
                                    supplierID, supplierType, pageNumber.toString(), PAGE_SIZE.toString(), currentRemarkType)),
                            GetSupplierRemarkListSubscribe())
                }
            }
        })
        refreshData()

    }

    /**
     * Only the type is fetched here. The list request follows from GetSupplierRemarkTypeSubscribe,
     * and only when the type request succeeds.
     */
    fun refreshData() {
        addSubScribe(
                ServiceFactory.get(SupplierService::class.java).getSupplierRemarkType(GetSupplierRemarkTypeRequest(
                        supplierID, supplierType)),
                GetSupplierRemarkTypeSubscribe())

    }

    fun refreshRemarkList() {
        // Going back to page 1 makes the list response clear remarkList rather than append to it,
        // and makes requestComplete notify the container.
        pageNumber = 1
        addSubScribe(
                ServiceFactory.get(SupplierService::class.java).getSupplierRemarkList(GetSupplierRemarkListRequest(
                        supplierID, supplierType, pageNumber.toString(), PAGE_SIZE.toString(), currentRemarkType)),
                GetSupplierRemarkListSubscribe())
    }

    inner class GetSupplierRemarkTypeSubscribe : ResponseSubscriber<SupplierRemarkType>() {
        override fun requestSuccess(message: String, data: SupplierRemarkType) {
            // The type is stored before the list request is sent, so the header row is counted
            // when the list response triggers notifyDataSetChanged.
            remarkType = data
            refreshRemarkList()
        }

        /**
         * Left empty, so the refresh spinner keeps running until the list request's
         * requestComplete stops it.
         */
        override fun requestComplete() {

        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // No list request follows a failed type request, so loading and refreshing are stopped
            // here.
            closeLoading()
            view.swipeRecycler.setRefreshing(false)
        }
    }

    inner class GetSupplierRemarkListSubscribe : ResponseSubscriber<List<SupplierRemark>>() {
        override fun requestSuccess(message: String, data: List<SupplierRemark>) {
            // For example, a page of 7 sets this to 7. Since 7 < 10, onNoMore is shown, and later
            // onLoadMore calls skip the request until a refresh brings back a full page.
            lastPageSize = data.size
            Log.i("===", "===pageNumber===" + pageNumber)
            Log.i("===", "===data===" + data.size)
            // Page 1 replaces the list, whether it comes from a refresh or a category change.
            // Later pages are appended.
            if (pageNumber == 1) {
                remarkList.clear()
            }
            remarkList.addAll(data)
            Log.i("===", "===remarkList===" + remarkList.size)
            remarkAdapter.notifyDataSetChanged()
            if (lastPageSize < PAGE_SIZE) {
                view.swipeRecycler.onNoMore(getString(R.string.hint_no_more_data))
            }
        }

        /**
         * The list's spinners stop after every page; the container is told only when a first page
         * finishes.
         */
        override fun requestComplete() {
            view.swipeRecycler.setRefreshing(false)
            view.swipeRecycler.stopLoadingMore()
            if (pageNumber == 1) {
                container.refreshRemarkComplete()
            }
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // A failed later page is undone, so the next load-more asks for it again.
            if (pageNumber > 1) pageNumber--
            remarkAdapter.notifyDataSetChanged()
        }

    }

    inner class RemarkAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val SCORE_TYPE = 0
        val REMARK_TYPE = 1
        override fun getItemCount(): Int {
            // The header adds one row once remarkType is set. For example, 3 remarks give 4 items,
            // and position 2 binds remarkList[1].
            return remarkList.size + if (remarkType != null) 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            if (holder is ScoreViewHolder) {
                holder.scoreText.text = remarkType!!.score
                // Every rebind of the header sets a new listener. Picking a category stores its
                // type (null when the selection is null) and reloads from page 1 with that filter.
                holder.ratingCategory.setData(remarkType!!.good.toInt(), remarkType!!.medium.toInt(), remarkType!!.bad.toInt(),
                        currentRemarkType)
                        .onSelectedChangedListener = object : RatingCategoryView.OnSelectedChangedListener {
                            override fun onSelectedChanged(message: RatingCategoryBean?) {
                                currentRemarkType = message?.type
                                refreshRemarkList()
                            }

                        }
            } else if (holder is RemarkViewHolder) {
                // The header takes position 0, so remark rows are shifted back by one.
                val data = remarkList[position - 1]
                holder.avatarImage.loadBitmap(data.zheaderpic)
                holder.nameText.text = data.Zuser
                holder.timeText.text = data.zcreated
                holder.contentText.text = data.zcontent
                Log.i("===", "===data.zcontent===" + data.zcontent)

                holder.ratingView.setScore(data.zstars.toDouble())
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
            var viewHolder: RecyclerView.ViewHolder? = null
            // getItemViewType only returns the two known types, so the null result is not reached
            // from this adapter.
            if (viewType == SCORE_TYPE) {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_score, parent, false)
                viewHolder = ScoreViewHolder(view)
            } else if (viewType == REMARK_TYPE) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_remark_list, parent, false)
                viewHolder = RemarkViewHolder(view)
            }
            return viewHolder
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is always the header. This depends on remarkType being set whenever any
            // remarks are listed, which the type-then-list order ensures.
            return if (position == 0) SCORE_TYPE else REMARK_TYPE
        }
    }

    class ScoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val scoreText = itemView.findViewById(R.id.scoreText) as BoldText
        val ratingCategory = itemView.findViewById(R.id.ratingCategory) as RatingCategoryView
    }

    class RemarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage = itemView.findViewById(R.id.avatarImage) as ImageView
        val nameText = itemView.findViewById(R.id.nameText) as RegularText
        val timeText = itemView.findViewById(R.id.timeText) as RegularText
        val contentText = itemView.findViewById(R.id.contentText) as TextView
        val ratingView = itemView.findViewById(R.id.rating) as RatingView
    }

    /**
     * Implemented by the host activity or passed to newInstance. It is called after each
     * first-page list request completes.
     */
    interface RemarkRefreshListener {
        fun refreshRemarkComplete()
    }
}
