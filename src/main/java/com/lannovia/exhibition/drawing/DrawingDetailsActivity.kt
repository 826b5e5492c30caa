/*
 * Shows the details of one drawing, fetched from the drawing service by an id carried in the
 * launching Intent, and lets a viewer who does not own it buy it, reach the designer by chat or
 * phone, favorite it and share it. onCreate runs initView and then initCtrl. initView wires the
 * banner, title bar and pull-to-refresh, then calls onRefresh, whose subscriber stores the result
 * in drawingDetails and fills the views through initDrawingDetails. The unread-message dot is
 * refreshed on create, on each resume and on every "upMsg" broadcast, and the banner auto-scrolls
 * only between onResume and onPause.
 */
package com.lannovia.exhibition.drawing

import android.Manifest
import android.annotation.SuppressLint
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
import android.widget.RelativeLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.ImageBrowser.ImageBrowseActivity
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.needCertificateIdentity
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.PermissionActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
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
import com.lannovia.exhibition.personal.order.ORDER_TYPE_DRAWING
import com.lannovia.exhibition.supplier.SupplierIntroductionFragment
import com.lannovia.exhibition.utils.SpUtils

import java.util.ArrayList

import kotlin.properties.Delegates

import org.jetbrains.anko.onClick

/**
 * 图纸详情页
 */
class DrawingDetailsActivity : PermissionActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * initDrawData writes the two extras that getDrawingID and isBelongSelf read back. Callers
     * must use it before starting this activity, because initView asserts that the id is present.
     */
    companion object {
        val DRAWING_ID_KEY = "drawingID"

        /**
         * 此key用于标识该图纸是否是自己发布的
         */
        val BELONG_SELF_KEY = "isBelongSelf"

        /**
         * 初始化图纸数据
         */
        @JvmStatic
        fun initDrawData(intent: Intent, drawingID: String, isBelongSelf: Boolean) {
            intent.putExtra(DRAWING_ID_KEY, drawingID)
            intent.putExtra(BELONG_SELF_KEY, isBelongSelf)
        }

        @JvmStatic
        fun getDrawingID(intent: Intent?) = intent?.getStringExtra(DRAWING_ID_KEY)

        @JvmStatic
        fun isBelongSelf(intent: Intent?) =
                intent?.getBooleanExtra(BELONG_SELF_KEY, false) ?: false
    }

    /**
     * 请求权限消息
     * 拨打电话
     */
    override val requestMessage = R.string.request_permission_message_phone

    /**
     * CALL_PHONE is needed because callPhone uses ACTION_CALL. successFun runs callPhone only
     * after this permission is granted.
     */
    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * 请求权限的Code
     */
    override val requestCode: Int = 0

    /**
     * 获取用户授权后回调
     */
    override val successFun: (List<String>) -> Unit = {
        callPhone()
    }

    /**
     * 通信方式弹窗
     */
    val communicateDialog: CommunicationSheet by lazy {
        // Built on first use. It is shown only after the details have loaded, because both actions
        // read drawingDetails.
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {

            /**
             * 打电话
             */
            override fun onCall() {
                // Goes through the permission flow instead of calling directly, so the phone call
                // happens only from successFun.
                requestPermission()
            }

            /**
             * 私信
             */
            override fun onChat() {
                // Requires zid and zusername to be non-null in the loaded details.
                RongCloud.startPrivateChat(this@DrawingDetailsActivity,
                        drawingDetails!!.zid!!, drawingDetails!!.zusername!!)
            }

        })
    }

    /**
     * 分享弹窗
     */
    val shareDialog: ShareSheet by lazy {
        ShareSheet(this)
    }

    /**
     * 获取用户授权后回调户
     */
    private fun callPhone() {
        // With ACTION_CALL, a "tel:" URI places the call directly rather than opening the dialer
        // with the number filled in.
        val uri = Uri.parse("tel:" + drawingDetails!!.userphone)
        val intent = Intent(Intent.ACTION_CALL, uri)
        startActivity(intent)
    }

    /**
     * 图纸详情
     */
    var drawingDetails: DrawingDetails? = null

    /**
     * 图纸详情ID
     */
    var drawingID: String by Delegates.notNull()

    /**
     * 供应商简介Fragment
     */
    val introductionFragment: SupplierIntroductionFragment by lazy {
        SupplierIntroductionFragment()
    }

    /**
     * One list instance is shared by the banner adapter and the indicator. initDrawingDetails
     * refills it in place, and both then pick up the change through notifyDataSetChanged.
     */
    val drawingList: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    val drawingAdapter: MyBannerAdapter by lazy {
        MyBannerAdapter(this, drawingList)
    }

    /**
     * 是否已收藏
     */
    private var isFollowed = false

    private val followRequest: FollowRequest by lazy {
        // Built once from the Intent's drawing id and reused for both follow and unfollow.
        FollowRequest(getDrawingID(intent)!!, ORDER_TYPE_DRAWING, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawing_details)

        initView()
        initCtrl()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // Set from the Intent before any data arrives, so the owner never briefly sees the buy,
        // contact and favorite controls.
        findViewById<LinearLayout>(R.id.operationLinear).visibility =
                if (isBelongSelf(intent)) View.GONE else View.VISIBLE

        // 接收该页面要显示的图纸ID
        drawingID = getDrawingID(intent)!!

        // 图纸轮播
        findViewById<AutoScrollHorizontalViewPager>(R.id.drawingBanner).adapter = drawingAdapter
        // The indicator receives the same list the adapter reads, so its dot count follows the
        // banner.
        findViewById<PointIndicator>(R.id.drawingBannerIndicator).setupWithViewPager(
                findViewById(R.id.drawingBanner), drawingList)

        // 标题栏
        findViewById<CommunicateTitleBar>(R.id.communicateTitleBar)
                .setOnActivityBack(View.OnClickListener {
                    onBackPressed()
                })
                .setOnMessageClick(View.OnClickListener {
                    // Both actions, and most buttons in initCtrl, run only through needLogin.
                    needLogin(this, {
                        RongCloud.startConversationList(this)
                    })
                })
                .setOnShareClick(View.OnClickListener {
                    needLogin(this, {
                        shareDialog.show()
                    })
                })
        findViewById<SwipeRefreshLayout>(R.id.rootSwipe)
                .setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.rootSwipe).setOnRefreshListener(this)

        // 商铺简介
        supportFragmentManager.beginTransaction().apply {
            // The fragment is attached empty and receives its content later through setContent in
            // initDrawingDetails.
            replace(findViewById<FrameLayout>(R.id.drawingIntroductionFrame).id, introductionFragment)
            commit()
        }

        // Makes the first load. The swipe gesture calls the same method again through the listener
        // set above.
        onRefresh()

        //获取未读信息数量
        initMessageCount()

        //注册广播接收者,动态注册
        mBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("upMsg")
        // Listens only for the "upMsg" action, which triggers a new unread-count request. The
        // receiver is unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter)
    }

    /**
     * 初始化控件操作
     */
    private fun initCtrl() {
        findViewById<RegularText>(R.id.buyItImmediately).onClick { needLogin(this, {
            // 跳转到提交订单页面
            val currentToken = StorageUtils.getCurrentToken()
            val user = UserModel.getUserByToken(currentToken!!)
            // Users whose identity is IDENTITY_NORMAL or IDENTITY_NONE see the limit dialog
            // instead of the order page.
            if(user?.identity != User.IDENTITY_NORMAL && user?.identity != User.IDENTITY_NONE){
                // Passes the loaded details and price; before the detail request has succeeded
                // there is nothing to order.
                val details = drawingDetails ?: return@needLogin
                val intent = Intent(this, ConfirmDrawingOrderActivity::class.java)
                // Hands the whole details object and its price to the order page. zprice is
                // asserted non-null.
                ConfirmDrawingOrderActivity.init(intent, details, details.zprice!!)
                startActivity(intent)
                openHorizontally(this)
            }else{
                LimitDialog.showIdentityHintDialogWhenLimit(this)
            }
        }) }
        findViewById<RegularText>(R.id.communicateText).onClick {
            needCertificateIdentity(this, {
                // The chat and call read the loaded details
                if (drawingDetails != null) communicateDialog.show()
            })
        }
        findViewById<FrameLayout>(R.id.favoriteFrame).onClick {
            needLogin(this, {
                // isFollowed decides which request to send. The flag is changed only in a success
                // callback, so a failed request leaves both the flag and the icon as they were.
                if (isFollowed)
                    unFollow()
                else
                    follow()
            })
        }
    }

    private fun follow() {
        // The loading indicator is closed in requestComplete, not in requestSuccess, so it also
        // closes when the request does not succeed.
        showLoading()
        val requestCallback = object : ResponseSubscriber<Any>() {
            override fun requestSuccess(message: String, data: Any) {
                MakeToast.create(R.string.toast_follow_success)
                isFollowed = true
                findViewById<ImageView>(R.id.favoriteIconImage)
                        .setImageResource(R.mipmap.favorite_primary)
            }

            override fun requestComplete() {
                closeLoading()
            }
        }
        // addSubScribe links the service call to the callback, which updates the flag and the icon
        // to the followed state.
        addSubScribe(ServiceFactory.get(FavoriteService::class.java).follow(followRequest),
                requestCallback)
    }

    private fun unFollow() {
        showLoading()
        val requestCallback = object : ResponseSubscriber<Any>() {
            override fun requestSuccess(message: String, data: Any) {
                MakeToast.create(R.string.toast_unFollow_success)
                isFollowed = false
                findViewById<ImageView>(R.id.favoriteIconImage)
                        .setImageResource(R.mipmap.favorite_white)
            }

            override fun requestComplete() {
                closeLoading()
            }
        }
        // Sends the same followRequest as follow. Success switches the icon back to the white one.
        addSubScribe(ServiceFactory.get(FavoriteService::class.java).unfollow(followRequest),
                requestCallback)
    }

    /**
     * Stays null until initView creates and registers it.
     */
    private var mBroadcastReceiver:MyBroadcastReceiver? = null

    /**
     * 广播接收者
     */
    inner class MyBroadcastReceiver:BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "upMsg"){
                initMessageCount()
            }
        }

    }

    override fun onDestroy() {
        // Unregisters the receiver that initView registered, so it is not left attached after the
        // activity is destroyed.
        super.onDestroy()
        //解除广播接收者
        unregisterReceiver(mBroadcastReceiver)
    }

    /**
     * 请求图纸详情
     */
    override fun onRefresh() {
        // Each call starts a new request with a new subscriber, and every success overwrites
        // drawingDetails and redraws the page.
        addSubScribe(ServiceFactory.get(DrawingService::class.java)
                .getDrawingDetails(GetDrawingDetailsRequest(drawingID)),
                GetDrawingDetailsSubscribe())
    }

    /**
     * 获取图纸详情后处理
     */
    inner class GetDrawingDetailsSubscribe : ResponseSubscriber<DrawingDetails>() {
        override fun requestSuccess(message: String, data: DrawingDetails) {
            drawingDetails = data
            initDrawingDetails()
        }

        override fun requestComplete() {
            // Checks the spinner first, because the first load from initView starts no refresh
            // gesture.
            if (findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing)
                findViewById<SwipeRefreshLayout>(R.id.rootSwipe).isRefreshing = false
        }
    }

    /**
     * 填充图纸详情
     */
    @SuppressLint("SetTextI18n")
    private fun initDrawingDetails() {
        // Safe to assert here because the only caller, requestSuccess, sets drawingDetails just
        // before.
        val details = drawingDetails!!
        // 图纸名
        findViewById<RegularText>(R.id.drawingTitleText).text = details.zname
        // 适用面积
        findViewById<RegularText>(R.id.areaText).text =
                getString(R.string.text_fit_space) + details.spacename
        // 开门方向
        findViewById<RegularText>(R.id.openDirectionText).text = details.pathname
        // 价格
        findViewById<RegularText>(R.id.priceText).text =
                getString(R.string.symbol_RMB, details.zprice)
        // 设计师信息
        val avatar = details.zuserheader
        val name = details.zusername
        val designerIntroduction = details.zusercontent
        // The designer block is shown when any one of the three fields has text. For example, with
        // only a name, the avatar falls back to designer_default_avatar and the introduction is
        // left empty.
        if (!TextUtils.isEmpty(avatar) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(designerIntroduction)) {
            findViewById<RelativeLayout>(R.id.designerMessageRelative).visibility = View.VISIBLE
            loadBitmap(findViewById(R.id.designerAvatarImage), avatar,
                    R.mipmap.designer_default_avatar)
            findViewById<RegularText>(R.id.designerNameText).text = name
            findViewById<RegularText>(R.id.designerIntroductionText).text = designerIntroduction
        } else {
            findViewById<RelativeLayout>(R.id.designerMessageRelative).visibility = View.GONE
        }
        // 商铺简介
        introductionFragment.setContent(details.zpiccontent)

        // 轮播图片
        drawingList.clear()
        // pic and each zpic are asserted non-null. Clearing the list first stops repeated
        // refreshes from adding the same pictures again.
        for (bean in details.pic!!) {
            drawingList.add(bean.zpic!!)
        }
        drawingAdapter.notifyDataSetChanged()
        findViewById<PointIndicator>(R.id.drawingBannerIndicator).notifyDataSetChanged()
        // For example, 3 pictures show the dots and start auto-scroll, while 1 picture hides the
        // dots and stops scrolling.
        if (drawingList.size > 1) {
            findViewById<PointIndicator>(R.id.drawingBannerIndicator).visibility = View.VISIBLE
            findViewById<AutoScrollHorizontalViewPager>(R.id.drawingBanner).startAutoScroll()
        } else {
            findViewById<PointIndicator>(R.id.drawingBannerIndicator).visibility = View.GONE
            findViewById<AutoScrollHorizontalViewPager>(R.id.drawingBanner).stopAutoScroll()
        }

        // 是否已收藏
        isFollowed = Constants.VALUE_TRUE == details.isflow
        findViewById<ImageView>(R.id.favoriteIconImage).setImageResource(
                if (isFollowed)
                    R.mipmap.favorite_primary
                else
                    R.mipmap.favorite_white)

        // Hidden on the owner's own drawing (isBelongSelf); the details carry no owner id, and zid
        // is the drawing's own id.
        findViewById<LinearLayout>(R.id.operationLinear).visibility =
                if (!isBelongSelf(intent))
                    View.VISIBLE
                else
                    View.GONE

        // 初始化分享
        shareDialog.setShareData(details.sharetitle, details.sharecontent, details.sharepic,
                details.sharelink)
    }

    fun setUnReadMessageCount(count: Int) {
        // Uses INVISIBLE rather than GONE, so the dot keeps its space in the title bar.
        findViewById<ImageView>(R.id.img_dian).visibility = if (count <= 0) View.INVISIBLE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        findViewById<AutoScrollHorizontalViewPager>(R.id.drawingBanner).startAutoScroll()
        //获取未读信息数量
        initMessageCount()
    }

    /**
     * 获取未读信息数量
     */
    fun initMessageCount(){
        //获取当前用户的信息
        val currentToken = StorageUtils.getCurrentToken()
        // With no token, no request is sent and the dot keeps its current state.
        if (!TextUtils.isEmpty(currentToken)){
            addSubScribe(ServiceFactory.get(MessageService::class.java).getUnReadMessageCount(BaseRequest()),
                    object : ResponseSubscriber<UnReadCount>(){
                        override fun requestSuccess(message: String, data: UnReadCount) {
                            //查询商家已发送消息个数,并且更新
                            val message_number = SpUtils.getInt(application,"message",0)
                            // The dot reflects the server count plus a locally stored "message"
                            // count that defaults to 0. For example, "3" plus 2 gives 5, so the
                            // dot shows. data.count must be a decimal integer string for parseInt.
                            setUnReadMessageCount(Integer.parseInt(data.count) + message_number)
                        }

                        override fun requestComplete() {
                        }

                    })
        }

    }

    override fun onPause() {
        super.onPause()
        // Pairs with startAutoScroll in onResume, so the banner scrolls only while the screen is
        // in the foreground.
        findViewById<AutoScrollHorizontalViewPager>(R.id.drawingBanner).stopAutoScroll()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the horizontal closing transition after the default back handling has finished
        // the activity.
        closeHorizontally(this)
    }

    /**
     * Makes a looping banner. The pager sees a very large page count, and each page index is
     * mapped back into the list with a modulo.
     */
    class MyBannerAdapter(val context: Context, val dataList: ArrayList<String>) : PagerAdapter() {

        override fun isViewFromObject(view: View?, obj: Any?): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            // Zero when empty, so no page is created and getRealPosition's fallback is not reached
            // through paging. Otherwise the count is Integer.MAX_VALUE, so swiping practically
            // never runs out.
            return if (dataList.size == 0) 0 else Integer.MAX_VALUE
        }

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            val picture = ImageView(context).apply {
                layoutParams =
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

            // For example, with 3 pictures, page 7 shows picture 7 % 3 = 1.
            loadBitmap(picture, dataList[getRealPosition(position)])
            picture.onClick {
                if(dataList.size > 0){
                    // Opens the browser on the whole list at the picture's real index, so the
                    // browser can page through every image.
                    ImageBrowseActivity.startActivity(context, dataList, getRealPosition(position))
                }
            }

            container?.addView(picture)
            return picture
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any?) {
            // The cast holds because instantiateItem always returns the ImageView it added.
            container.removeView(item as ImageView)
        }

        private fun getRealPosition(position: Int): Int {
            // Guards the modulo below against division by zero when the list is empty.
            if (dataList.size == 0) {
                return 0
            }
            return position % dataList.size
        }
    }
}
