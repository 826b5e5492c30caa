/*
 * Shows one demand's details from the server and lets the user delete it after a confirmation
 * sheet. The launching Intent must carry the demand id and identity extras that initProject
 * writes. onCreate sets up the cards and initView picks the layout for the Intent identity.
 * getProjectDetails then requests the details under the stored user identity, and
 * initProjectDetails fills the cards. For a participant, the service-part fragment also receives
 * the count and the participant list. Each request shows the loading indicator first and closes it
 * in requestComplete. A successful delete returns RESULT_OK to the caller and leaves the screen.
 */
package com.lannovia.exhibition.personal.project

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.dialog.ConfirmSheet
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import org.jetbrains.anko.cursorVisible
import org.jetbrains.anko.onClick

/**
 * Description :
 * 项目详情
 */
class ProjectsDetailsActivity : BaseActivity() {
    /**
     * 业务逻辑
     */
    val identity: String? by lazy {
        // This value is read from UserModel on first access, not from the Intent. So the detail
        // request and the delete choice follow the stored user identity, while initView follows
        // the Intent extra.
        UserModel.getIdentity()
    }

    /**
     * The fragment is created only in initView when the Intent identity is participant. The
     * participant success callback dereferences it with !!, so that callback relies on that branch
     * having run.
     */
    var serviceFragment: ParticipantServicePartFragment? = null

    /**
     * 生命周期函数
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_projects_details)
        // initView must run before getProjectDetails so that the fragment exists by the time a
        // participant response arrives.
        initView()
        findViewById<TextCard>(R.id.exhibitionAreaCard).setReadOnly()
        findViewById<TextCard>(R.id.descriptionCard).editTextView.cursorVisible = false
        findViewById<TextCard>(R.id.exhibitionAddressCard).editTextView.cursorVisible = false
        getProjectDetails()

        val deleteText = findViewById<RegularText>(R.id.deleteText)
        // The click only shows the confirmation sheet, in red; the delete request is sent later
        // from its onConfirm.
        deleteText.onClick {
            confirmDeleteSheet.show(
                getString(R.string.delete_demand),
                getString(R.string.confirm),
                android.R.color.holo_red_light
            )
        }
    }

    private fun initView() {
        val titleBar = findViewById<SimpleTitleBar>(R.id.titleBar)
        titleBar.setOnActivityBack(View.OnClickListener {
            onBackPressed()
        })
        // This throws if the Intent lacks the identity extra, so callers must fill it through
        // initProject. An identity that matches neither constant leaves the layout unchanged.
        val identity = getIdentity(intent)!!
        if (identity == User.IDENTITY_PARTICIPANT) {
            // 参与
            val participantStatusText = findViewById<RegularText>(R.id.participantStatus)
            participantStatusText.visibility = View.VISIBLE

            // The fragment container stays hidden in both branches, even though the participant
            // branch still attaches the fragment to it.
            findViewById<FrameLayout>(R.id.servicePartListFragment).apply {
                visibility = View.GONE
            }
            val transaction = supportFragmentManager.beginTransaction()
            serviceFragment = ParticipantServicePartFragment()
            // The fragment is tagged with its simple class name, and replace swaps out any
            // fragment already in the container.
            transaction.replace(R.id.servicePartListFragment, serviceFragment!!, serviceFragment!!.javaClass.simpleName).commit()
        } else if (identity == User.IDENTITY_SUPPLIER) {
            // 发布
            val participantStatusText = findViewById<RegularText>(R.id.participantStatus)
            participantStatusText.visibility = View.VISIBLE

            findViewById<FrameLayout>(R.id.servicePartListFragment).apply {
                visibility = View.GONE
            }
        }
    }

    private fun getProjectDetails() {
        showLoading()
        // This throws if no id extra is present; the same Intent id is read again for the delete
        // request.
        val projectID = getProjectID(intent)!!
        val request = ProjectOperationRequest(projectID)
        // An identity that is neither participant nor supplier sends no request here.
        when (identity) {
            User.IDENTITY_PARTICIPANT -> addSubScribe(
                ServiceFactory.get(ProjectService::class.java)
                    .getProjectDetailsByParticipant(request),
                object : ResponseSubscriber<ProjectDetails>() {
                    override fun requestSuccess(message: String, data: ProjectDetails) {
                        // A null count becomes 0 through the elvis fallback. user2list must be
                        // non-null, or the !! throws before any card is filled.
                        serviceFragment!!.setData(data.count?.toInt() ?: 0, data.user2list!!)
                        initProjectDetails(data)
                    }

                    override fun requestComplete() {
                        closeLoading()
                    }
                }
            )

            User.IDENTITY_SUPPLIER -> addSubScribe(
                ServiceFactory.get(ProjectService::class.java)
                    .getProjectDetailsBySupplier(request),
                object : ResponseSubscriber<ProjectDetails>() {
                    override fun requestSuccess(message: String, data: ProjectDetails) {
                        initProjectDetails(data)
                    }

                    override fun requestComplete() {
                        closeLoading()
                    }
                }
            )
        }
    }

    private fun initProjectDetails(data: ProjectDetails) {
        // 设置值
        val text = when (data.ztwotype) {
            User.TYPE_FACTORY -> getString(R.string.factory)
            User.TYPE_COMPANY -> getString(R.string.company)
            User.TYPE_RENT -> getString(R.string.rent)
            User.TYPE_DESIGNER -> getString(R.string.designer)
            else -> getString(R.string.factory)
        }
        val supplierTypeCard = findViewById<TextCard>(R.id.supplierTypeCard)
        supplierTypeCard.setContent(text)
        val serviceProjectCard = findViewById<TextCard>(R.id.serviceProjectCard)
        serviceProjectCard.setContent(data.zthreetype)
        val activityTopicCard = findViewById<TextCard>(R.id.activityTopicCard)
        activityTopicCard.setContent(data.zname)
        val exhibitionCityCard = findViewById<TextCard>(R.id.exhibitionCityCard)
        exhibitionCityCard.setContent(data.zcity)
        val exhibitionAddressCard = findViewById<TextCard>(R.id.exhibitionAddressCard)
        exhibitionAddressCard.setContent(data.zaddress)
        val exhibitionTimeCard = findViewById<TextCard>(R.id.exhibitionTimeCard)
        exhibitionTimeCard.setContent(data.zstarttime)
        val exhibitionAreaCard = findViewById<TextCard>(R.id.exhibitionAreaCard)
        exhibitionAreaCard.setContent(data.zspace)
        val exhibitionBudgetCard = findViewById<TextCard>(R.id.exhibitionBudgetCard)
        // The price is passed as the single format argument of the symbol_RMB string resource.
        exhibitionBudgetCard.setContent(getString(R.string.symbol_RMB, data.zprice))
        val exhibitionContactPersonCard = findViewById<TextCard>(R.id.exhibitionContactPersonCard)
        exhibitionContactPersonCard.setContent(data.zcontactname)
        val exhibitionContactPhoneCard = findViewById<TextCard>(R.id.exhibitionContactPhoneCard)
        exhibitionContactPhoneCard.setContent(data.zcontacttel)
        val tvDetails = findViewById<TextView>(R.id.tv_details)
        tvDetails.text = data.zcontent

        // If zthreetype equals this exact literal, the topic, city, address, time and area cards
        // and the divider are hidden; a null or different value leaves them visible. Nothing in
        // this method makes them visible again.
        if (data.zthreetype.equals("报馆")) {
            findViewById<TextCard>(R.id.activityTopicCard).visibility = View.GONE
            findViewById<TextCard>(R.id.exhibitionCityCard).visibility = View.GONE
            findViewById<TextCard>(R.id.exhibitionAddressCard).visibility = View.GONE
            findViewById<TextCard>(R.id.exhibitionTimeCard).visibility = View.GONE
            findViewById<TextCard>(R.id.exhibitionAreaCard).visibility = View.GONE
            findViewById<View>(R.id.line).visibility = View.GONE
        }
    }
    /**
     * 业务逻辑
     */

    val confirmDeleteSheet by lazy {
        // The sheet is built on the first delete click with this Activity as context; no server
        // call is made until onConfirm.
        ConfirmSheet(this, object : ConfirmSheet.OnConfirmListener {
            override fun onConfirm() {
                showLoading()
                // The endpoint is chosen by the stored identity. A participant calls
                // deletePublishedProject, and every other value calls deleteParticipantProject;
                // both send the Intent's id.
                if (identity == User.IDENTITY_PARTICIPANT) {
                    addSubScribe(
                        ServiceFactory.get(ProjectService::class.java)
                            .deletePublishedProject(ProjectOperationRequest(getProjectID(intent)!!)),
                        DeleteProjectSubscribe()
                    )
                } else {
                    addSubScribe(
                        ServiceFactory.get(ProjectService::class.java)
                            .deleteParticipantProject(ProjectOperationRequest(getProjectID(intent)!!)),
                        DeleteProjectSubscribe()
                    )
                }
            }
        })
    }

    /**
     * Both delete calls share this subscriber. It is inner so it can reach the Activity's
     * setResult, onBackPressed and closeLoading.
     */
    inner class DeleteProjectSubscribe : ResponseSubscriber<Any>() {

        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.delete_success)
            // setResult comes before onBackPressed so that the result is set before the Activity
            // finishes and can reach the caller.
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    override fun onBackPressed() {
        // closeHorizontally runs after the default back handling, both for the title bar button
        // and for the delete success path.
        super.onBackPressed()
        closeHorizontally()
    }

    companion object {
        /**
         * 常量
         */
        var PROJECT_ID_KEY = "projectID"
            /**
             * private set keeps the keys fixed for outside code while they stay readable for
             * building Intents.
             */
            private set
        var IDENTITY_KEY = "identity"
            private set

        /**
         * 外部调用
         */
        @JvmStatic
        fun initProject(intent: Intent, projectID: String, identity: String) {
            // Writes both extras that the screen later reads with !!; without this call, initView
            // and getProjectDetails throw.
            intent.apply {
                putExtra(PROJECT_ID_KEY, projectID)
                putExtra(IDENTITY_KEY, identity)
            }
        }

        @JvmStatic
        fun getProjectID(intent: Intent?): String? {
            // Returns null when either the Intent or the extra is missing; getIdentity below
            // follows the same rule.
            return intent?.getStringExtra(PROJECT_ID_KEY)
        }

        @JvmStatic
        fun getIdentity(intent: Intent?): String? {
            return intent?.getStringExtra(IDENTITY_KEY)
        }
    }
}
