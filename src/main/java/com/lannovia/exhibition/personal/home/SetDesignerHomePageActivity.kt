/*
 * Lets a User.TYPE_DESIGNER user edit and save a home page made of text fields, service labels, an
 * avatar and work cases held in an embedded AddCaseFragment. On open it fetches the service labels
 * and only then the saved home page, which fills the form and sets serverAvatarUrl. Saving
 * validates the form, then chains case image upload, avatar upload and setHomePage through
 * ResponseSubscriber callbacks, all writing into one shared SetHomePageRequest. Whether the avatar
 * must be uploaded depends on serverAvatarUrl, which picking a new avatar through PhotoActivity's
 * updateImage clears.
 */
package com.lannovia.exhibition.personal.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import com.google.gson.Gson
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.loadDesignerAvatar
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.bean.Busid
import com.lannovia.exhibition.bean.MyCaseBean
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.list.ResizeRecyclerListener
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.certification.SupplierCertificationActivity

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_designer_home_page.*
import org.jetbrains.anko.onClick
import org.json.JSONArray

/**
 * Implements AddCaseFragmentHolder so the case fragment can hand its case list back through
 * updateCaseList. Extends PhotoActivity, whose picker results arrive in updateImage and are shaped
 * by the isNeed* and getMaxSelectCount overrides.
 */
class SetDesignerHomePageActivity : PhotoActivity(), AddCaseFragmentHolder {

    /**
     * Key shared by the avatar picker sheet, updateImage, isNeedCrop, the upload call and
     * getBaseUrl; any other key returned by the picker is treated as a case image.
     */
    val DESIGNER_AVATAR_KEY = "avatar"
    /**
     * Local path of an avatar the user has just picked; it stays null until a pick, and it is
     * uploaded only when serverAvatarUrl is null or empty.
     */
    var designerAvatarUrl: String? = null
    /**
     * Avatar already stored on the server, taken from zheaderpic. Null or empty means commit
     * requires and uploads designerAvatarUrl; it starts empty, so saving before the home page
     * loads demands a picked avatar.
     */
    var serverAvatarUrl: String? = ""
    /**
     * One request object filled in stages before setHomePage sends it: commit sets the text fields
     * and services, updateCaseList sets the cases, and the avatar step sets headerpic.
     */
    val setHomePageRequest: SetHomePageRequest by lazy {
        SetHomePageRequest()
    }
    /**
     * Assigned in initView; reading it earlier throws IllegalStateException from
     * Delegates.notNull.
     */
    var caseFragment: AddCaseFragment by Delegates.notNull()

    /**
     * Pairs of label id and display name. The adapter is built on this same list, so
     * GetTypeSubscribe adds to it and then only needs to notify the adapter.
     */
    val serviceLabelList: ArrayList<Pair<String, String>> by lazy { ArrayList<Pair<String, String>>() }
    val serviceLabelAdapter: ServiceLabelAdapter by lazy {
        ServiceLabelAdapter(this, serviceLabelList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_designer_home_page)
        // A null or empty extra falls back to the fixed default title; otherwise the extra is
        // wrapped in a fixed prefix and suffix.
        val strTitle = intent.getStringExtra("type_string")
        if (strTitle != null && strTitle != "") {
            val title = "设置" + strTitle + "主页"
            titleBar.setTitle(title)
        } else {
            val title = "设置设计师主页"
            titleBar.setTitle(title)
        }
        initView()
        initCtrl()
    }

    private fun initView() {
        titleBar.setOnActivityBack(View.OnClickListener {
            onBackPressed()
        }).setMenuText(R.string.certification_deal)
                .setMenuTextColor(R.color.textPrimary)
                .setOnMenuClick(View.OnClickListener {
                    var checkIdentityDataIntent:Intent = Intent(this@SetDesignerHomePageActivity,SupplierCertificationActivity::class.java)
                    startActivity(checkIdentityDataIntent)
                    openHorizontally(this@SetDesignerHomePageActivity)
                })

        val transaction = supportFragmentManager.beginTransaction()
        caseFragment = AddCaseFragment.newInstance(this, AddCaseFragment.TYPE_WORKS)
        caseFragment.autoAdd = true
        // One-shot layout listener: after the first layout it gives the fragment a resize listener
        // and unregisters itself. When the case list grows taller, the scroll view jumps to the
        // content's measured height, which is its bottom; shrinking leaves the scroll position
        // alone.
        rootScroll.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                caseFragment.resizeChangedListener = object :
                        ResizeRecyclerListener {
                    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
                        if (height > oldHeight) {
                            rootScroll.scrollTo(0, scrollContentLinear.measuredHeight)
                        }
                    }
                }
                rootScroll.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // The fragment goes into addWorksFrame, tagged with its simple class name.
        transaction.replace(R.id.addWorksFrame, caseFragment, AddCaseFragment::class.java.simpleName)
                .commit()
        labelRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        labelRecycler.adapter = serviceLabelAdapter

        //获取服务
        showLoading()
        // Loading stays visible across two chained requests: the labels first, then the saved home
        // page from GetTypeSubscribe, so the saved selections reach an adapter that already holds
        // the labels.
        addSubScribe(
                ServiceFactory.get(PersonalHomePagerService::class.java).getServiceLabel(
                        GetServiceLabelRequest(User.TYPE_DESIGNER)
                ), GetTypeSubscribe()
        )
    }

    private fun initCtrl() {
        // The picked image comes back through updateImage under DESIGNER_AVATAR_KEY.
        designerAvatarImage.onClick {
            this@SetDesignerHomePageActivity.showSelectSheet(false, DESIGNER_AVATAR_KEY)
        }
        addCaseCard.onContentClick {
            caseFragment.addItem()
        }
        saveText.onClick {
            commit()
        }

    }

    /**
     * Validates the form, then saves in up to three chained steps: case images, then avatar, then
     * setHomePage. Which first step runs depends on whether there are cases and whether
     * serverAvatarUrl already holds an uploaded avatar.
     */
    private fun commit() {
        // Every field is read fresh on each save attempt.
        val name = nameCard.getContent()
        val workAge = workAgeCard.getContent()
        val company = companyCard.getContent()
        val address = addressCard.getContent()
        val introduction = introductionEdit.text.toString()
        // Each selected label id from the adapter is wrapped in a Busid, and Gson serialises the
        // list to a JSON array, so two selected labels give a two-element array.
        val servicelist: ArrayList<Busid> = ArrayList()
        for (j in 0 until serviceLabelAdapter.selectList.size) {
            val busid = Busid()
            busid.busid = serviceLabelAdapter.selectList.get(j)
            servicelist.add(busid)
        }
        val serviceList = Gson().toJson(servicelist)
        // The branches differ only in the avatar. With a server avatar, the avatar check is
        // skipped and the stored address is reused as headerpic. Without one, designerAvatarUrl
        // must be set and is uploaded.
        if (serverAvatarUrl != null && !serverAvatarUrl.equals("")) {
            // The && chain stops at the first failing check, so each attempt shows at most one
            // hint toast; the last check requires at least one case row.
            if (isNotEmptyOrToast(name, getString(R.string.hint_name_is_empty))
                    && isNotEmptyOrToast(workAge, getString(R.string.hint_select_work_age))
                    && isNotEmptyOrToast(company, getString(R.string.hint_your_company_is_empty))
                    && isNotEmptyOrToast(address, getString(R.string.hint_address_is_empty))
                    && isNotEmptyOrToast(introduction, getString(R.string.hint_personal_introduction_is_empty))
                    && isPassOrToast(caseFragment.dataList, getString(R.string.hint_works_is_empty), { data -> data.isNotEmpty() })
            ) {
                // Services are checked after the other fields, so their toast appears only when
                // everything else passed.
                if (servicelist.size > 0) {
                    setHomePageRequest.name = name
                    setHomePageRequest.workyear = workAge
                    setHomePageRequest.company = company
                    setHomePageRequest.address = address
                    setHomePageRequest.content = introduction
                    // JSONArray re-parses the Gson text and prints it again, giving the string the
                    // request carries.
                    setHomePageRequest.servicelist = JSONArray(serviceList).toString()

                    if (caseFragment.dataList.isNotEmpty()) {
                        var canupload: Boolean = true
                        // Every row is checked, so several toasts can appear. The image check
                        // comes first in when, so a row lacking both image and title reports only
                        // the image.
                        caseFragment.dataList.forEach {
                            when {
                                TextUtils.isEmpty(it.imageSrc) -> {
                                    canupload = false
                                    MakeToast.create("请添加作品图片")
                                }
                                TextUtils.isEmpty(it.title) -> {
                                    canupload = false
                                    MakeToast.create("请输入作品名称")
                                }
                            }
                        }
                        // Any invalid row blocks the case upload, and with it the rest of the
                        // save.
                        if (canupload) {
                            caseFragment.uploadCaseImage()
                        }
                    } else {
                        // Without cases, caselist is sent empty and the stored avatar goes
                        // straight into setHomePage.
                        setHomePageRequest.caselist = ""
                        showLoading()
                        setHomePageRequest.headerpic = serverAvatarUrl //更新地址
                        addSubScribe(
                                ServiceFactory.get(PersonalHomePagerService::class.java)
                                        .setHomePage(setHomePageRequest),
                                SetHomePageSubscribe()
                        )
                    }
                } else {
                    MakeToast.create("请选择服务")
                }
            }
        } else {
            // The first check demands a picked avatar, because there is no server avatar to reuse.
            if (isNotEmptyOrToast(designerAvatarUrl, getString(R.string.hint_designer_home_page_avatar_is_empty))
                    && isNotEmptyOrToast(name, getString(R.string.hint_name_is_empty))
                    && isNotEmptyOrToast(workAge, getString(R.string.hint_select_work_age))
                    && isNotEmptyOrToast(company, getString(R.string.hint_your_company_is_empty))
                    && isNotEmptyOrToast(address, getString(R.string.hint_address_is_empty))
                    && isNotEmptyOrToast(introduction, getString(R.string.hint_personal_introduction_is_empty))
                    && isPassOrToast(caseFragment.dataList, getString(R.string.hint_works_is_empty), { data -> data.isNotEmpty() })
            ) {
                if (servicelist.size > 0) {
                    setHomePageRequest.name = name
                    setHomePageRequest.workyear = workAge
                    setHomePageRequest.company = company
                    setHomePageRequest.address = address
                    setHomePageRequest.content = introduction
                    setHomePageRequest.servicelist = JSONArray(serviceList).toString()

                    if (caseFragment.dataList.isNotEmpty()) {
                        var canupload: Boolean = true
                        caseFragment.dataList.forEach {
                            when {
                                TextUtils.isEmpty(it.imageSrc) -> {
                                    canupload = false
                                    MakeToast.create("请添加作品图片")
                                }
                                TextUtils.isEmpty(it.title) -> {
                                    canupload = false
                                    MakeToast.create("请输入作品名称")
                                }
                            }
                        }
                        if (canupload) {
                            caseFragment.uploadCaseImage()

                        }
                    } else {
                        // Without cases, the picked avatar is uploaded first, and
                        // UploadDesignerAvatarSubscribe then sends setHomePage.
                        setHomePageRequest.caselist = ""
                        showLoading()
                        addSubScribe(
                                UploadUtils.uploadImage(DESIGNER_AVATAR_KEY, UploadFile(designerAvatarUrl!!, designerAvatarUrl!!)),
                                UploadDesignerAvatarSubscribe()
                        )
                    }
                } else {
                    MakeToast.create("请选择服务")
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super handles the back action, and closeHorizontally plays the exit transition. Title
        // bar back and save success both come through here.
        closeHorizontally(this)
    }

    /**
     * getMaxSelectCount allows one image, so only the first path is used; an empty list is
     * ignored.
     */
    override fun updateImage(key: String?, bitmapSrcList: ArrayList<String>) {
        if (bitmapSrcList.size > 0) {
            if (key == DESIGNER_AVATAR_KEY) {
                designerAvatarUrl = bitmapSrcList[0]
                designerAvatarImage.loadBitmap(designerAvatarUrl)
                // Clearing the server avatar makes the next save validate and upload this new
                // picture instead of reusing the stored one.
                serverAvatarUrl = ""
            } else {
                // Other keys belong to case rows and are passed to the fragment unchanged.
                caseFragment.updateImage(key, bitmapSrcList[0])
            }
        }
    }

    /**
     * Stores the case list as Gson JSON, then continues with the avatar step. A stored server
     * avatar goes straight into setHomePage; otherwise the picked avatar is uploaded first.
     */
    override fun updateCaseList(caseList: List<MyCaseBean>) {
        val gson = Gson()
        setHomePageRequest.caselist = gson.toJson(caseList)
        if (serverAvatarUrl != null && !serverAvatarUrl.equals("")) {
            setHomePageRequest.headerpic = serverAvatarUrl //更新地址
            addSubScribe(
                    ServiceFactory.get(PersonalHomePagerService::class.java)
                            .setHomePage(setHomePageRequest),
                    SetHomePageSubscribe()
            )
        } else {
            // Precondition: designerAvatarUrl must be set whenever serverAvatarUrl is empty; !! throws
            // otherwise. commit's avatar check ensures this on its path.
            addSubScribe(
                    UploadUtils.uploadImage(DESIGNER_AVATAR_KEY, UploadFile(designerAvatarUrl!!, designerAvatarUrl!!)),
                    UploadDesignerAvatarSubscribe()
            )
        }
    }

    /**
     * Only the avatar is cropped. No image is forced square, every image is compressed, and one
     * image is picked per selection.
     */
    override fun isNeedCrop(key: String): Boolean {
        return key == DESIGNER_AVATAR_KEY
    }

    override fun isNeedSquare(key: String): Boolean {
        return false
    }

    override fun isNeedCompress(key: String): Boolean {
        return true
    }

    override fun getMaxSelectCount(key: String): Int {
        return 1
    }

    /**
     * 获取服务label
     */
    inner class GetTypeSubscribe : ResponseSubscriber<List<ServiceLabel>>() {
        override fun requestSuccess(message: String, data: List<ServiceLabel>) {
            // Labels are appended without clearing, so they accumulate if this subscriber runs
            // more than once.
            data.forEach { serviceLabelList.add(Pair(it.bid, it.zname)) }
            serviceLabelAdapter.notifyDataSetChanged()
            // Chains the home-page load. Loading stays open because requestComplete here does
            // nothing, and GetHomePageSubscribe closes it.
            addSubScribe(
                    ServiceFactory.get(PersonalHomePagerService::class.java)
                            .getHomePage(GetHomePageRequest(User.TYPE_DESIGNER)),
                    GetHomePageSubscribe()
            )
        }

        override fun requestComplete() {

        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // Loading is closed on failure because the chained request that would close it never
            // starts.
            closeLoading()
        }

    }

    /**
     * 设计师的图片更新完毕返回
     */
    inner class UploadDesignerAvatarSubscribe : ResponseSubscriber<UploadFileResponseData>() {
        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            val gson = Gson()
            // The log runs before headerpic is set, so it shows the previous avatar value.
            Log.d("TAG", "设计师的上传最终数据:" + gson.toJson(setHomePageRequest))
            // The uploaded avatar address is read from the response under the same key; the !!
            // throws if getBaseUrl returns null.
            setHomePageRequest.headerpic = getBaseUrl(data, DESIGNER_AVATAR_KEY)!!
            addSubScribe(
                    ServiceFactory.get(PersonalHomePagerService::class.java)
                            .setHomePage(setHomePageRequest),
                    SetHomePageSubscribe()
            )
        }

        override fun requestComplete() {
        }

        /**
         * A failed avatar upload ends the chain, so setHomePage is not sent and loading is closed
         * here.
         */
        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
        }
    }

    inner class GetHomePageSubscribe : ResponseSubscriber<GetHomePageResponseData>() {

        /**
         * Fills the form from the saved home page; requestComplete closes the loading opened in
         * initView.
         */
        override fun requestSuccess(message: String, data: GetHomePageResponseData) {
            val serviceSelectList = ArrayList<String>()
            // The zbusid values become the adapter's selection, and setNewSelect later also
            // receives the raw servicelist.
            data.servicelist.forEach {
                serviceSelectList.add(it.zbusid)
            }
            serviceLabelAdapter.setSelect(serviceSelectList)//选中的服务
            val caseList = ArrayList<CaseBean>()
            data.caselist.forEach {
                // Each saved case becomes a CaseBean with its picture, title, the flag true and
                // its base address.
                caseList.add(CaseBean(it.zpic, it.ztitle, true, it.baseUrl))
            }
            caseFragment.setDataList(caseList)
            // The shown picture uses zheaderpicshow, while serverAvatarUrl keeps zheaderpic, the
            // value sent back as headerpic on save.
            designerAvatarImage.loadDesignerAvatar(data.zheaderpicshow)
            nameCard.setContent(data.zusername)
            workAgeCard.setContent(data.zworkyear)
            companyCard.setContent(data.zcompany)
            addressCard.setContent(data.zaddress)
            Log.i("===", "===data===" + data)
            Log.i("===", "===zheaderpic===" + data.zheaderpic)
            serverAvatarUrl = data.zheaderpic //更新图片的接口
            serviceLabelAdapter.setNewSelect(data.servicelist)
            introductionEdit.setText(data.zcontent)
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * 修改设计师的主页的返回参数
     */
    inner class SetHomePageSubscribe : ResponseSubscriber<Any>() {
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.set_success)
            // Success leaves the page through onBackPressed, which also plays the horizontal close
            // transition.
            onBackPressed()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

}
