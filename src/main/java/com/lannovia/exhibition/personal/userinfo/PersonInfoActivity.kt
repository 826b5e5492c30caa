/*
 * Shows another user's profile from a UserInfoDetail and a user id, both carried as Intent extras
 * that the caller writes with init. onCreate inflates the layout, and initView attaches the three
 * RecyclerViews before handleData fills the header, the supplier or exhibitor section and the
 * lists. Each inner adapter reads only from its matching ArrayList field, which handleData clears,
 * refills and then signals with notifyDataSetChanged. A scroll listener fades the title bar in as
 * the header leaves view. Taps on rows and sections open detail activities with openHorizontally,
 * and back navigation closes with closeHorizontally.
 */
package com.lannovia.exhibition.personal.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadAvatar
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.scroll.MyScrollViewOfAllTop
import com.lannovia.exhibition.component.scroll.ScrollViewListener
import com.lannovia.exhibition.drawing.DrawingDetailsActivity
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.share.ShareDetailsActivity
import com.lannovia.exhibition.supplier.SupplierDetailsActivity
import com.lannovia.exhibition.supplier.designer.DesignerDetailsActivity
import com.lannovia.exhibition.utils.TextColorUtils

import kotlinx.android.synthetic.main.activity_personinfo.*

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class PersonInfoActivity : BaseActivity() {

    /**
     * Backing list for actionAdapter. It is created on first use, and getItemCount and
     * onBindViewHolder read it directly, so it must only change together with a
     * notifyDataSetChanged call.
     */
    val actionList by lazy { ArrayList<UserInfoDetail.ShareBean>() }
    val actionAdapter by lazy { NewActionAdapter() }

    /**
     * Backing list for demandAdapter. It is only filled in the participant branch of handleData,
     * so it stays empty for every other type.
     */
    val demandList by lazy { ArrayList<UserInfoDetail.DemandBean>() }
    val demandAdapter by lazy { DemandAdapter() }

    /**
     * Backing list for drawAdapter, filled from data.draw whatever the user's type.
     */
    val drawList by lazy { ArrayList<UserInfoDetail.DrawBean>() }
    val drawAdapter by lazy { PublishAdapter() }

    companion object {
        val ID = "id"
        val DETAIL = "detail"

        /**
         * Writes the two extras that getId and getUserInfoDetail read back. Callers must use it
         * before starting this activity, because initView requires the detail to be present.
         */
        @JvmStatic
        fun init(intent: Intent, userInfoDetail: UserInfoDetail, id: String) {
            intent.putExtra(ID, id)
            intent.putExtra(DETAIL, userInfoDetail)
        }

        @JvmStatic
        fun getId(intent: Intent?) = intent?.getStringExtra(ID)

        @JvmStatic
        fun getUserInfoDetail(intent: Intent?) = intent?.getSerializableExtra(DETAIL) as UserInfoDetail?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personinfo)
        initView()
    }

    private fun initView() {
        // The title bar starts fully transparent: the background drawable's alpha (0..255) is 0,
        // the title text's alpha (0..1) is 0, and the divider is hidden. The scroll listener then
        // raises both alphas.
        val backview = titleLayout.background
        backview.alpha = 0
        titleText.alpha = 0f
        title_line.visibility = View.INVISIBLE
        iv_info_title.onClick { onBackPressed() }
        scrollview_info.setScrollViewListener(object : ScrollViewListener {
            override fun onScrollChanged(
                    scrollView: MyScrollViewOfAllTop,
                    x: Int,
                    y: Int,
                    oldx: Int,
                    oldy: Int
            ) {
                // Fade the title bar in while the header scrolls out of view
                val headerLayoutHeight = headerlayout.measuredHeight
                // With a header 400 px tall and y = 100, the background alpha is 100 / 400 * 255 =
                // 63.75, which toInt truncates to 63, and the title alpha is 0.25. At y >= 400
                // both are fully opaque. If measuredHeight is 0, any y >= 0 takes the else branch,
                // so the division never runs.
                if (y < headerLayoutHeight) {
                    val newAlpha: Float = y.toFloat() / headerLayoutHeight * 255
                    titleLayout.background.alpha = newAlpha.toInt()
                    titleText.alpha = y.toFloat() / headerLayoutHeight
                } else {
                    titleLayout.background.alpha = 255
                    titleText.alpha = 1f
                    // The back icon's alpha is only set here, once the header is fully scrolled
                    // past.
                    iv_info_title.alpha = 1f
                }
            }
        })

        recyclerViewNewAction.layoutManager = LinearLayoutManager(this)
        recyclerViewNewAction.adapter = actionAdapter

        recyclerViewDemand.layoutManager = LinearLayoutManager(this)
        recyclerViewDemand.adapter = demandAdapter

        recyclerViewPublish.layoutManager = LinearLayoutManager(this)
        recyclerViewPublish.adapter = drawAdapter

        // The !! throws NullPointerException if the activity was started without the detail extra.
        // The adapters are attached above, so the notifyDataSetChanged calls in handleData reach
        // bound adapters.
        val data = getUserInfoDetail(intent)!!
        handleData(data)

        demandMoreLayout.onClick {
            // Opens the project list in PARTICIPANT mode for the profile owner. It passes the id
            // from this activity's intent under the "userId" key rather than through an init
            // helper.
            val intent = Intent(this@PersonInfoActivity, UserProjectListActivity::class.java)
            intent.putExtra("identity", UserProjectListActivity.PARTICIPANT)
            intent.putExtra("userId", PersonInfoActivity.getId(getIntent()))
            startActivity(intent)
            openHorizontally()
        }

    }

    /**
     * Runs once from initView. The visibility of the supplier and exhibitor sections is set by two
     * independent ifs on data.type, so a type matching neither constant leaves those layouts as
     * the XML declares them.
     */
    private fun handleData(data: UserInfoDetail) {
        headerImg.loadAvatar(data.zheaderpic)
        nicknameText.text = data.name
        // Any sex value other than User.FEMALE, including null, gets the male icon.
        if (User.FEMALE == data.sex) {
            usersexImg.setImageResource(R.mipmap.nv)
        } else {
            usersexImg.setImageResource(R.mipmap.nan)
        }

        if (User.IDENTITY_SUPPLIER == data.type) {
            secondLayout.visibility = View.VISIBLE
            gongyingLayout.visibility = View.VISIBLE
            canzhanLayout.visibility = View.GONE
            demandLayout.visibility = View.GONE
            gongyingDescText.text = data.userinfo
            // Type 7 shows userPic and hides gongsiPic; the block after this when does the
            // reverse for every other supplier subtype.
            when (data.typetwo) {
                User.TYPE_FACTORY -> {
                    userType.text = "供应商 - 工厂"
                }
                User.TYPE_RENT -> {
                    userType.text = "供应商 - 租赁"
                }
                User.TYPE_COMPANY -> {
                    userType.text = "供应商 - 公司"
                }
                // For designers the second card shows the personal picture, the user name and the
                // introduction. The introduction is restyled in colorPrimary with no background so
                // it does not look like the service tag used for other suppliers.
                User.TYPE_DESIGNER -> {
                    userType.text = "供应商 - 设计师"
                    userPic.loadBitmap(data.zheaderpic1)
                    gongsiPic.visibility = View.GONE
                    gongsiName.text = data.zusername
                    gongsiType.text = data.introduction
                    gongsiType.setTextColor(resources.getColor(R.color.colorPrimary))
                    gongsiType.background = null
                    // Passes the full text, its "公司" prefix and the textLight colour to
                    // TextColorUtils.getNewString.
                    gongsiAddress.text = TextColorUtils.getNewString(
                            "公司 ${data.zcompany}",
                            "公司",
                            resources.getColor(R.color.textLight)
                    )
                    secondLayout.onClick {
                        // As for the other supplier types, an empty service list only shows a
                        // toast on tap.
                        if (data.serList.isEmpty()) {
                            MakeToast.create("暂无数据")
                            return@onClick
                        }
                        val intent = Intent(this@PersonInfoActivity, DesignerDetailsActivity::class.java)
                        // Only the first service's bid is passed on, together with the profile id.
                        // The getId(...)!! throws if the id extra is missing.
                        DesignerDetailsActivity.init(intent, PersonInfoActivity.getId(getIntent())!!, data.serList.get(0)!!.bid)
                        DesignerDetailsActivity.initDesc(intent, data.introduction)
                        startActivity(intent)
                        openHorizontally()
                    }
                }
                else -> {
                    userType.text = "供应商"
                }
            }

            // Covers every supplier subtype except the designer, including the else case of the
            // when above.
            if (User.TYPE_DESIGNER != data.typetwo) {
                gongsiPic.loadBitmap(data.zheaderpic1)
                userPic.visibility = View.GONE
                gongsiName.text = data.zcompany

                // With at least one service, the card label is the first service's zname and a tap
                // opens SupplierDetailsActivity with the subtype and that service's bid. With
                // none, a tap only toasts.
                if (data.serList.size > 0) {
                    gongsiType.text = data.serList.get(0)!!.zname
                    secondLayout.onClick {
                        val intent = Intent(this@PersonInfoActivity, SupplierDetailsActivity::class.java)
                        SupplierDetailsActivity.init(
                                intent,
                                PersonInfoActivity.getId(getIntent())!!,
                                data.typetwo,
                                data.serList.get(0)!!.bid
                        )
                        startActivity(intent)
                        openHorizontally()
                    }
                } else {
                    secondLayout.onClick {
                        MakeToast.create("暂无数据")
                    }
                }
                gongsiAddress.text = data.zaddress
            }
        }
        // Exhibitors get the demand section. The list, the empty placeholder and the "more" link
        // are toggled from data.demand.
        if (User.IDENTITY_PARTICIPANT == data.type) {
            secondLayout.visibility = View.GONE
            gongyingLayout.visibility = View.GONE
            canzhanLayout.visibility = View.VISIBLE
            userType.text = "参展商"

            demandLayout.visibility = View.VISIBLE
            if (data.demand.size > 0) {
                recyclerViewDemand.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the list's space in the layout while the empty
                // placeholder is shown, and the reverse in the else branch.
                emptyDemandLayout.visibility = View.INVISIBLE

                demandList.clear()
                // Every demand goes to the adapter whatever the count. Only the "more" link
                // depends on the size.
                demandList.addAll(data.demand)
                demandAdapter.notifyDataSetChanged()

                // The "more" link appears only at three or more demands: 2 hides it, and 3 shows
                // it.
                if (data.demand.size < 3) {
                    demandMoreLayout.visibility = View.GONE
                } else {
                    demandMoreLayout.visibility = View.VISIBLE
                }
            } else {
                recyclerViewDemand.visibility = View.INVISIBLE
                emptyDemandLayout.visibility = View.VISIBLE
            }
        }
        // Filled for every user type, after the type-specific sections.
        userDescText.text = data.userinfo
        userGongsiText.text = data.zcompany

        // The recent shares list is filled for every type, and its empty placeholder is shown when
        // data.share is empty.
        if (data.share.size > 0) {
            recyclerViewNewAction.visibility = View.VISIBLE
            emptyActionLayout.visibility = View.INVISIBLE

            actionList.clear()
            actionList.addAll(data.share)
            actionAdapter.notifyDataSetChanged()
        } else {
            recyclerViewNewAction.visibility = View.INVISIBLE
            emptyActionLayout.visibility = View.VISIBLE
        }

        // The published drawings list works the same way, driven by data.draw.
        if (data.draw.size > 0) {
            recyclerViewPublish.visibility = View.VISIBLE
            emptyDrawLayout.visibility = View.INVISIBLE

            drawList.clear()
            drawList.addAll(data.draw)
            drawAdapter.notifyDataSetChanged()
        } else {
            recyclerViewPublish.visibility = View.INVISIBLE
            emptyDrawLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Binds share items. Each bind sets a fresh click listener, so a recycled holder always opens
     * the item at its current position.
     */
    inner class NewActionAdapter : RecyclerView.Adapter<NewActionHolder>() {
        override fun getItemCount() = actionList.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): NewActionHolder {
            val view = LayoutInflater.from(this@PersonInfoActivity).inflate(R.layout.adapter_newaction, parent, false)
            return NewActionHolder(view)
        }

        /**
         * The holder is nullable in this signature, and apply is skipped when it is null.
         */
        override fun onBindViewHolder(holder: NewActionHolder?, position: Int) {
            val data = actionList.get(position)
            holder?.apply {
                actionImage.loadBitmap(data.zpic)
                actionTitle.text = data.ztitle
                actionTime.text = data.zcreated
                // Opens ShareDetailsActivity with the title, creation time, picture and share URL
                // of this row's item.
                actionItem.onClick {
                    val intent = Intent(this@PersonInfoActivity, ShareDetailsActivity::class.java)
                    ShareDetailsActivity.init(intent, data.ztitle, data.zcreated, data.zpic, data.shareurl)
                    startActivity(intent)
                    openHorizontally()
                }
            }
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binds only assign values.
     */
    class NewActionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionItem = itemView.find<RelativeLayout>(R.id.actionItem)
        val actionImage = itemView.find<ImageView>(R.id.actionImage)
        val actionTitle = itemView.find<RegularText>(R.id.actionTitle)
        val actionTime = itemView.find<RegularText>(R.id.actionTime)
    }

    /**
     * Binds demand items. It is only populated for exhibitor profiles.
     */
    inner class DemandAdapter : RecyclerView.Adapter<NewDemandHolder>() {
        override fun getItemCount() = demandList.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): NewDemandHolder {
            val view = LayoutInflater.from(this@PersonInfoActivity).inflate(R.layout.adapter_newdemand, parent, false)
            return NewDemandHolder(view)
        }

        override fun onBindViewHolder(holder: NewDemandHolder?, position: Int) {
            val data = demandList.get(position)
            holder?.apply {
                // Needs zcreated to hold at least 16 characters, or substring throws
                // StringIndexOutOfBoundsException; the date (MM-dd) is characters 5..9 and the
                // time 11..15.
                dateText.text = data.zcreated.substring(5, 10) //日期
                timeText.text = data.zcreated.substring(11, 16) //时间
                titleText.text = data.zname // 标题
                // For zcity "A", zstarttime "B" and zspace "120", this shows "A | B | 120㎡".
                centerText.text = "${data.zcity} | ${data.zstarttime} | ${data.zspace}㎡"
                descText.text = TextColorUtils.getNewString(
                        "需求描述 ${data.zcontent}",
                        "需求描述",
                        resources.getColor(R.color.textLight)
                )
                demandItem.onClick {
                    val intent = Intent(this@PersonInfoActivity, UserDemandDetailsActivity::class.java)
                    // Only the demand's zid is passed, so the detail screen gets the rest by that
                    // id.
                    UserDemandDetailsActivity.init(intent, data.zid)
                    startActivity(intent)
                    openHorizontally()
                }
            }
        }
    }

    /**
     * Caches the demand row's views from adapter_newdemand.
     */
    class NewDemandHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val demandItem = itemView.find<RelativeLayout>(R.id.demandItem)
        val dateText = itemView.find<RegularText>(R.id.dateText)
        val timeText = itemView.find<RegularText>(R.id.timeText)
        val titleText = itemView.find<RegularText>(R.id.titleText)
        val centerText = itemView.find<RegularText>(R.id.centerText)
        val descText = itemView.find<RegularText>(R.id.descText)
    }

    /**
     * Binds the published drawing items from drawList.
     */
    inner class PublishAdapter : RecyclerView.Adapter<PublishHolder>() {
        override fun getItemCount() = drawList.size

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PublishHolder {
            val view = LayoutInflater.from(this@PersonInfoActivity).inflate(R.layout.adapter_newpublish, parent, false)
            return PublishHolder(view)
        }

        override fun onBindViewHolder(holder: PublishHolder?, position: Int) {
            val data = drawList.get(position)
            holder?.apply {
                drawImg.loadBitmap(data.zpic)
                drawName.text = data.zname
                // Joins the space name and path name with "|" after the "适用空间: " label, for
                // example "适用空间: X|Y".
                drawDesc.text = "适用空间: " + data.spacename + "|" + data.pathname
                drawPrice.text = "¥" + data.zprice
                publishItem.onClick {
                    // The ownership flag below compares the id extra of this activity's own intent
                    // with UserModel.getCurrentUser()?.id, which becomes null when getCurrentUser
                    // returns null.
                    val intent = Intent(this@PersonInfoActivity, DrawingDetailsActivity::class.java)
                    // 只有本人主页上的图纸才算自己发布的
                    DrawingDetailsActivity.initDrawData(intent, data.zid, getId(this@PersonInfoActivity.intent) == UserModel.getCurrentUser()?.id)
                    startActivity(intent)
                    openHorizontally()
                }
            }
        }
    }

    /**
     * Caches the drawing row's views from adapter_newpublish.
     */
    class PublishHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val publishItem = itemView.find<RelativeLayout>(R.id.publishItem)
        val drawImg = itemView.find<ImageView>(R.id.drawImg)
        val drawName = itemView.find<TextView>(R.id.drawName)
        val drawDesc = itemView.find<TextView>(R.id.drawDesc)
        val drawPrice = itemView.find<TextView>(R.id.drawPrice)
    }

    /**
     * The back icon in the title bar also calls this method. super finishes the activity first,
     * then closeHorizontally applies the exit transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally()
    }

}
