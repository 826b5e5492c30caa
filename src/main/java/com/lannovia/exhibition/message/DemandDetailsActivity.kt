/*
 * Displays a demand fetched by its ID and lets the user join it. The ID travels as an intent
 * extra, written by init and read by getDemandID. initView first wires the participate button,
 * then requests the details, fills the information cards from the response and only then shows the
 * button. Both requests go through ServiceFactory and addSubScribe, with a loading indicator
 * opened before each and closed in the subscriber callbacks.
 */
package com.lannovia.exhibition.message

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.project.ProjectDetails
import com.lannovia.exhibition.personal.project.ProjectOperationRequest
import com.lannovia.exhibition.personal.project.ProjectService
import kotlinx.android.synthetic.main.activity_demand_details.*

import org.jetbrains.anko.onClick

class DemandDetailsActivity : BaseActivity() {

    companion object {
        private const val DEMAND_ID_KEY = "demandID"

        @JvmStatic
        fun init(intent: Intent, demandID: String) {
            intent.apply { putExtra(DEMAND_ID_KEY, demandID) }
        }

        /**
         * Throws NullPointerException when the intent or its extra is missing, so initView fails
         * during onCreate rather than sending a request without an ID.
         */
        @JvmStatic
        fun getDemandID(intent: Intent?): String {
            val demandID = intent?.getStringExtra(DEMAND_ID_KEY)
            demandID?.let { return it }
            throw NullPointerException()
        }
    }

    /**
     * Built on the first tap of the participate button and reused for every later tap, so repeated
     * taps send the same ID.
     */
    val participateRequest by lazy { ProjectOperationRequest(getDemandID(intent)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demand_details)
        initView()
    }

    private fun initView() {
        titleBar.setOnActivityBack { onBackPressed() }

        // Each tap sends a new participate request; closeLoading is called from both success and
        // complete, so the indicator is dismissed whichever of them runs.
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

                        // Keeps the base failure handling before dismissing the indicator; unlike
                        // the details request, a failed join leaves the screen open.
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
                        // Maps the provider type code to a label, falling back to the factory
                        // label for any unrecognized code.
                        val providerType = when (data.ztwotype) {
                            User.TYPE_FACTORY -> getString(R.string.factory)
                            User.TYPE_COMPANY -> getString(R.string.company)
                            User.TYPE_RENT -> getString(R.string.rent)
                            User.TYPE_DESIGNER -> getString(R.string.designer)
                            else -> getString(R.string.factory)
                        }
                        // Compared case-sensitively. For this service type the topic, address,
                        // time, area and city cards and five of the dividers are hidden, though
                        // their contents are still set below.
                        if (data.zthreetype.equals("报馆",false)) {
                            activityTopicCard.visibility=View.GONE
                            exhibitionAddressCard.visibility=View.GONE
                            exhibitionTimeCard.visibility=View.GONE
                            exhibitionAreaCard.visibility=View.GONE
                            exhibitionCityCard.visibility=View.GONE
                            line1.visibility=View.GONE
                            line2.visibility=View.GONE
                            line3.visibility=View.GONE
                            line4.visibility=View.GONE
                            line6.visibility=View.GONE
                        }
                        supplierTypeCard.setContent(providerType)
                        serviceProjectCard.setContent(data.zthreetype)
                        activityTopicCard.setContent(data.zname)
                        exhibitionCityCard.setContent(data.zcity)
                        exhibitionAddressCard.setContent(data.zaddress)
                        exhibitionTimeCard.setContent(data.zstarttime)
                        exhibitionAreaCard.setContent(data.zspace)
                        // The price is formatted into the currency string resource.
                        exhibitionBudgetCard.setContent(getString(R.string.symbol_RMB, data.zprice))
                        exhibitionContactPersonCard.setContent(data.zcontactname)
                        exhibitionContactPhoneCard.setContent(data.zcontacttel)
                        tv_msg3.text = data.zcontent
                        // The participate button is made visible only after the details have
                        // loaded successfully.
                        participantText.visibility = View.VISIBLE

                    }

                    // For this request loading is closed here rather than in requestSuccess.
                    override fun requestComplete() {
                        closeLoading()
                    }

                    // A failed load closes the indicator and then leaves the screen through
                    // onBackPressed, which also runs the horizontal close transition.
                    override fun requestFail(responseMessage: String) {
                        super.requestFail(responseMessage)
                        closeLoading()
                        onBackPressed()
                    }
                })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }
}
