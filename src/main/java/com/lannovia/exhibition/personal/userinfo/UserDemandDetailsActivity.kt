/*
 * Shows one demand's details, fetched by its ID, and lets the user join it. The caller puts the ID
 * into the launching Intent through init, and getDemandID reads it back for both the details
 * request in initView and the lazily built participate request. The details response fills the
 * text cards, hides the event-specific cards for one service type, and shows the join button only
 * when iscan is 1. Both network calls show the loading indicator and close it on completion or
 * failure. A failed details load leaves the screen.
 */
package com.lannovia.exhibition.personal.userinfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.project.ProjectDetails
import com.lannovia.exhibition.personal.project.ProjectOperationRequest
import com.lannovia.exhibition.personal.project.ProjectService
import org.jetbrains.anko.onClick

class UserDemandDetailsActivity : BaseActivity() {

    /**
     * Built on first access, which happens on the first join click when the intent is already set,
     * and reused for every later click.
     */
    val participateRequest by lazy { ProjectOperationRequest(getDemandID(intent)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_demand_details)
        initView()
    }

    private fun initView() {

       findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack(View.OnClickListener { onBackPressed() })

        val participantRelative = findViewById<RelativeLayout>(R.id.participantRelative)
        // This section stays hidden whatever the details response contains.
        participantRelative.visibility =  View.GONE

        val participantText = findViewById<RegularText>(R.id.participantText)
        // Each tap sends a new participate call with the same request; the toast appears only on
        // success.
        participantText.onClick {

            showLoading()
            addSubScribe(ServiceFactory.get(ProjectService::class.java).participateProject(participateRequest),
                    object : ResponseSubscriber<Any>() {
                        override fun requestSuccess(message: String, data: Any) {
                            closeLoading()
                            MakeToast.create(R.string.toast_participant_success)
                        }

                        override fun requestComplete() {
                            closeLoading()
                        }

                        override fun requestFail(responseMessage: String) {
                            super.requestFail(responseMessage)
                            closeLoading()
                        }
                    })
        }

        val request = ProjectOperationRequest(getDemandID(intent))
        showLoading()
        addSubScribe(ServiceFactory.get(ProjectService::class.java).getProjectDetailsBySupplierFromMessage(request),
        object : ResponseSubscriber<ProjectDetails>() {
            override fun requestSuccess(message: String, data: ProjectDetails) {

                data.run {
                    // Maps ztwotype to a display label, so an unrecognised value shows the factory
                    // label instead of leaving the card empty.
                    val type = when(ztwotype) {
                        User.TYPE_FACTORY-> getString(R.string.factory)
                        User.TYPE_COMPANY-> getString(R.string.company)
                        User.TYPE_RENT-> getString(R.string.rent)
                        User.TYPE_DESIGNER-> getString(R.string.designer)
                        else -> getString(R.string.factory)
                    }
                    // For this zthreetype value, the topic, address, time, area and city cards and
                    // their dividers are hidden. They are still filled below, just not visible.
                    if (zthreetype.equals("报馆")) {
                        findViewById<TextCard>(R.id.activityTopicCard).visibility = View.GONE
                        findViewById<TextCard>(R.id.exhibitionAddressCard).visibility = View.GONE
                        findViewById<TextCard>(R.id.exhibitionTimeCard).visibility = View.GONE
                        findViewById<TextCard>(R.id.exhibitionAreaCard).visibility = View.GONE
                        findViewById<TextCard>(R.id.exhibitionCityCard).visibility = View.GONE
                        findViewById<View>(R.id.line1).visibility = View.GONE
                        findViewById<View>(R.id.line2).visibility = View.GONE
                        findViewById<View>(R.id.line3).visibility = View.GONE
                        findViewById<View>(R.id.line4).visibility = View.GONE
                        findViewById<View>(R.id.line6).visibility = View.GONE
                    }

                    findViewById<TextCard>(R.id.supplierTypeCard).setContent(type)
                    findViewById<TextCard>(R.id.serviceProjectCard).setContent(zthreetype)
                    findViewById<TextCard>(R.id.activityTopicCard).setContent(zname)
                    findViewById<TextCard>(R.id.exhibitionCityCard).setContent(zcity)
                    findViewById<TextCard>(R.id.exhibitionAddressCard).setContent(zaddress)
                    findViewById<TextCard>(R.id.exhibitionTimeCard).setContent(zstarttime)
                    findViewById<TextCard>(R.id.exhibitionAreaCard).setContent(zspace)
                    // The price is inserted into the symbol_RMB format string rather than shown
                    // raw.
                    findViewById<TextCard>(R.id.exhibitionBudgetCard).setContent(getString(R.string.symbol_RMB, zprice))
                    findViewById<TextCard>(R.id.exhibitionContactPersonCard).setContent(zcontactname)
                    findViewById<TextCard>(R.id.exhibitionContactPhoneCard).setContent(zcontacttel)
                    findViewById<TextView>(R.id.tv_msg3).text = zcontent
                    findViewById<RegularText>(R.id.participantText).apply {
                        // The join button is visible only when iscan is exactly 1; any other
                        // value, including 0, hides it.
                        visibility = if (iscan == 1) View.VISIBLE else View.GONE
                    }
                }

            }

            override fun requestComplete() {
                closeLoading()
            }

            override fun requestFail(responseMessage: String) {
                super.requestFail(responseMessage)
                closeLoading()
                // Without details there is nothing to show, so the screen closes through the same
                // back path that plays the horizontal close transition.
                onBackPressed()
            }
        })
    }


    /**
     * Shared by the title bar, the system back key and the failure path, so every exit runs
     * closeHorizontally after the activity finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    companion object {

        private var DEMAND_ID_KEY = "demandID"

        @JvmStatic
        fun init(intent: Intent, demandID: String) {
            intent.putExtra(DEMAND_ID_KEY, demandID)
        }

        @JvmStatic
        fun getDemandID(intent: Intent?): String = intent?.getStringExtra(DEMAND_ID_KEY)!!
    }

}
