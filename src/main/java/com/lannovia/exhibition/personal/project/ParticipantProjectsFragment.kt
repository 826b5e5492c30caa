/*
 * Shows the projects the user takes part in as a vertical list that can be swiped and is loaded
 * page by page from ProjectService. The base list fragment calls getData for a page and hands the
 * result to onGetDataSuccess; ParticipantProjectsAdapter then draws each row from dataList. A row
 * leaves the list in one of two ways: its swipe delete button calls the delete endpoint and drops
 * the row on success, or a tap opens the details screen, and requestPosition holds that row until
 * onActivityResult decides whether to remove it.
 */
package com.lannovia.exhibition.personal.project

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.DateUtils
import com.lannovia.exhibition.model.database.User

import java.util.ArrayList

import org.jetbrains.anko.onClick

class ParticipantProjectsFragment : SimpleListFragment<ProjectListData, ParticipantProjectsFragment.ParticipantProjectsAdapter>() {
    override val isSwipeEnable = true
    override val emptyDescription = R.string.hint_empty_list

    /**
     * One request object serves every page; getData overwrites its paging fields before each call.
     */
    private val projectListRequest by lazy { GetProjectListRequest() }

    override fun getData(pageNumber: Int, pageSize: Int) {
        projectListRequest.num = pageNumber.toString()
        projectListRequest.pagesize = pageSize.toString()

        addSubScribe(ServiceFactory.get(ProjectService::class.java)
                .getParticipantProjectList(projectListRequest),
                object : ResponseSubscriber<List<ProjectListData>>() {
                    override fun requestSuccess(message: String, data: List<ProjectListData>) {
                        onGetDataSuccess(data)
                    }

                    override fun requestComplete() {
                        onComplete()
                    }
                })
    }

    override fun initAdapter(): ParticipantProjectsAdapter {
        // Passes the fragment's own dataList, so removals inside the adapter and in
        // onActivityResult act on one list object.
        return ParticipantProjectsAdapter(activity, dataList)
    }

    override fun initRecyclerManager(): RecyclerView.LayoutManager = LinearLayoutManager(context,
            LinearLayoutManager.VERTICAL, false)

    /**
     * Index of the row whose details screen is open, or -1 when none is; it is set on a row tap.
     */
    private var requestPosition = -1

    /**
     * A RESULT_OK from the details screen means the project was deleted there: its row goes too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The range check skips removal when no row is pending (-1) or when the list has shrunk,
        // for example position 5 on a list of 3 items.
        if (resultCode == Activity.RESULT_OK && requestPosition in dataList.indices) {
            dataList.removeAt(requestPosition)
            adapter.notifyDataSetChanged()
        }
        // Cleared on every result, so a later unrelated result cannot remove a stale row.
        requestPosition = -1
    }

    /**
     * An inner class, so row clicks can reach the fragment's context, startActivityForResult,
     * requestPosition and loading helpers.
     */
    inner class ParticipantProjectsAdapter(val activity: FragmentActivity, val dataList: ArrayList<ProjectListData>)
        : RecyclerView.Adapter<ParticipantProjectViewHolder>() {

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ParticipantProjectViewHolder, position: Int) {
            val data = dataList[position]

            // Keeps only the date part of the start time and drops the clock part; a null
            // zstarttime throws here through !!.
            val startTime = DateUtils.convertDateFormat(data.zstarttime!!,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            // The labels are city, start date and space, in that order, and each one must be
            // non-null.
            holder.descriptionLabel.setLabels(arrayListOf(data.zcity!!, startTime!!, data.zspace!!))
            holder.descriptionContent.setData(arrayListOf(Pair("需求描述  ", data.zcontent!!)))
            // Set in both branches because holders are recycled.
            if(data.zthreetype.equals("报馆")){
                holder.descriptionLabel.visibility = View.INVISIBLE
                holder.img_m2.visibility = View.GONE
                holder.statusView.visibility = View.GONE
            } else {
                holder.descriptionLabel.visibility = View.VISIBLE
                holder.img_m2.visibility = View.VISIBLE
                holder.statusView.visibility = View.VISIBLE
            }
            holder.title.text = data.zname

            // Any expired value other than Constants.VALUE_TRUE, null included, gives the second
            // text, and the colour below follows from the chosen text.
            val status = if (data.expired == Constants.VALUE_TRUE) "已失效" else "参与成功"
            if (status == "已失效") {
                holder.statusView.setTextColor(ContextCompat.getColor(activity, R.color.avatarStroke))
            } else {
                holder.statusView.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            }
            holder.statusView.text = status

            // Parsed once, then formatted as an hour-minute time and a month-day date.
            val createDate = DateUtils.string2Date(data.zcreated!!, "yyyy-MM-dd HH:mm:ss")
            holder.timeText.text = DateUtils.date2String(createDate, "HH:mm")
            holder.dateText.text = DateUtils.date2String(createDate, "MM-dd")
            // position is the one captured at this bind; notifyDataSetChanged after a removal
            // rebinds the rows, so later taps use current indexes.
            holder.contentView.onClick {
                val detailsIntent = Intent(context, ProjectsDetailsActivity::class.java)
                detailsIntent.putExtra("identity", User.IDENTITY_PARTICIPANT)
                detailsIntent.putExtra("projectID", data.zid)
                // 详情页里删除后，由 onActivityResult 去掉这一行
                startActivityForResult(detailsIntent, 0)
                requestPosition = position
                activity.openHorizontally()
            }

            holder.deleteText.onClick {
                showLoading()
                addSubScribe(ServiceFactory.get(ProjectService::class.java)
                        .deleteParticipantProject(ProjectOperationRequest(data.zid!!)),
                        object : ResponseSubscriber<Any>() {
                            // Here data is the response body and shadows the project; the row is
                            // removed by the position captured at bind time.
                            override fun requestSuccess(message: String, data: Any) {
                                MakeToast.create(R.string.delete_success)
                                dataList.removeAt(position)
                                notifyDataSetChanged()
                            }

                            override fun requestComplete() {
                                closeLoading()
                            }
                        })
            }
        }

        /**
         * attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
         * the layout params.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ParticipantProjectViewHolder {
            val view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_published_project_list, parent, false)
            return ParticipantProjectViewHolder(view)
        }
    }

}
