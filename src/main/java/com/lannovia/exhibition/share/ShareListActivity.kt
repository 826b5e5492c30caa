/*
 * Shows a paged, pull-to-refresh list of shares from ShareService and opens a share's details or
 * its author's profile when tapped. The swipe view's refresh and load-more callbacks set
 * pageNumber and then call getData, which posts the page number and PAGE_SIZE. Page 1 replaces
 * dataList and later pages are appended to it. The inner ShareAdapter reads dataList directly, so
 * every change to the list is followed by an adapter notification. Tapping an avatar first fetches
 * that user's info and starts the profile screen only once that info arrives.
 */
package com.lannovia.exhibition.share

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadAvatar
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.personal.userinfo.PersonInfoActivity
import com.lannovia.exhibition.personal.userinfo.SetUserInfoRequest
import com.lannovia.exhibition.personal.userinfo.UserInfoDetail
import com.lannovia.exhibition.personal.userinfo.UserService
import kotlinx.android.synthetic.main.activity_share_list.*
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

/**
 * Title: 晒晒列表页
 * Description:
 * 1. 每行item，时间、用户头像、显示名称、晒晒缩略图、简单描述
 * 2. 点击某个分享item，即跳转至该分享详情
 * 3. 点击头像，进入该用户的个人主页页面
 */
class ShareListActivity : BaseActivity() {

    /**
     * Backing list that ShareAdapter reads by position; onRefreshData and onUpdateData are the
     * only methods that change it, and each notifies the adapter afterwards.
     */
    private val dataList: ArrayList<ShareListData> by lazy {
        ArrayList<ShareListData>()
    }
    private val shareAdapter: ShareAdapter by lazy { ShareAdapter() }
    /**
     * One request object is reused for every page; getData overwrites num and pagesize before each
     * call.
     */
    private val getShareListRequest: GetShareListRequest by lazy { GetShareListRequest() }
    val setUserInfoRequest : SetUserInfoRequest by lazy { SetUserInfoRequest() }
    /**
     * 1-based page index sent as num. Refresh resets it to 1 and load-more steps it forward; it is
     * stepped back when a load-more fails or has no earlier rows to append to.
     */
    private var pageNumber = 1
    private val PAGE_SIZE = 10
    /**
     * Size of the most recently received page, set in requestSuccess.
     */
    private var lastPageSize = PAGE_SIZE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_list)
        initView()
    }

    private fun initView() {
        titleBar.setMenuText(R.string.wanna_share, 16f).setMenuTextColor(R.color.textDark)
            .setOnMenuClick {
                val shareIntent = Intent(this, PublishShareActivity::class.java)
                startActivity(shareIntent)
                openHorizontally()
            }
            .setOnActivityBack {
                onBackPressed()
            }

        shareListSwipeRecycler.setColorResource(R.color.colorPrimary)
        shareListSwipeRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        shareListSwipeRecycler.adapter = shareAdapter
        shareListSwipeRecycler.setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
            override fun onRefresh() {
                pageNumber = 1
                getData()
            }

            override fun onLoadMore() {
                // The page number is advanced before the request, and getData reads it when
                // building the request. A failed request undoes it.
                pageNumber += 1
                getData()
            }
        })

        val emptyListView = LayoutInflater.from(this).inflate(R.layout.view_empty_list, null, false)
        val emptyDescriptionText =
            emptyListView.find<RegularText>(R.id.emptyDescriptionText)
        emptyDescriptionText.setText(R.string.hint_empty_list)
        shareListSwipeRecycler.setEmptyView(emptyListView)

        shareListSwipeRecycler.requestRefresh(true)
    }

    private fun getData() {
        // Both values go out as strings, e.g. page 3 with size 10 is sent as num "3" and pagesize
        // "10".
        getShareListRequest.num = pageNumber.toString()
        getShareListRequest.pagesize = PAGE_SIZE.toString()

        addSubScribe(
            ServiceFactory.get(ShareService::class.java).getShareList(getShareListRequest),
            object : ResponseSubscriber<ShareListResponseData>() {
                override fun requestSuccess(message: String, data: ShareListResponseData) {
                    // Page 1 replaces the whole list, so a pull-to-refresh drops the rows loaded
                    // from earlier pages.
                    if (pageNumber == 1) {
                        onRefreshData(data.msg!!)
                    } else {
                        // A later page is appended only when earlier rows exist. If the list is
                        // empty, the received rows are not shown and the counter is stepped back,
                        // so the next load-more asks for the same page again.
                        if (dataList.size > 0) {
                            onUpdateData(data.msg!!)
                        } else {
                            pageNumber -= 1
                        }
                    }
                    lastPageSize = data.msg!!.size
                    // A short page ends paging. For example, 7 rows with PAGE_SIZE 10 calls
                    // onNoMoreData, while exactly 10 rows keeps load-more enabled.
                    if (lastPageSize < PAGE_SIZE) {
                        onNoMoreData()
                    }
                }

                override fun requestFail(responseMessage: String) {
                    super.requestFail(responseMessage)
                    // A failed load-more is undone, so the next attempt asks for the same page again.
                    if (pageNumber > 1) pageNumber -= 1
                }

                override fun requestComplete() {
                    // This subscriber serves both refresh and load-more, so both indicators are
                    // cleared here.
                    if (shareListSwipeRecycler.isRefreshing) {
                        shareListSwipeRecycler.isRefreshing = false
                    }
                    shareListSwipeRecycler.stopLoadingMore()
                }
            })
    }

    fun onRefreshData(data: List<ShareListData>) {
        dataList.clear()
        dataList.addAll(data)
        shareAdapter.notifyDataSetChanged()
    }

    fun onUpdateData(data: List<ShareListData>) {
        // The inserted range starts at the old size; for example, 10 existing rows plus 10 new
        // ones notifies positions 10 through 19.
        val startPosition = dataList.size
        dataList.addAll(data)
        shareAdapter.notifyItemRangeInserted(startPosition, data.size)
    }

    fun onNoMoreData() {
        shareListSwipeRecycler.stopLoadingMore()
        // The no-more footer is given the same hint text as the empty-list view.
        shareListSwipeRecycler.onNoMore(getString(R.string.hint_empty_list))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

    /**
     * The profile screen is started only from the success callback; on failure only a toast is
     * shown.
     */
    internal fun getUserInfoData(zuid: String) {
        setUserInfoRequest.uid = zuid
        addSubScribe(
            ServiceFactory.get(UserService::class.java).getUserInfo(setUserInfoRequest),
            object : ResponseSubscriber<UserInfoDetail>() {
                override fun requestSuccess(message: String, data: UserInfoDetail) {
                    val shareDetailsIntent =
                        Intent(this@ShareListActivity, PersonInfoActivity::class.java)
                    PersonInfoActivity.init(shareDetailsIntent, data, zuid)
                    startActivity(shareDetailsIntent)
                }

                override fun requestComplete() {

                }

                override fun requestFail(responseMessage: String) {
                    MakeToast.create("普通用户暂无主页信息")
                }
            })
    }

    inner class ShareAdapter : RecyclerView.Adapter<ShareViewHolder>() {
        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
            // The divider is hidden on the first row only, so separators appear between rows but
            // not above the list.
            holder.dividerView.visibility = if (position == 0) View.GONE else View.VISIBLE
            val data = dataList[position]

            holder.avatarImage.loadAvatar(data.zheaderpic)
            holder.timeText.text = data.timestr
            holder.nameText.text = data.Zuser

            holder.thumbnailImage.loadBitmap(data.zpic)
            holder.simpleContentText.text = data.ztitle

            // Listeners are set again on each bind and capture that position's data, so a recycled
            // holder opens the row it currently shows.
            holder.containerView.onClick {
                val shareDetailsIntent =
                    Intent(this@ShareListActivity, ShareDetailsActivity::class.java)
                // Title, user name, picture and share URL are passed with !!, so each must be
                // present in the row.
                ShareDetailsActivity.init(
                    shareDetailsIntent,
                    data.ztitle!!,
                    data.Zuser!!,
                    data.zpic!!,
                    data.shareurl!!
                )
                startActivity(shareDetailsIntent)
                openHorizontally()
            }

            holder.avatarImage.onClick {
                getUserInfoData(data.zuid!!)
                // The transition is applied at tap time, while PersonInfoActivity is started later
                // in getUserInfoData's success callback.
                openHorizontally()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ShareViewHolder {
            val view =
                LayoutInflater.from(this@ShareListActivity).inflate(R.layout.item_share_list, parent, false)
            return ShareViewHolder(view)
        }

        /**
         * Reads dataList live, so the count matches the notifications made after each change.
         */
        override fun getItemCount() = dataList.size
    }
}
