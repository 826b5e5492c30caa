/*
 * Shows a paged, vertical list of the user's wallet trade records, fetched through
 * WalletService.getRecordList. newInstance stores the record type in the arguments. The lazily
 * built request reads that type once, and getData fills in the page fields on that same request
 * for every page. Results replace or extend the base list's data, and tapping a row opens that
 * record's details screen.
 */
package com.lannovia.exhibition.personal.wallet

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.personal.TradeRecordDetailsActivity

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * <p>
 * 充值/消费 记录
 */
class TradeRecordFragment : SimpleListFragment<RecordData, TradeRecordFragment.TradeRecordAdapter>() {

    /**
     * Pull-to-refresh is turned off, and the first load is started from onViewCreated instead.
     */
    override val isSwipeEnable = false

    override val emptyDescription = R.string.hint_trade_record_is_empty

    private var type: String? = null

    /**
     * Built on first access and then reused for every page, so the type is read from the arguments
     * only once. The arguments must already hold TYPE_KEY, as newInstance sets it, before getData
     * first runs.
     */
    val recordListRequest: GetRecordListRequest by lazy {
        GetRecordListRequest().apply {
            type = getType()
        }
    }

    companion object {

        val TYPE_KEY = "type"

        @JvmStatic
        fun newInstance(type: String): TradeRecordFragment {
            val fragment = TradeRecordFragment()
            fragment.arguments = bundleOf(Pair(TYPE_KEY, type))
            return fragment
        }
    }

    fun setType(type: String?) {
        this.type = type
    }

    fun getType(): String? = arguments.getString(TYPE_KEY)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        refreshData()
    }

    /**
     * Page number 1 is treated as a refresh: it replaces the list and notifies the host activity.
     * Any other page is appended.
     */
    override fun getData(pageNumber: Int, pageSize: Int) {
        with(recordListRequest) {
            num = pageNumber.toString()
            pagesize = pageSize.toString()
        }
        addSubScribe(ServiceFactory.get(WalletService::class.java).getRecordList(recordListRequest),
                object : ResponseSubscriber<List<RecordData>>() {
                    override fun requestSuccess(message: String, data: List<RecordData>) {
                        if (pageNumber == 1) {
                            onRefreshData(data)
                            (activity as RecordRefreshContainer).onRecordRefreshComplete()
                        } else {
                            onUpdateData(data)
                        }
                        lastPageSize = data.size
                        // A page with fewer items than PAGE_SIZE is taken as the last one. With
                        // PAGE_SIZE at 10, a page of 7 stops further loading, while exactly 10
                        // allows another request.
                        if (lastPageSize < PAGE_SIZE) {
                            onNoMoreData()
                        }
                    }

                    override fun requestComplete() {
                        onComplete()
                    }
                })
    }

    override fun initAdapter(): TradeRecordAdapter = TradeRecordAdapter()

    override fun initRecyclerManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    inner class TradeRecordAdapter : RecyclerView.Adapter<TradeRecordViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TradeRecordViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_financial_record_list, parent, false)
            return TradeRecordViewHolder(view)
        }

        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: TradeRecordViewHolder, position: Int) {
            val data = dataList[position]
            // The record is captured per bind, and zid must be non-null when the row is tapped
            // because !! throws otherwise.
            holder.containerView.onClick {
                openDetailsActivity(data.zid!!)
            }
            holder.amountText.text = data.zprice
            // Only RECORD_STATUS_PROCESS ("0") shows the processing text; "1", any other value, or
            // null shows the completed text.
            holder.statusText.text = if (data.zstatus == RECORD_STATUS_PROCESS) {
                getString(R.string.record_on_process)
            } else {
                getString(R.string.record_on_complete)
            }
            holder.operationText.text = data.zcont
            // Each row shows a single timestamp, so the date view is always hidden.
            holder.dateText.visibility = View.GONE
            holder.timeText.text = data.zcreated
        }
    }

    internal fun openDetailsActivity(id: String) {
        val recordIntent = Intent(context, TradeRecordDetailsActivity::class.java)
        TradeRecordDetailsActivity.setOrderID(recordIntent, id)
        startActivity(recordIntent)
        openHorizontal()
    }
}
