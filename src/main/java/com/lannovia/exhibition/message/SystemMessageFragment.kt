/*
 * Shows a paged, swipe-enabled vertical list of messages from the message service and lets the
 * user mark entries read. getData fills one shared request with the token and paging values and
 * passes results to the base list's success and completion hooks. The inner adapter binds rows
 * from the base list's dataList. Marking read goes through setRead; on success the adapter changes
 * the item's status in place and redraws only that row, with no reload.
 */
package com.lannovia.exhibition.message

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.util.StorageUtils
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class SystemMessageFragment : SimpleListFragment<MessageListData, SystemMessageFragment.SystemMessageAdapter>() {

    /**
     * Built once on first use and reused for every page, so the read filter set here applies to
     * every page.
     */
    private val getMessageListRequest: GetMessageListRequest by lazy {
        GetMessageListRequest().apply {
            isread = STATUS_ALL
        }
    }

    override fun getData(pageNumber: Int, pageSize: Int) {
        // Paging values are sent as strings and overwrite the previous page's values on the shared
        // request object; so does the token, which changes when a user signs in after the first load.
        getMessageListRequest.uid = StorageUtils.getCurrentToken()
        getMessageListRequest.num = pageNumber.toString()
        getMessageListRequest.pagesize = pageSize.toString()
        addSubScribe(ServiceFactory.get(MessageService::class.java)
                .getMessageList(getMessageListRequest),
                object : ResponseSubscriber<List<MessageListData>>() {
                    override fun requestSuccess(message: String, data: List<MessageListData>) {
                        onGetDataSuccess(data)
                    }

                    override fun requestComplete() {
                        onComplete()
                    }
                })
    }

    override fun initAdapter() = SystemMessageAdapter()

    override fun initRecyclerManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override val emptyDescription: Int = R.string.hint_empty_list

    override val isSwipeEnable: Boolean = true

    /**
     * Sends one mark-read request for the given id. func runs only from requestSuccess, so a
     * failed request leaves the caller's local state unchanged.
     */
    fun setRead(zid: String, func: () -> Unit) {
        addSubScribe(ServiceFactory.get(MessageService::class.java)
                .setReadMessage(SetReadMessageRequest(zid)),
                object : ResponseSubscriber<Any>() {
                    override fun requestSuccess(message: String, data: Any) {
                        func()
                    }

                    override fun requestComplete() {
                    }
                })
    }


    /**
     * Inner so it can reach the fragment's dataList, activity and setRead.
     */
    inner class SystemMessageAdapter : RecyclerView.Adapter<SystemMessageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SystemMessageViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_system_message, parent, false)
            return SystemMessageViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: SystemMessageViewHolder, position: Int) {
            val messageData = dataList[position]
            holder.deleteText.onClick { }
            holder.contentText.text = messageData.ztitle
            holder.timeText.text = messageData.zcreated
            holder.myText.text = messageData.zcontent

            // Read items use the light colour for both text views; any other status value gets the
            // primary colour.
            holder.myText.textColor = if (messageData.zstatus == STATUS_READ) ContextCompat.getColor(activity, R.color.textLight) else ContextCompat.getColor(activity, R.color.textPrimary)
            holder.contentText.textColor = if (messageData.zstatus == STATUS_READ) ContextCompat.getColor(activity, R.color.textLight) else ContextCompat.getColor(activity, R.color.textPrimary)
            // Set on every bind, so a recycled holder never keeps a previous row's visibility.
            holder.participantText.visibility = if (messageData.ztype == MESSAGE_TYPE_DEMAND) View.VISIBLE else View.GONE
            holder.participantText.onClick {
                val demandDetailsIntent = Intent(activity, DemandDetailsActivity::class.java)
                // zdemandsid and zid are asserted non-null with !!, so tapping a demand message
                // that lacks them throws.
                DemandDetailsActivity.init(demandDetailsIntent, messageData.zdemandsid!!)
                activity.startActivity(demandDetailsIntent)
                activity.openHorizontally()
                // The details screen opens whatever the status. Only unread items also send the
                // mark-read call, and the row redraws with read colours after it succeeds.
                if (messageData.zstatus == STATUS_UNREAD) {
                    setRead(messageData.zid!!) {
                        messageData.zstatus = STATUS_READ
                        notifyItemChanged(position)
                    }
                }
            }
            // Only unread system messages get a row listener. After a successful mark-read, the
            // rebind from notifyItemChanged reaches the else branch and clears the listener, so a
            // second tap sends nothing.
            if (messageData.ztype == MESSAGE_TYPE_SYSTEM && messageData.zstatus == STATUS_UNREAD) {
                holder.contentRelative.onClick {
                    setRead(messageData.zid!!) {
                        messageData.zstatus = STATUS_READ
                        notifyItemChanged(position)
                    }
                }
            } else {
                // A recycled holder must not keep the previous row's listener
                holder.contentRelative.setOnClickListener(null)
            }
        }
    }

}
