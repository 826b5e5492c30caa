/*
 * Shows published projects as a paged, swipe-enabled list built on SimpleListFragment. The base
 * class calls getData with a page number and size; these go into one reused request sent through
 * ProjectService. The result goes to onGetDataSuccess, and completion goes to onComplete. The
 * inner adapter binds each row from dataList, opens a details screen for result, or deletes the
 * project on the server and then removes it from the list. requestPosition ties a details launch
 * to its result, so onActivityResult can remove that row when details returns RESULT_OK.
 */
package com.lannovia.exhibition.personal.project

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.DateUtils
import com.lannovia.exhibition.model.database.User

import org.jetbrains.anko.onClick

class PublishedProjectsFragment : SimpleListFragment<ProjectListData, PublishedProjectsFragment.PublishedProjectsAdapter>() {

    override val isSwipeEnable = true
    override val emptyDescription = R.string.hint_empty_list

    /**
     * Built on the first getData call and reused for every page; only num and pagesize change,
     * both sent as strings.
     */
    private val projectListRequest by lazy { GetProjectListRequest() }

    var REQUEST_CODE_DETAILS = 0
    /**
     * -1 means no details launch is pending; a row click sets it to that row's position, and a
     * handled RESULT_OK resets it.
     */
    var requestPosition = -1

    override fun getData(pageNumber: Int, pageSize: Int) {
        projectListRequest.run {
            num = pageNumber.toString()
            pagesize = pageSize.toString()
        }

        addSubScribe(ServiceFactory.get(ProjectService::class.java).getPublishedProjectList(projectListRequest),
                object : ResponseSubscriber<List<ProjectListData>>() {
                    override fun requestSuccess(message: String, data: List<ProjectListData>) {
                        onGetDataSuccess(data)
                    }

                    override fun requestComplete() {
                        onComplete()
                    }
                })
    }

    override fun initAdapter() = PublishedProjectsAdapter()

    override fun initRecyclerManager() = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for this request code removes the row; any other result leaves both the
        // list and requestPosition untouched.
        if (requestCode == REQUEST_CODE_DETAILS && resultCode == Activity.RESULT_OK) {
            if (requestPosition != -1) {
                // Guards against a list that has shrunk since launch: with 3 items and
                // requestPosition 5, nothing is removed, but the position is still reset.
                if (dataList.size > requestPosition){
                    dataList.removeAt(requestPosition)
                    adapter.notifyDataSetChanged()
                }
                requestPosition = -1
            }
        }
    }

    inner class PublishedProjectsAdapter : RecyclerView.Adapter<PublishedProjectViewHolder>() {

        /**
         * The count reads dataList directly, so every change to dataList must be followed by a
         * notify call, as both removal paths do.
         */
        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PublishedProjectViewHolder {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_published_project_list, parent, false)

            return PublishedProjectViewHolder(view)
        }

        override fun onBindViewHolder(holder: PublishedProjectViewHolder, position: Int) {
            // zstarttime, zcity, zspace, zcontent, zcreated and zid are all read with !!, so
            // binding throws if any is null; the converted start date must also be non-null.
            val projectData = dataList[position]

            // 日期
            val startTime = DateUtils.convertDateFormat(projectData.zstarttime!!,
                    "yyyy-MM-dd HH:mm:ss"
                    , "yyyy-MM-dd")
            // 标题描述
            holder.descriptionLabel.setLabels(arrayListOf(projectData.zcity!!, startTime!!, projectData.zspace!!))
            // 内容
            holder.descriptionContent.setData(arrayListOf(Pair("需求描述  ",projectData.zcontent!!)))
            // 标题
            holder.title.text = projectData.zname

            // 招商状态
            val status = when {
                // Checks run in order, so expired wins over zisend, and zisend wins over zstatus;
                // an expired project with zisend true still shows 已失效, and anything unmatched
                // shows 审核中.
                projectData.expired == Constants.VALUE_TRUE -> "已失效"
                projectData.zisend == Constants.VALUE_TRUE -> "已完成"
                projectData.zstatus == Constants.VALUE_TRUE -> "发布成功"
                else -> "审核中"
            }
            // A case-sensitive match. Both branches set all three views, so a recycled holder
            // never keeps the other branch's visibility; INVISIBLE keeps the label's space in the
            // layout.
            if (projectData.zthreetype.equals("报馆",false)){
                holder.descriptionLabel.visibility = View.INVISIBLE
                holder.statusView.visibility = View.VISIBLE
                holder.img_m2.visibility = View.GONE
            }else{
                holder.descriptionLabel.visibility = View.VISIBLE
                holder.statusView.visibility = View.VISIBLE
                holder.img_m2.visibility = View.VISIBLE
            }
            holder.statusView.text = status

            // 发布时间
            val createDate = DateUtils.string2Date(projectData.zcreated!!, "yyyy-MM-dd HH:mm:ss")
            // zcreated is parsed with the full timestamp pattern, then formatted twice to show the
            // time and the month-day separately.
            holder.timeText.text = DateUtils.date2String(createDate, "HH:mm")
            holder.dateText.text = DateUtils.date2String(createDate, "MM-dd")

            // 查看招商详情
            holder.contentView.onClick {
                val detailsIntent = Intent(context, ProjectsDetailsActivity::class.java)
                // The project's zid and the participant identity go into the intent before it is
                // started.
                ProjectsDetailsActivity.initProject(detailsIntent, projectData.zid!!, User.IDENTITY_PARTICIPANT)
                startActivityForResult(detailsIntent, REQUEST_CODE_DETAILS)
                // Stored so onActivityResult can find which row to drop when details returns
                // RESULT_OK.
                requestPosition = position
                activity.openHorizontally()
            }
            // 删除
            holder.deleteText.onClick {
                // The loading indicator is closed in requestComplete instead of in the success
                // branch.
                showLoading()
                addSubScribe(ServiceFactory.get(ProjectService::class.java).deletePublishedProject(ProjectOperationRequest(projectData.zid!!)),
                        object : ResponseSubscriber<Any>() {
                            override fun requestSuccess(message: String, data: Any) {
                                MakeToast.create(R.string.delete_success)
                                // The row is removed locally only after the server reports
                                // success, at the position captured when this row was bound.
                                dataList.removeAt(position)
                                notifyDataSetChanged()
                            }

                            override fun requestComplete() {
                                closeLoading()
                            }
                        })
            }
        }
    }
}
