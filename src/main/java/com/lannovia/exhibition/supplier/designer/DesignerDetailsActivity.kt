/*
 * Shows one designer's profile. It reads the designer id and category from the launching Intent,
 * fetches the details, fills the header and the introduction page, and wires the follow, chat,
 * call, order, map and share actions to the loaded data. Three pages (introduction, works,
 * remarks) live in a scroll pager whose height is worked out from the screen. The refreshChild
 * flag ties a pull-to-refresh to the current page: the details reload first, then the works or
 * remarks page reloads and reports back through refreshCaseComplete or refreshRemarkComplete,
 * which end the spinner. Actions that read supplierDetails wait until it is non-null.
 */
package com.lannovia.exhibition.supplier.designer

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.needCertificateIdentity
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.PermissionActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.DisplayUtils
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.dialog.CommunicationSheet
import com.lannovia.exhibition.component.dialog.GuaranteeDialog
import com.lannovia.exhibition.component.dialog.ShareSheet
import com.lannovia.exhibition.component.title.CommunicateTitleBar
import com.lannovia.exhibition.home.DanBaoActivity
import com.lannovia.exhibition.map.MapActivity
import com.lannovia.exhibition.message.MessageService
import com.lannovia.exhibition.message.UnReadCount
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.favorite.FollowRequest
import com.lannovia.exhibition.supplier.CaseFragment
import com.lannovia.exhibition.supplier.GetSupplierDetailsRequest
import com.lannovia.exhibition.supplier.RemarkFragment
import com.lannovia.exhibition.supplier.SupplierDetailsData
import com.lannovia.exhibition.supplier.SupplierIntroductionFragment
import com.lannovia.exhibition.supplier.SupplierService

import kotlinx.android.synthetic.main.activity_designer_details.*

import kotlin.properties.Delegates

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

/**
 * Callers must run init on the launching Intent before starting this screen. The id and category
 * are read with !! in several places and throw if missing.
 */
class DesignerDetailsActivity : PermissionActivity(), SwipeRefreshLayout.OnRefreshListener,
        CaseFragment.CaseRefreshListener, CaseFragment.ImageScaleListener, RemarkFragment.RemarkRefreshListener {

    /**
     * Null until the first successful details response, and replaced on each refresh.
     */
    private var supplierDetails: SupplierDetailsData? = null

    /**
     * Delegates.notNull throws if one of these is read before initView assigns it, so initView
     * must run before any pager or details code.
     */
    private var introductionFragment by Delegates.notNull<SupplierIntroductionFragment>()
    private var caseFragment by Delegates.notNull<CaseFragment>()
    private var remarkFragment by Delegates.notNull<RemarkFragment>()

    /**
     * Built from the Intent extras on the first follow or unfollow, then reused for both calls.
     */
    private val followRequest by lazy {
        FollowRequest(getSupplierID(intent)!!, User.TYPE_DESIGNER, getDesignerCategory(intent)!!)
    }

    val shareDialog by lazy { ShareSheet(this) }

    /**
     * Set from the loaded details and flipped only after a follow or unfollow request succeeds.
     */
    private var isFollowed = false

    /**
     * Created the first time it is shown. Both options dereference supplierDetails, which is why
     * the communicate click shows this sheet only after the details have loaded.
     */
    val communicateDialog by lazy {
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {

            // Goes through the permission flow, and callPhone runs from successFun.
            override fun onCall() {
                requestPermission()
            }

            override fun onChat() {
                RongCloud.startPrivateChat(this@DesignerDetailsActivity,
                        supplierDetails!!.zuid!!, supplierDetails!!.zusername!!)
            }
        })
    }

    /**
     * True while a pull-to-refresh waits on a page reload. While it stays true, requestComplete
     * leaves the spinner running.
     */
    private var refreshChild = false

    companion object {

        /**
         * Intent extra keys. DESC_KEY is optional and is read only for the description line.
         */
        val ID_KEY = "id"
        val CATEGORY_KEY = "category"
        val DESC_KEY = "desc"

        /**
         * Mutable JvmFields, so other code can change the bar height and divider width that the
         * pager height subtracts.
         */
        @JvmField
        var OPERATION_HEIGHT_DP = 49
        @JvmField
        var OPERATION_TAB_LINE_PX = 0.7

        @JvmStatic
        fun init(intent: Intent, id: String, category: String) {
            intent.putExtra(ID_KEY, id)
            intent.putExtra(CATEGORY_KEY, category)
        }

        @JvmStatic
        fun getSupplierID(intent: Intent?): String? {
            return intent?.getStringExtra(ID_KEY)
        }

        @JvmStatic
        fun getDesignerCategory(intent: Intent?): String? {
            return intent?.getStringExtra(CATEGORY_KEY)
        }

        @JvmStatic
        fun initDesc(intent: Intent, desc: String) {
            intent.putExtra(DESC_KEY, desc)
        }

        @JvmStatic
        fun getDesc(intent: Intent?): String? {
            return intent?.getStringExtra(DESC_KEY)
        }
    }

    /**
     * Overrides of PermissionActivity that describe the phone permission request.
     */
    override val requestCode = 0

    override val requestMessage = R.string.request_permission_message_phone

    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * Ignores the granted list and dials.
     */
    override val successFun: (List<String>) -> Unit = { callPhone() }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, which is why CALL_PHONE is
     * requested first. The number comes from the loaded details.
     */
    private fun callPhone() {
        // 用intent启动拨打电话
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${supplierDetails!!.userphone}"))
        startActivity(intent)
    }

    /**
     * 显示放大图片
     */
    override fun showScaleImage(position: Int, imageView: ImageView) {
        // position indexes the works page's bitmap list, so it must come from that page's own
        // images.
        scaleImage.setImageBitmap(caseFragment.bitmapList[position])
        scaleImage.showScaleImage(imageView)
    }

    /**
     * Order matters: initView assigns the page fragments before the details request can finish and
     * call initDetails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_designer_details)

        // 初始化view
        initView()

        // 担保和服务
        GuaranteeDialog(this).setOnConfirmClickListener(object : GuaranteeDialog.OnConfirmListener {
            override fun onConfirm(price: String) {
                val intent = Intent(this@DesignerDetailsActivity, ConfirmDesignerOrderActivity::class.java)
                ConfirmDesignerOrderActivity.init(intent,
                        supplierDetails!!, User.TYPE_DESIGNER, getDesignerCategory(this@DesignerDetailsActivity.intent)!!, price)
                startActivity(intent)
                openHorizontally()
            }
        })
        // Ordering needs a certified identity, and the early return below keeps it from starting
        // before the details exist.
        serviceText.onClick {
            needCertificateIdentity {
                // Nothing to order before the details have loaded
                val details = supplierDetails ?: return@needCertificateIdentity
                val intent = Intent(this@DesignerDetailsActivity, DanBaoActivity::class.java)
                DanBaoActivity.init(intent, details, User.TYPE_DESIGNER, getDesignerCategory(this@DesignerDetailsActivity.intent)!!)
                startActivity(intent)
            }
        }

        // The first load shows the blocking loading view, and closeLoading in requestComplete
        // hides it. onRefresh skips showLoading and relies on the swipe spinner.
        showLoading()
        addSubScribe(ServiceFactory.get(SupplierService::class.java)
                .getSupplierDetails(GetSupplierDetailsRequest(getSupplierID(intent)!!, User.TYPE_DESIGNER)),
                GetSupplierDetailsSubscribe())

        // Fills the unread badge in the title bar.
        initMessageCount()
    }

    private fun initView() {
        scaleImage.setAttachActivity(this)
        scaleImage.setAttachView(containerRelative)

        // 返回和讯息事件
        communicateTitleBar.setTitle(R.string.designer_details).setOnActivityBack(View.OnClickListener { onBackPressed() })
                .setOnMessageClick(View.OnClickListener {
                    // The conversation list opens only for a logged-in user.
                    needLogin {
                        RongCloud.startConversationList(this)
                    }
                })
                .setOnShareClick(View.OnClickListener { shareDialog.show() })

        // 刷新状态
        rootSwipe.setColorSchemeResources(R.color.colorPrimary)
        // Pulling down calls onRefresh on this activity.
        rootSwipe.setOnRefreshListener(this)

        // 标签
        labelLinear.setLabels(arrayListOf("3D", "平面", "工作4年", "评分5.0"))

        // Set by callers that know the designer's specialty (initDesc); left empty otherwise.
        tv_res.text = getDesc(intent)

        // 初始化view pager
        val titleList = arrayListOf(R.string.personal_introduction, R.string.works, R.string.remark)
        // A recreated screen gets back the pages the pager added before: those are kept, so the
        // details and a pull-to-refresh reach the pages shown.
        val restored = supportFragmentManager.fragments
        // Each page type is looked up among the restored fragments and created only if absent, so
        // after recreation the pager and this activity update the same instances.
        introductionFragment = restored.filterIsInstance<SupplierIntroductionFragment>().firstOrNull() ?: SupplierIntroductionFragment()
        caseFragment = restored.filterIsInstance<CaseFragment>().firstOrNull() ?: CaseFragment.newInstance(getSupplierID(intent)!!, this)
        // Set on restored and new instances alike, so enlarged images reach showScaleImage here.
        caseFragment.scaleListener = this
        remarkFragment = restored.filterIsInstance<RemarkFragment>().firstOrNull() ?: RemarkFragment.newInstance(getSupplierID(intent)!!, User.TYPE_DESIGNER, this)
        // The list order matches titleList: introduction, works, remarks.
        val fragmentList = arrayListOf<BaseFragment>(introductionFragment, caseFragment, remarkFragment)

        // 设置高度
        val pagerHeight = (DisplayUtils.getScreenHeight(this) - dip(CommunicateTitleBar.FIX_HEIGHT) - dip(OPERATION_HEIGHT_DP) - OPERATION_TAB_LINE_PX).toInt()
        // Example: with a 1920 px screen at 3x density and a title bar of 48 dp, the height is
        // 1920 − 144 − 147 − 0.7 = 1628.3, truncated to 1628 px.
        scrollPager.initPager(supportFragmentManager, titleList, fragmentList, pagerHeight)

        // Communication needs a certified identity.
        communicateText.onClick {
            needCertificateIdentity {
                // The chat and call read the loaded details
                if (supplierDetails != null) communicateDialog.show()
            }
        }

        // Chooses follow or unfollow from the current isFollowed, behind a login check.
        favoriteFrame.onClick {
            needLogin {
                if (isFollowed) {
                    unFollow()
                } else {
                    follow()
                }
            }
        }
    }

    /**
     * Shows loading, posts followRequest, and on success marks the designer followed and shows the
     * primary icon. Loading is closed in requestComplete.
     */
    fun follow() {
        showLoading()
        addSubScribe(ServiceFactory.get(FavoriteService::class.java).follow(followRequest), object : ResponseSubscriber<Any>() {
            override fun requestSuccess(message: String, data: Any) {
                MakeToast.create(R.string.toast_follow_success)
                isFollowed = true
                favoriteIconImage.setImageResource(R.mipmap.favorite_primary)
            }

            override fun requestComplete() {
                closeLoading()
            }
        })
    }

    /**
     * Mirror of follow: on success it clears isFollowed and shows the white icon.
     */
    fun unFollow() {
        showLoading()
        addSubScribe(ServiceFactory.get(FavoriteService::class.java).unfollow(followRequest), object : ResponseSubscriber<Any>() {

            override fun requestSuccess(message: String, data: Any) {
                MakeToast.create(R.string.toast_unFollow_success)
                isFollowed = false
                favoriteIconImage.setImageResource(R.mipmap.favorite_white)
            }

            override fun requestComplete() {
                closeLoading()
            }
        })
    }

    /**
     * Skipped when no token is stored, so a logged-out user sends no request and the badge is left
     * unchanged.
     */
    fun initMessageCount() {
        if (!TextUtils.isEmpty(StorageUtils.getCurrentToken())) {
            addSubScribe(ServiceFactory.get(MessageService::class.java).getUnReadMessageCount(BaseRequest()), object : ResponseSubscriber<UnReadCount>() {
                override fun requestComplete() {}

                override fun requestSuccess(message: String, data: UnReadCount) {
                    // count is converted with toInt before it is shown.
                    communicateTitleBar.setUnReadCount(data.count.toInt())
                }
            })
        }
    }

    /**
     * 设置展示数据
     */
    private fun initDetails() {
        // Called only after requestSuccess stores the response, so this !! holds there. zcontent!!
        // and zaddress!! throw if the server leaves those fields null.
        supplierDetails!!.let {
            // 用户头像
            loadBitmap(designerPicture, it.zheaderpic)

            // 认证等信息
            certificationMessage.setDesignerCertificationMessage(it.zidstatus == Constants.VALUE_TRUE,
                    it.rengzheng == Constants.VALUE_TRUE, it.baozhengjin == Constants.VALUE_TRUE)

            // 个人介绍
            introductionFragment.setContent(it.zcontent!!)

            // 地址
            addressText.text = it.zaddress
            // Registered again on every load, so the map opens the address from the latest
            // details.
            addressLinear.onClick { _ ->
                val mapIntent = Intent(this@DesignerDetailsActivity, MapActivity::class.java)
                MapActivity.init(mapIntent, "", it.zaddress!!)
                startActivity(mapIntent)
                openHorizontally()
            }

            // 设计师姓名
            designerNameText.text = it.zusername

            // 公司名称
            companyValueText.text = it.zcompany

            // 是否关注
            isFollowed = Constants.VALUE_TRUE == it.isflow
            // Resets the icon from the server's isflow, overriding any local toggle.
            favoriteIconImage.setImageResource(if (isFollowed) R.mipmap.favorite_primary else R.mipmap.favorite_white)

            // 是否显示操作按钮布局
            operationLinear.visibility = if (UserModel.getCurrentUser()?.id == it.zuid) View.GONE else View.VISIBLE

            // 分享
            shareDialog.setShareData(it.sharetitle, it.sharecontent, it.sharepic, it.sharelink)
        }
    }

    /**
     * 刷新界面
     */
    override fun onRefresh() {
        // Marks that the current page should reload after the details return. The details request
        // runs without showLoading.
        refreshChild = true
        // 刷新设计师信息
        addSubScribe(ServiceFactory.get(SupplierService::class.java)
                .getSupplierDetails(GetSupplierDetailsRequest(getSupplierID(intent)!!, User.TYPE_DESIGNER)),
                GetSupplierDetailsSubscribe())
    }

    override fun onBackPressed() {
        // Back first closes an enlarged image, and leaves the screen only when none is shown.
        if (scaleImage.isScale()) {
            scaleImage.hideScaleView()
        } else {
            super.onBackPressed()
            closeHorizontally(this)
        }
    }

    /**
     * Handles both the first load and each pull-to-refresh.
     */
    inner class GetSupplierDetailsSubscribe : ResponseSubscriber<SupplierDetailsData>() {
        override fun requestSuccess(message: String, data: SupplierDetailsData) {
            supplierDetails = data

            // 初始化设计师信息
            initDetails()

            // Example: refreshing on the works tab calls caseFragment.refreshData and keeps
            // refreshChild true, so only refreshCaseComplete stops the spinner. On the
            // introduction tab there is nothing to reload, so the flag clears and requestComplete
            // stops the spinner.
            if (refreshChild) {
                val currentFragment = scrollPager.currentFragment
                when (currentFragment) {
                    is CaseFragment -> caseFragment.refreshData()
                    is RemarkFragment -> remarkFragment.refreshData()
                    else -> refreshChild = false
                }
            }
        }

        /**
         * Clears the flag so requestComplete ends the spinner instead of waiting for a page reload
         * that was never started.
         */
        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            if (refreshChild) {
                refreshChild = false
            }
        }

        /**
         * When refreshChild is false (first load, introduction tab or failure), the spinner ends
         * here. Otherwise the page's completion callback ends it.
         */
        override fun requestComplete() {
            closeLoading()
            if (!refreshChild) {
                if (rootSwipe.isRefreshing)
                    rootSwipe.isRefreshing = false
            }
        }
    }

    /**
     * 停止刷新
     */
    override fun refreshCaseComplete() {
        // Called by the works page when its reload ends. It stops the spinner and clears the flag
        // for the next pull.
        if (rootSwipe.isRefreshing)
            rootSwipe.isRefreshing = false
        refreshChild = false
    }

    /**
     * Same as refreshCaseComplete, for the remarks page.
     */
    override fun refreshRemarkComplete() {
        if (rootSwipe.isRefreshing)
            rootSwipe.isRefreshing = false
        refreshChild = false
    }
}
