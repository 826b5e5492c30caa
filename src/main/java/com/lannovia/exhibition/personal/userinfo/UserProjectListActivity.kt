/*
 * Shows the list of projects published by one user, passed in by the "userId" intent extra.
 * onCreate calls initView first, which reads the user id and attaches the adapter, and then
 * getData, which sends that id to ProjectService. On success the subscriber replaces the contents
 * of demandList and refreshes DemandAdapter, which reads the same list. Tapping a row opens
 * UserDemandDetailsActivity for that item's zid.
 */
package com.lannovia.exhibition.personal.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.personal.project.GetUserProjectListRequest
import com.lannovia.exhibition.personal.project.ProjectService
import com.lannovia.exhibition.utils.TextColorUtils

import kotlinx.android.synthetic.main.activity_userproject.*

import org.jetbrains.anko.onClick

class UserProjectListActivity : BaseActivity() {
    /**
     * Identity codes; SUPPLIER is the default value read for the "identity" extra.
     */
    companion object {
        @JvmField
        val SUPPLIER = 0
        @JvmField
        var PARTICIPANT = 1
    }

    private val projectListRequest by lazy { GetUserProjectListRequest() }
    var userId: String = ""
    /**
     * Shared by the subscriber in getData, which fills it, and DemandAdapter, which reads its size
     * and items.
     */
    val demandList by lazy { ArrayList<UserInfoDetail.DemandBean>() }
    val demandAdapter by lazy { DemandAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userproject)
        initView()
        getData()
    }

    private fun initView() {
        intent.getIntExtra("identity", SUPPLIER)

        // Must be set before getData runs, because getData copies it into the request's uid.
        userId = intent.getStringExtra("userId")

        titleBar_UserProject.setOnActivityBack { onBackPressed() }
        titleBar_UserProject.setTitle(R.string.userproject)
        recyclerViewProject.layoutManager = LinearLayoutManager(this)
        recyclerViewProject.adapter = demandAdapter
    }

    private fun getData() {
        projectListRequest.uid = userId
        addSubScribe(
            ServiceFactory.get(ProjectService::class.java).getUserPublishedProjectList(projectListRequest),
            object : ResponseSubscriber<MutableList<UserInfoDetail.DemandBean>>() {
                override fun requestSuccess(message: String, data: MutableList<UserInfoDetail.DemandBean>) {
                    // Clearing first means a response replaces the list rather than being appended
                    // to earlier items.
                    demandList.clear()
                    demandList.addAll(data)
                    // The whole list may have changed, so every row is rebound.
                    demandAdapter.notifyDataSetChanged()
                }

                override fun requestComplete() {

                }
            })
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Runs the horizontal close transition after the activity finishes.
        closeHorizontally()
    }


    /**
     * Inner class so it can read demandList and use the activity as context and for startActivity.
     */
    inner class DemandAdapter : RecyclerView.Adapter<PersonInfoActivity.NewDemandHolder>() {
        override fun getItemCount(): Int {
            return demandList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PersonInfoActivity.NewDemandHolder {
            // attachToRoot is false because RecyclerView attaches the row itself; parent only
            // provides layout params.
            val view = LayoutInflater.from(this@UserProjectListActivity).inflate(R.layout.adapter_newdemand, parent, false)
            return PersonInfoActivity.NewDemandHolder(view)
        }

        override fun onBindViewHolder(holder: PersonInfoActivity.NewDemandHolder?, position: Int) {
            val data = demandList[position]
            holder?.apply {
                // Takes the 5 characters at indexes 5–9 for the date and at 11–15 for the time,
                // so zcreated must be at least 16 characters long or substring throws.
                dateText.text = data.zcreated.substring(5, 10)
                timeText.text = data.zcreated.substring(11, 16)
                titleText.text = data.zname
                // For example, city "A", start "B" and space "50" show as "A | B | 50㎡".
                centerText.text = "${data.zcity} | ${data.zstarttime} | ${data.zspace}㎡"
                descText.text = TextColorUtils.getNewString("需求描述 ${data.zcontent}", "需求描述", resources.getColor(R.color.textLight))
                demandItem.onClick {
                    val demandDetailsIntent = Intent(this@UserProjectListActivity, UserDemandDetailsActivity::class.java)
                    // init puts this item's zid into the intent before the activity starts.
                    UserDemandDetailsActivity.init(demandDetailsIntent, data.zid)
                    startActivity(demandDetailsIntent)
                    openHorizontally()
                }
            }
        }
    }
}
