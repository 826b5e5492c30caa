package com.lannovia.exhibition.supplier

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.flexbox.FlexboxLayout
import com.lannovia.exhibition.ImageBrowser.ImageBrowseActivity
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
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.component.dialog.ShareSheet
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.title.CommunicateTitleBar
import com.lannovia.exhibition.home.DanBaoActivity
import com.lannovia.exhibition.map.MapActivity
import com.lannovia.exhibition.message.MessageService
import com.lannovia.exhibition.message.UnReadCount
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.favorite.FollowRequest
import com.lannovia.exhibition.utils.SpUtils

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_supplier_details.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

class SupplierDetailsActivity : PermissionActivity(),
    SwipeRefreshLayout.OnRefreshListener,
    CaseFragment.CaseRefreshListener,
    CaseFragment.ImageScaleListener,
    RemarkFragment.RemarkRefreshListener {

    /**
     * The child reload has finished, which ends the pull-to-refresh started in onRefresh.
     */
    override fun refreshCaseComplete() {
        if (rootSwipe.isRefreshing) {
            rootSwipe.isRefreshing = false
        }
        refreshChild = false
    }

    override fun refreshRemarkComplete() {
        if (rootSwipe.isRefreshing) {
            rootSwipe.isRefreshing = false
        }
        refreshChild = false
    }

    override fun showScaleImage(position: Int, imageView: ImageView) {
        // position indexes caseFragment.bitmapList, and the bitmap is placed before the zoom
        // animation starts from imageView.
        scaleImage.setImageBitmap(caseFragment.bitmapList[position])
        scaleImage.showScaleImage(imageView)
    }

    override fun onBackPressed() {
        // A zoomed image takes the back press first, and only a second press leaves the screen.
        if (scaleImage.isScale()) {
            scaleImage.hideScaleView()
        } else {
            super.onBackPressed()
            closeHorizontally()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onCreate, so the receiver is removed exactly once.
        unregisterReceiver(mBroadcastReceiver)
    }

    val communicateDialog: CommunicationSheet by lazy {
        CommunicationSheet(
            this, object : CommunicationSheet.CommunicationListener {

                override fun onChat() { RongCloud.startPrivateChat(this@SupplierDetailsActivity, supplierDetails!!.zuid!!, supplierDetails!!.zcompany!!) }

                // The call itself is placed only after CALL_PHONE is granted, through successFun.
                override fun onCall() = requestPermission()
            })
    }

    internal val shareDialog: ShareSheet by lazy { ShareSheet(this) }

    override val requestMessage: Int
        get() = R.string.request_permission_message_phone
    override var permissionArray: Array<String> = arrayOf(Manifest.permission.CALL_PHONE)
    override val successFun: (List<String>) -> Unit
        get() = {
            callPhone()
        }

    override val requestCode: Int
        get() = 0

    private fun callPhone() {
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + supplierDetails!!.userphone)))
    }

    /*请求接口返回数据*/
    internal var supplierDetails: SupplierDetailsData? = null
    /*滤镜标签列表*/
    private val labelList by lazy { arrayListOf<String>() }
    /*宣传图列表*/
    private val bannerList by lazy { arrayListOf<String>() }
    /*宣传图adapter*/
    private val bannerAdapter: MyBannerAdapter by lazy {
        MyBannerAdapter(
            this,
            bannerList
        )
    }

    /*信息介绍Fragment*/
    private var introductionFragment by Delegates.notNull<SupplierIntroductionFragment>()
    /*实际案例Fragment*/
    private var caseFragment by Delegates.notNull<CaseFragment>()
    /*售后评价Fragment*/
    private var remarkFragment by Delegates.notNull<RemarkFragment>()

    /*请求关注/取消关注 参数*/
    private val followRequest by lazy { FollowRequest(getSupplierID(intent)!!, getSupplierType(intent)!!, getSupplierCategory(intent)!!) }
    /*是否关注*/
    private var isFollowed = false

    /*第一次加载数据*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_details)
        initView()
        GuaranteeDialog(this).setOnConfirmClickListener(object : GuaranteeDialog.OnConfirmListener {
            override fun onConfirm(price: String) {
                val confirmOrderIntent =
                    Intent(this@SupplierDetailsActivity, ConfirmSupplierOrderActivity::class.java)
                ConfirmSupplierOrderActivity.init(
                    confirmOrderIntent,
                    supplierDetails!!,
                    getSupplierType(intent)!!,
                    getSupplierCategory(intent)!!,
                    price
                )

                startActivity(confirmOrderIntent)
                openHorizontally()
            }
        })
        guaranteeTransactionText.onClick {
            needCertificateIdentity {
                val token = StorageUtils.getCurrentToken()!!
                val user = UserModel.getUserByToken(token)
                // Users whose identity is normal or none see a hint dialog and never reach the
                // guarantee screen.
                if (user?.identity == User.IDENTITY_NORMAL || user?.identity == User.IDENTITY_NONE) {
                    LimitDialog.showIdentityHintDialogWhenLogin(this)
                } else {
                    // Nothing to order before the details have loaded
                    val details = supplierDetails ?: return@needCertificateIdentity
                    val confirmOrderIntent =
                        Intent(this@SupplierDetailsActivity, DanBaoActivity::class.java)
                    DanBaoActivity.init(
                        confirmOrderIntent,
                        details,
                        getSupplierType(intent)!!,
                        getSupplierCategory(intent)!!
                    )
                    startActivity(confirmOrderIntent)
                }
            }

        }
        communicateText.onClick {
            needCertificateIdentity {
                // The chat and call read the loaded details
                if (supplierDetails != null) communicateDialog.show()
            }
        }
        favoriteFrame.onClick {
            needLogin {
                if (isFollowed)
                    unFollow()
                else
                    follow()
            }
        }
        showLoading()
        // onCreate and onRefresh use the same request and subscriber, so a refresh fills the
        // screen through the same path as the first load.
        addSubScribe(
            ServiceFactory.get(SupplierService::class.java).getSupplierDetails(
                GetSupplierDetailsRequest(getSupplierID(intent)!!, getSupplierType(intent)!!)
            ), GetSupplierDetailsSubscribe()
        )
        // Refreshed again in onResume and whenever an "upMsg" broadcast arrives.
        initMessageCount()
        mBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("upMsg")
        registerReceiver(mBroadcastReceiver, intentFilter)
    }

    /*收藏*/
    internal fun follow() {
        showLoading()
        addSubScribe(
            ServiceFactory.get(FavoriteService::class.java).follow(followRequest),
            object : ResponseSubscriber<Any>() {
                override fun requestSuccess(message: String, data: Any) {
                    MakeToast.create(R.string.toast_follow_success)
                    // The follow state and icon change only after the server confirms success.
                    isFollowed = true
                    favoriteIconImage.setImageResource(R.mipmap.favorite_primary)
                }

                override fun requestComplete() {
                    closeLoading()
                }
            })
    }

    /*取消收藏*/
    internal fun unFollow() {
        showLoading()
        addSubScribe(
            ServiceFactory.get(FavoriteService::class.java).unfollow(followRequest),
            object : ResponseSubscriber<Any>() {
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
     * 消息
     */
    fun initMessageCount() {
        // Without a login token no request is sent and the dot keeps its current state.
        if (!TextUtils.isEmpty(StorageUtils.getCurrentToken())) {
            val baseRequest = BaseRequest()
            addSubScribe(
                ServiceFactory.get(MessageService::class.java).getUnReadMessageCount(baseRequest),
                object : ResponseSubscriber<UnReadCount>() {
                    override fun requestSuccess(message: String, data: UnReadCount) {
                        val message_number = SpUtils.getInt(application, "message", 0)
                        // The unread total is the server count plus the count stored under
                        // "message". A server "3" plus a stored 2 gives 5, which shows the dot.
                        // parseInt throws if count is not numeric.
                        setUnReadMessageCount(Integer.parseInt(data.count) + message_number)
                    }

                    override fun requestComplete() {}
                })
        }
    }

    fun setUnReadMessageCount(count: Int) {
        // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift when the
        // count changes.
        img_dian3.visibility = if (count <= 0) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 初始化控件
     * */
    private fun initView() {
        scaleImage.attachActivity = this
        scaleImage.attachView = containerRelative
        communicateTitleBar.setTitle(R.string.details)
            .setOnActivityBack(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            }).setOnMessageClick(object : View.OnClickListener {
                override fun onClick(view: View) {
                    needLogin {
                        RongCloud.startConversationList(this@SupplierDetailsActivity)
                    }
                }
            }).setOnShareClick(object : View.OnClickListener {
                override fun onClick(view: View) {
                    needLogin {
                        shareDialog.show()
                    }
                }
            })
        rootSwipe.setColorSchemeResources(R.color.colorPrimary)
        rootSwipe.setOnRefreshListener(this)
        displayBannerViewPager.adapter = bannerAdapter
        displayIndicator.setupWithViewPager(displayBannerViewPager, bannerList)
        val titleList = arrayListOf(
            R.string.introduction,
            R.string.real_case,
            R.string.remark
        )
        // A recreated screen gets back the pages the pager added before: those are kept, so the
        // details and a pull-to-refresh reach the pages shown.
        val restored = supportFragmentManager.fragments
        introductionFragment = restored.filterIsInstance<SupplierIntroductionFragment>().firstOrNull() ?: SupplierIntroductionFragment()
        caseFragment = restored.filterIsInstance<CaseFragment>().firstOrNull() ?: CaseFragment.newInstance(getSupplierID(intent)!!, this)
        caseFragment.scaleListener = this
        remarkFragment = restored.filterIsInstance<RemarkFragment>().firstOrNull() ?: RemarkFragment.newInstance(getSupplierID(intent)!!, getSupplierType(intent)!!, this)
        val fragmentList = arrayListOf<BaseFragment>(introductionFragment, caseFragment, remarkFragment)
        // Height left for the tab pager: screen height minus the title bar, the bottom operation
        // bar and its divider line. Converting to Int truncates, so at density 3 the bar alone
        // takes dip(49) = 147 px, and the 0.7 px line removes less than one pixel.
        val pagerHeight =
            (DisplayUtils.getScreenHeight(this) - dip(CommunicateTitleBar.FIX_HEIGHT) - dip(
                OPERATION_HEIGHT_DP
            ) - OPERATION_TAB_LINE_PX).toInt()
        scrollPager.initPager(
            supportFragmentManager,
            titleList,
            fragmentList,
            pagerHeight
        )
    }

    /**
     * 填充数据
     */
    private fun initDetails() {
        supplierDetails!!.run {
            run {
                /*标签*/
                labelList.clear()
                // Labels are cleared first and addLabels empties the container, so repeated
                // refreshes do not duplicate tags.
                serList!!.forEach {
                    labelList.add(it.zname!!)
                }
                addLabels(labelList)
                /*认证信息列表*/
                certificationMessage.setSupplierCertificationMessage(
                    Constants.VALUE_TRUE == zidstatus,
                    Constants.VALUE_TRUE == shidi,
                    Constants.VALUE_TRUE == rengzheng,
                    Constants.VALUE_TRUE == baozhengjin
                )
            }
            /*介绍内容*/
            introductionFragment.setContent(zcontent!!)
            /*供应商地址*/
            addressText.text = zaddress
            // Setting the listener again on each load replaces the old one, so the map always
            // opens this load's address.
            locationLinear.onClick {
                val mapIntent = Intent(this@SupplierDetailsActivity, MapActivity::class.java)
                MapActivity.init(mapIntent, "", zaddress!!)
                startActivity(mapIntent)
                openHorizontally()
            }
            nameText.text = zcompany
            /*横幅图*/
            bannerList.clear()
            publicizelist!!.forEach {
                bannerList.add(it.zpic!!)
            }
            // Both the pager and its indicator must be told about the new list, or the dots and
            // pages fall out of step.
            bannerAdapter.notifyDataSetChanged()
            displayIndicator.notifyDataSetChanged()
            // Auto-scroll and dots are used only when there is more than one image. A single image
            // stays still.
            if (bannerList.size > 1) {
                displayIndicator.visibility = View.VISIBLE
                displayBannerViewPager.startAutoScroll()
            } else {
                displayIndicator.visibility = View.GONE
                displayBannerViewPager.stopAutoScroll()
            }
            /*收藏状态*/
            isFollowed = Constants.VALUE_TRUE == isflow

            favoriteIconImage.setImageResource(
                if (isFollowed) R.mipmap.favorite_primary
                else R.mipmap.favorite_white
            )
            /*操作栏可见性*/
            operationLinear.visibility = if (UserModel.getCurrentUser()?.id == zuid) View.GONE else View.VISIBLE
            shareDialog.setShareData(sharetitle, sharecontent, sharepic, sharelink)
        }
    }

    /**
     * 向真·滤镜容器FlexBox添加标签
     * @param labels 标签集合
     * */
    private fun addLabels(labels: ArrayList<String>) {
        labelFlex.removeAllViews()
        labels.forEach {
            val padding = dip(LABEL_PADDING_DP)
            val textView = RegularText(this)
            textView.setTextSize(LABEL_TEXT_SIZE_SP)
            textView.setTextColor(ContextCompat.getColor(this, R.color.textLight))
            val params = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dip(LABEL_HEIGHT_DP)
            )
            params.setMargins(
                0,
                0,
                dip(LABEL_INNER_MARGIN_DP),
                dip(LABEL_OUTER_MARGIN_DP)
            )
            textView.layoutParams = params
            textView.setBackgroundResource(R.drawable.shape_label)
            textView.gravity = Gravity.CENTER
            textView.setPadding(padding, 0, padding, 0)
            textView.text = it

            labelFlex.addView(textView)
        }
    }

    /**
     * True while a pull-to-refresh must also reload the visible child tab. While it is set,
     * requestComplete leaves the spinner running, and refreshCaseComplete or refreshRemarkComplete
     * stop it once the child finishes.
     */
    private var refreshChild = false
    override fun onRefresh() {
        refreshChild = true
        // No showLoading here, because the swipe spinner already shows progress.
        addSubScribe(
            ServiceFactory.get(SupplierService::class.java).getSupplierDetails(
                GetSupplierDetailsRequest(getSupplierID(intent)!!, getSupplierType(intent)!!)
            ), GetSupplierDetailsSubscribe()
        )
    }

    private var mBroadcastReceiver: MyBroadcastReceiver? = null

    inner class MyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "upMsg" -> initMessageCount()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initMessageCount()
    }

    /*数据加载完成*/
    inner class GetSupplierDetailsSubscribe : ResponseSubscriber<SupplierDetailsData>() {
        override fun requestSuccess(message: String, data: SupplierDetailsData) {
            supplierDetails = data
            initDetails()
            // Only the Case and Remark tabs have their own data to reload. On any other tab the
            // flag is cleared here, so requestComplete stops the spinner itself.
            if (refreshChild) {
                val currentFragment = scrollPager.currentFragment
                if (currentFragment is CaseFragment) {
                    caseFragment.refreshData()
                } else if (currentFragment is RemarkFragment) {
                    remarkFragment.refreshData()
                } else {
                    refreshChild = false
                }
            }
        }

        override fun requestComplete() {
            closeLoading()
            // The spinner is stopped here only if no child reload is still pending.
            if (!refreshChild && rootSwipe.isRefreshing) {
                rootSwipe.isRefreshing = false
            }
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // Clears the flag after a failure, so a child callback that will never come does not
            // keep the spinner running.
            if (refreshChild) {
                refreshChild = false
            }
        }
    }

    /**
     * 宣传图适配器
     * @param context        上下文
     * @param dataList       数据集合
     * */
    class MyBannerAdapter(
        val context: Context,
        val dataList: ArrayList<String>
    ) : PagerAdapter() {

        override fun isViewFromObject(view: View?, obj: Any?): Boolean = view == obj

        /**
         * Reports Int.MAX_VALUE pages so the banner can be swiped or auto-scrolled without
         * reaching an end. getRealPosition folds the page back into the list, and an empty list
         * gives zero pages so no page is ever built.
         */
        override fun getCount(): Int = if (dataList.size == 0) 0 else Int.MAX_VALUE


        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            val picture = ImageView(context)
            // Each page is a full-size, center-cropped ImageView that is added to the container
            // and then used as the page key in isViewFromObject.
            picture.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            picture.scaleType = ImageView.ScaleType.CENTER_CROP
            picture.loadBitmap(dataList[getRealPosition(position)])
            picture.onClick {
                // The browser receives the real index, so a click opens the image actually shown
                // on the page.
                if (dataList.size > 0)
                    ImageBrowseActivity.startActivity(context, dataList, getRealPosition(position))
            }
            container?.addView(picture)
            return picture
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any?) {
            // The cast holds because instantiateItem only ever returns an ImageView.
            container.removeView(obj as ImageView)
        }

        /**
         * Maps a virtual page onto an image index. With 3 images, page 7 gives 7 % 3 = 1, the
         * second image. An empty list returns 0 instead of dividing by zero.
         */
        private fun getRealPosition(position: Int): Int {
            if (dataList.size == 0) return 0
            return position % dataList.size
        }
    }

    companion object {
        /* 底部操作栏高度 */
        @JvmField
        var OPERATION_HEIGHT_DP = 49

        /* 操作栏线条高度(px) */
        @JvmField
        var OPERATION_TAB_LINE_PX = 0.7

        /* 标签高度 */
        @JvmField
        var LABEL_HEIGHT_DP = 19

        /*标签左右的边距*/
        @JvmField
        var LABEL_PADDING_DP = 5

        /* 同行标签左右间距 */
        @JvmField
        var LABEL_INNER_MARGIN_DP = 5

        /* 标签上下间距 */
        @JvmField
        var LABEL_OUTER_MARGIN_DP = 15

        /* 标签字号 */
        @JvmField
        var LABEL_TEXT_SIZE_SP = 12f

        var ID_KEY = "id"
            private set

        var TYPE_KEY = "type"
            private set

        var CATEGORY_KEY = "category"
            private set

        @JvmStatic
        fun getSupplierCategory(intent: Intent?): String? {
            return intent?.getStringExtra(CATEGORY_KEY)
        }

        @JvmStatic
        fun getSupplierID(intent: Intent?): String? {
            return intent?.getStringExtra(ID_KEY)
        }

        @JvmStatic
        fun getSupplierType(intent: Intent?): String? {
            return intent?.getStringExtra(TYPE_KEY)
        }

        /**
         * Callers must use this before starting the activity. onCreate asserts that the id and
         * type extras are non-null, and the follow and order paths do the same for category.
         */
        @JvmStatic
        fun init(intent: Intent, id: String, type: String, category: String) {
            intent.putExtra(ID_KEY, id)
            intent.putExtra(TYPE_KEY, type)
            intent.putExtra(CATEGORY_KEY, category)
        }
    }
}
