package com.lannovia.exhibition.packagex

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.lannovia.exhibition.component.ScrollPager
import com.lannovia.exhibition.component.dialog.CommunicationSheet
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.component.dialog.ShareSheet
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.pager.AutoScrollHorizontalViewPager
import com.lannovia.exhibition.component.pager.PointIndicator
import com.lannovia.exhibition.component.title.CommunicateTitleBar
import com.lannovia.exhibition.message.MessageService
import com.lannovia.exhibition.message.UnReadCount
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.favorite.FollowRequest
import com.lannovia.exhibition.personal.order.ORDER_TYPE_PACKAGE
import com.lannovia.exhibition.supplier.RemarkFragment
import com.lannovia.exhibition.supplier.SupplierDetailsActivity
import com.lannovia.exhibition.supplier.SupplierIntroductionFragment
import com.lannovia.exhibition.utils.SpUtils
import kotlin.properties.Delegates
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

/**
 * Function: 套餐详情
 */
class PackageDetailsActivity : PermissionActivity(), SwipeRefreshLayout.OnRefreshListener,
    RemarkFragment.RemarkRefreshListener {

    /**
     * Helpers for passing the package ID through an Intent; set the ID before starting this
     * screen.
     */
    companion object {

        val ID_KEY = "packageID"

        /**
         * Stores the ID under ID_KEY, so getPackageID reads it back from the same extra.
         */
        @JvmStatic
        fun setPackageID(intent: Intent, packageID: String) {
            intent.putExtra(ID_KEY, packageID)
        }

        /**
         * Returns null when the intent is null or has no ID. Several calls below use !! on it, so
         * this screen needs the ID to be set.
         */
        @JvmStatic
        fun getPackageID(intent: Intent?): String? {
            return intent?.getStringExtra(ID_KEY)
        }

    }

    //轮播图的集合
    val bannerDataList by lazy { arrayListOf<String>() }
    //套餐详情适配器
    val bannerAdapter by lazy { MyBannerAdapter(this, bannerDataList) }

    private var introductionFragment by Delegates.notNull<SupplierIntroductionFragment>()
    //备注
    private var remarkFragment by Delegates.notNull<RemarkFragment>()

    private var isFollowed = false

    private var packageDetails: PackageDetailsData? = null

    /**
     * Both actions read packageDetails with !!, so they rely on the details request having
     * succeeded first.
     */
    val communicateDialog by lazy {
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {
            override fun onCall() {
                requestPermission()
            }

            override fun onChat() {
                RongCloud.startPrivateChat(
                    this@PackageDetailsActivity,
                    packageDetails!!.kefuid!!,
                    packageDetails!!.pname!!
                )
            }
        })
    }

    val shareDialog by lazy { ShareSheet(this) }

    /**
     * Built once from the intent's package ID and reused by both follow and unFollow.
     */
    private val followRequest by lazy {
        FollowRequest(
            getPackageID(intent)!!,
            ORDER_TYPE_PACKAGE,
            null
        )
    }

    private lateinit var mBroadcastReceiver: MyBroadcastReceiver

    override val requestCode = 0
    override val requestMessage = R.string.request_permission_message_phone
    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)
    /**
     * Runs only after CALL_PHONE is granted, which ACTION_CALL in callPhone requires because it
     * dials straight away.
     */
    override val successFun: (List<String>) -> Unit = { callPhone() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_details)
        initView()
        initCtrl()
    }

    private fun callPhone() {
        val uri = Uri.parse("tel:" + packageDetails!!.kefuphone)
        val intent = Intent(Intent.ACTION_CALL, uri)
        startActivity(intent)
    }

    private fun initView() {
        //设置活动的回退、事件监听
        findViewById<CommunicateTitleBar>(R.id.communicateTitleBar)
            .setOnActivityBack(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onBackPressed()
                }
            })
            .setOnMessageClick(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    needLogin { RongCloud.startConversationList(this@PackageDetailsActivity) }
                }
            })
            .setOnShareClick(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    needLogin { shareDialog.show() }
                }
            })
        findViewById<SwipeRefreshLayout>(R.id.rootSwipe)
            .setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.rootSwipe)
            .setOnRefreshListener(this)

        //套餐详情页面滚动tab
        val titleList = arrayListOf(
            R.string.package_introduction,
            R.string.remark
        )

        // A recreated screen gets back the pages the pager added before: those are kept, so the
        // details reach the introduction shown.
        val restored = supportFragmentManager.fragments
        introductionFragment = restored.filterIsInstance<SupplierIntroductionFragment>().firstOrNull() ?: SupplierIntroductionFragment()
        remarkFragment = restored.filterIsInstance<RemarkFragment>().firstOrNull() ?:
            RemarkFragment.newInstance(getPackageID(intent)!!, ORDER_TYPE_PACKAGE, this)
        val fragmentList = arrayListOf<BaseFragment>(introductionFragment, remarkFragment)

        // Fills the screen height left after the title bar, the operation bar and the tab line, so
        // the pager takes the rest of the page.
        val pagerHeight =
            (DisplayUtils.getScreenHeight(this) - dip(CommunicateTitleBar.FIX_HEIGHT) - dip(SupplierDetailsActivity.OPERATION_HEIGHT_DP) - SupplierDetailsActivity.OPERATION_TAB_LINE_PX).toInt()
        findViewById<ScrollPager>(R.id.scrollPager)
            .initPager(supportFragmentManager, titleList, fragmentList, pagerHeight)

        //设置详情的轮播图
        findViewById<AutoScrollHorizontalViewPager>(R.id.displayBanner).setAdapter(bannerAdapter)
        findViewById<PointIndicator>(R.id.displayBannerIndicator)
            .setupWithViewPager(findViewById<AutoScrollHorizontalViewPager>(R.id.displayBanner), bannerDataList)

        // First load of the details; swipe-to-refresh calls the same method later.
        onRefresh()
        initMessageCount()
        mBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("upMsg")
        // Paired with unregisterReceiver in onDestroy, so the receiver is registered once per
        // activity.
        registerReceiver(mBroadcastReceiver, intentFilter)
    }

    private fun initPackageMessage() {
        val detail = packageDetails!!
        //套餐标题
        findViewById<RegularText>(R.id.packageTitleText).text = detail.pname
        //适用场地
        findViewById<RegularText>(R.id.areaText).text =
            getString(R.string.text_fit_space) + detail.spacename
        //开口方向
        findViewById<RegularText>(R.id.openDirectionText).text = detail.pathname
        //价格
        findViewById<RegularText>(R.id.priceText).text =
            getString(R.string.symbol_RMB, detail.pprice)
        //图文详情
        introductionFragment.setContent(detail.pcontent, true)
        //轮播图
        bannerDataList.clear()
        // The adapter and the indicator hold this same list, so both are notified after it is
        // refilled.
        val list = detail.pnavigation
        list?.let { bannerDataList.addAll(it) }
        bannerAdapter.notifyDataSetChanged()
        findViewById<PointIndicator>(R.id.displayBannerIndicator).notifyDataSetChanged()
        // With one image or none there is nothing to cycle through, so the dots are hidden and
        // scrolling stops.
        if (list != null && list.size > 1) {
            //设置了轮播图,就要显示下面的小白点和开始自动轮播图
            findViewById<PointIndicator>(R.id.displayBannerIndicator).visibility = View.VISIBLE
            findViewById<AutoScrollHorizontalViewPager>(R.id.displayBanner).startAutoScroll()
        } else {
            findViewById<PointIndicator>(R.id.displayBannerIndicator).visibility = View.GONE
            findViewById<AutoScrollHorizontalViewPager>(R.id.displayBanner).stopAutoScroll()
        }
        //设置收藏状态
        isFollowed = Constants.VALUE_TRUE == detail.isflow
        findViewById<ImageView>(R.id.favoriteIconImage)
            .setImageResource(
                if (isFollowed) R.mipmap.favorite_primary
                else R.mipmap.favorite_white
            )
        //设置操作栏是否显示
        findViewById<LinearLayout>(R.id.operationLinear).visibility =
            if (UserModel.getCurrentUser()?.id == detail.kefuid) View.GONE else View.VISIBLE
        //设置分享
        shareDialog.setShareData(detail.sharetitle, detail.sharecontent, detail.sharepic, detail.sharelink)

    }

    private fun initCtrl() {
        //点击--为你做主
        findViewById<RegularText>(R.id.guaranteeTransactionText).onClick {
            needCertificateIdentity {
                val user = UserModel.getUserByToken(StorageUtils.getCurrentToken()!!)
                // Users whose identity is normal or none get the limit dialog instead of the order
                // screen.
                if (user?.identity == User.IDENTITY_NORMAL
                    || user?.identity == User.IDENTITY_NONE) {
                    LimitDialog.showIdentityHintDialogWhenLimit(this@PackageDetailsActivity)
                } else {
                    // Nothing to order before the details have loaded
                    val details = packageDetails ?: return@needCertificateIdentity
                    val confirmOrderIntent =
                        Intent(this@PackageDetailsActivity, ConfirmPackageOrderActivity::class.java)
                    ConfirmPackageOrderActivity.init(
                        confirmOrderIntent,
                        details,
                        details.pprice!!
                    )
                    startActivity(confirmOrderIntent)
                    openHorizontally()
                }
            }
        }
        //点击--联系商家
        findViewById<RegularText>(R.id.communicateText).onClick {
            needCertificateIdentity {
                // The chat and call read the loaded details
                if (packageDetails != null) communicateDialog.show()
            }
        }
        //点击--收藏
        findViewById<FrameLayout>(R.id.favoriteFrame).onClick {
            needLogin {
                // isFollowed changes only in a success callback, so a failed request leaves the
                // icon as it was.
                if (isFollowed) unFollow() else follow()
            }

        }
    }

    internal fun follow() {
        showLoading()
        addSubScribe(ServiceFactory.get(FavoriteService::class.java)
            .follow(followRequest), object : ResponseSubscriber<Any>() {
            override fun requestSuccess(message: String, data: Any) {
                MakeToast.create(R.string.toast_follow_success)
                isFollowed = true
                findViewById<ImageView>(R.id.favoriteIconImage)
                    .setImageResource(R.mipmap.favorite_primary)
            }

            override fun requestComplete() {
                closeLoading()
            }
        })
    }

    internal fun unFollow() {
        showLoading()
        addSubScribe(ServiceFactory.get(FavoriteService::class.java)
            .unfollow(followRequest), object : ResponseSubscriber<Any>() {
            override fun requestSuccess(message: String, data: Any) {
                MakeToast.create(R.string.toast_unFollow_success)
                isFollowed = false
                findViewById<ImageView>(R.id.favoriteIconImage)
                    .setImageResource(R.mipmap.favorite_white)
            }

            override fun requestComplete() {
                closeLoading()
            }
        })
    }

    fun initMessageCount() {
        // Without a token there is no user to ask about, so the badge keeps its state.
        if (!TextUtils.isEmpty(StorageUtils.getCurrentToken())) {
            addSubScribe(
                    ServiceFactory.get(MessageService::class.java)
                            .getUnReadMessageCount(BaseRequest()),object :ResponseSubscriber<UnReadCount>(){
                        override fun requestComplete() {}
                        override fun requestSuccess(message: String, data: UnReadCount) {
                            // The badge shows the locally stored "message" count plus the server's
                            // unread count.
                            val messageNumber = SpUtils.getInt(application,"message",0)
                            val count = data.count.toInt()
                            setUnReadMessageCount(messageNumber + count)
                        }
                    })

        }
    }


    fun setUnReadMessageCount(count: Int) {
        // INVISIBLE keeps the dot's space, so the layout does not shift when it toggles.
        findViewById<ImageView>(R.id.img_dian2).visibility = if (count <= 0) View.INVISIBLE else View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    override fun onRefresh() {
        addSubScribe(
            ServiceFactory.get(PackageService::class.java)
                .getPackageDetails(GetPackageDetailsRequest(getPackageID(intent)!!)),
            GetPackageDetailsSubscribe()
        )
    }

    inner class GetPackageDetailsSubscribe : ResponseSubscriber<PackageDetailsData>() {

        override fun requestSuccess(message: String, data: PackageDetailsData) {
            packageDetails = data
            initPackageMessage()

        }

        override fun requestComplete() {
            // Runs after success or failure, so the spinner stops either way.
            if (findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing)
                findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing = false
        }


    }

    override fun onPause() {
        super.onPause()
        // Stops the banner timer while the screen is not in front; onResume starts it again.
        findViewById<AutoScrollHorizontalViewPager>(R.id.displayBanner).stopAutoScroll()
        // Refreshes the badge on leaving, so it is current when the user returns.
        initMessageCount()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AutoScrollHorizontalViewPager>(R.id.displayBanner).startAutoScroll()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mBroadcastReceiver)
    }

    override fun refreshRemarkComplete() {
        // The remark list refreshes with the same swipe, so its callback also clears the spinner.
        if (findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing = false
    }

    //广播
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "upMsg") {
                initMessageCount()
            }
        }
    }

    //套餐详情的banner适配器
    class MyBannerAdapter(
        val context: Context,
        val dataList: ArrayList<String>
    ) : PagerAdapter() {
        override fun isViewFromObject(view: View?, obj: Any?): Boolean = view == obj

        /**
         * Int.MAX_VALUE pages let the banner scroll forward with no end. An empty list gives 0
         * pages, so getRealPosition never divides by zero here.
         */
        override fun getCount(): Int = if (dataList.size == 0) 0 else Int.MAX_VALUE

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            val picture = ImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The page index is mapped back into the list. For example, with 3 images, page 7
                // shows image 1.
                loadBitmap(dataList[getRealPosition(position)])
                onClick {
                    if (dataList.size > 0) {
                        // The browser opens on the tapped image, using its real index rather than
                        // the page index.
                        ImageBrowseActivity.startActivity(this@MyBannerAdapter.context, dataList, getRealPosition(position))
                    }
                }
            }
            container?.addView(picture)
            return picture
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any?) {
            // The cast holds because instantiateItem only ever returns an ImageView.
            container.removeView(obj as ImageView)
        }

        private fun getRealPosition(position: Int): Int {
            // Wraps the page index into the list size. For example, with 4 images, page 10 gives
            // 2.
            return if (dataList.size == 0) 0 else position % dataList.size
        }

    }

}
