/*
 * An activity screen where a supplier edits its home page (company name, address, introduction,
 * service labels, advertisement images and a case collection) and submits it. On start it loads
 * the service labels first, and only once they arrive does it request the saved home page, whose
 * selected labels, ads, cases and text fill the views. Saving checks the form, then runs an
 * asynchronous chain: the case fragment uploads its images and calls back updateCaseList, which
 * starts the ad upload, whose callback updateAdvertisementList sends the request.
 * setHomePageRequest is the one object that gathers fields across these callbacks. Six PhotoView
 * overlays show enlarged images, and back closes an open one before leaving.
 */
package com.lannovia.exhibition.personal.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.google.gson.Gson
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.app.isPassOrToast
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.bean.Busid
import com.lannovia.exhibition.bean.MyCaseBean
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.form.TitleCard
import com.lannovia.exhibition.component.image.PhotoView
import com.lannovia.exhibition.component.list.ResizeRecyclerListener
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.personal.certification.SupplierCertificationActivity
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel

import kotlin.properties.Delegates

import org.jetbrains.anko.onClick
import org.json.JSONArray

/**
 * Implements both fragment holder interfaces, so the case and advertisement fragments can route
 * picked images back here and report their upload results through updateCaseList and
 * updateAdvertisementList.
 */
class SetSupplierHomePageActivity : PhotoActivity(), AddCaseFragmentHolder, AddAdvertisementFragmentHolder {
    //类型数据
    var typeString: String?= null   //得到传过来的类型字段

    //供应商类型
    val supplierType by lazy { UserModel.getUserSupplierType()!! }

    //设置主页请求对象
    val setHomePageRequest by lazy { SetHomePageRequest() }
    //企业广告
    var advertisementFragment: AddAdvertisementFragment by Delegates.notNull()
    //作品集
    var caseFragment: AddCaseFragment by Delegates.notNull()
    //服务标签
    val serviceLabelList by lazy { arrayListOf<Pair<String,String>>() }
    /**
     * Shares serviceLabelList with the activity, so adding pairs (bid, zname) to the list and then
     * calling notifyDataSetChanged is how labels reach the screen.
     */
    val serviceLabelAdapter by lazy { ServiceLabelAdapter(this, serviceLabelList) }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_supplier_home_page)

        // If the extra is missing, typeString is null and the titles and the introduction hint show
        // the text "null".
        typeString = intent.getStringExtra("type_string")
        var title = "设置"+typeString+"主页"

        findViewById<TitleCard>(R.id.tv_jieshao).setTitle(typeString+"介绍")
        findViewById<SimpleTitleBar>(R.id.titleBar).setTitle(title)

        initScaleImage()

        initView()
        initCtrl()
    }

    /**
     * Each of the six overlays is bound to this activity and to containerRelative; their order
     * here matches positions 0 to 5 in showScaleImage and the checking order in onBackPressed.
     */
    private fun initScaleImage() {
        findViewById<PhotoView>(R.id.scaleImageFirst).setAttachActivity(this)
        findViewById<PhotoView>(R.id.scaleImageFirst).setAttachView(findViewById<RelativeLayout>(R.id.containerRelative))
        findViewById<PhotoView>(R.id.scaleImageSecond).setAttachActivity(this)
        findViewById<PhotoView>(R.id.scaleImageSecond).setAttachView(findViewById<RelativeLayout>(R.id.containerRelative))
        findViewById<PhotoView>(R.id.scaleImageThird).setAttachActivity(this)
        findViewById<PhotoView>(R.id.scaleImageThird).setAttachView(findViewById<RelativeLayout>(R.id.containerRelative))
        findViewById<PhotoView>(R.id.scaleImageForth).setAttachActivity(this)
        findViewById<PhotoView>(R.id.scaleImageForth).setAttachView(findViewById<RelativeLayout>(R.id.containerRelative))
        findViewById<PhotoView>(R.id.scaleImageFifth).setAttachActivity(this)
        findViewById<PhotoView>(R.id.scaleImageFifth).setAttachView(findViewById<RelativeLayout>(R.id.containerRelative))
        findViewById<PhotoView>(R.id.scaleImageSixth).setAttachActivity(this)
        findViewById<PhotoView>(R.id.scaleImageSixth).setAttachView(findViewById<RelativeLayout>(R.id.containerRelative))
    }

    private fun initView() {
        // The title menu opens the certification screen with the same horizontal transition used
        // on exit.
        findViewById<SimpleTitleBar>(R.id.titleBar).setOnActivityBack(View.OnClickListener { onBackPressed() }).
                setMenuText(R.string.certification_deal).setMenuTextColor(R.color.textPrimary).setOnMenuClick(View.OnClickListener {
            val checkIdentityDataIntent = Intent(this, SupplierCertificationActivity::class.java)
            startActivity(checkIdentityDataIntent)
            openHorizontally()
        })

        val fragmentManager = supportFragmentManager
        var fragmentTransaction = fragmentManager.beginTransaction()
        caseFragment = AddCaseFragment.newInstance(this, AddCaseFragment.TYPE_CASE)
        advertisementFragment = AddAdvertisementFragment.newInstance(this, 6)

        //自动添加一项
        caseFragment.autoAdd = true

        //监听布局变化
        val rootScroll = findViewById<ScrollView>(R.id.rootScroll)
        // Runs once, on the first layout pass: it installs the case fragment's resize listener and
        // then unregisters itself, so the listener is not set again on later layouts.
        rootScroll.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                caseFragment.resizeChangedListener = object : ResizeRecyclerListener {
                    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
                        // Only growth scrolls. For example, if the case list grows from 300 to 600
                        // px, the page scrolls to the content's measured height, which the
                        // ScrollView clamps to its bottom, so the new item is in view; shrinking
                        // leaves the position alone.
                        if (height > oldHeight) {
                            val scrollView = findViewById<ScrollView>(R.id.rootScroll)
                            val linearLayout = findViewById<LinearLayout>(R.id.scrollContentLinear)
                            val scrollContentHeight = linearLayout.measuredHeight
                            scrollView.scrollTo(0, scrollContentHeight)
                        }
                    }
                }
                val scrollView = findViewById<ScrollView>(R.id.rootScroll)
                scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        fragmentTransaction.replace(R.id.advertisementFrame, advertisementFragment, AddAdvertisementFragment::class.java.simpleName)
        // Both fragments go in through one transaction that is committed once, each tagged with
        // its class's simple name.
        fragmentTransaction.replace(R.id.addCasesFrame, caseFragment, AddCaseFragment::class.java.simpleName).commit()



        findViewById<RecyclerView>(R.id.labelRecycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.labelRecycler).adapter = serviceLabelAdapter


        // For the factory supplier type only the card titles change; the fields and the save flow
        // stay the same.
        if (supplierType == User.TYPE_FACTORY){
            findViewById<TextCard>(R.id.companyCard).setTitle(getString(R.string.factory_name))
            findViewById<TextCard>(R.id.addressCard).setTitle(getString(R.string.factory_address))
        }
        // This loading indicator stays up across both chained requests and is closed either by the
        // home page subscriber or by a failure to load labels.
        showLoading()
        addSubScribe(ServiceFactory.get(PersonalHomePagerService::class.java).
                getServiceLabel(GetServiceLabelRequest(supplierType)),GetTypeSubscribe())



    }

    //获取服务标签数据的订阅者
    inner class GetTypeSubscribe : ResponseSubscriber<List<ServiceLabel>>() {
        /**
         * Left empty so loading is not closed here, because requestSuccess starts the second
         * request.
         */
        override fun requestComplete() {
        }
        override fun requestSuccess(message: String, data: List<ServiceLabel>) {

            data.forEach { serviceLabelList.add(Pair(it.bid,it.zname)) }
            serviceLabelAdapter.notifyDataSetChanged()

            // Requested only after the labels are in the adapter, so the saved selection can be
            // applied to labels that already exist.
            addSubScribe(ServiceFactory.get(PersonalHomePagerService::class.java).
                    getHomePage(GetHomePageRequest(supplierType)),GetHomePageSubscribe())
        }
        /**
         * The chain stops here, so loading has to be closed by this handler.
         */
        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
        }
    }
    //获取主页数据的订阅者
    inner class GetHomePageSubscribe : ResponseSubscriber<GetHomePageResponseData>() {
        override fun requestComplete() {
            closeLoading()
        }
        override fun requestSuccess(message: String, data: GetHomePageResponseData) {
            var selectList = arrayListOf<String>()
            // Collects the zbusid of each saved service so the adapter can mark those labels as
            // selected.
            data.servicelist.forEach { selectList.add(it.zbusid) }
            serviceLabelAdapter.setSelect(selectList)

            var adList = arrayListOf<AdvertisementBean>()
            // Each saved ad becomes an AdvertisementBean built from its baseUrl, the flag true and
            // zpic; the case list below is built the same way from zpic, ztitle, true and baseUrl.
            data.adlist.forEach { adList.add(AdvertisementBean(it.baseUrl,true,it.zpic)) }
            advertisementFragment.setDataList(adList)

            var caseList = arrayListOf<CaseBean>()
            data.caselist.forEach { caseList.add(CaseBean(it.zpic,it.ztitle,true,it.baseUrl)) }
            caseFragment.setDataList(caseList)

            findViewById<TextCard>(R.id.companyCard).setContent(data.zcompany)
            findViewById<TextCard>(R.id.addressCard).setContent(data.zaddress)
            findViewById<EditText>(R.id.introductionEdit).setText(data.zcontent)

            serviceLabelAdapter.setNewSelect(data.servicelist)
        }

    }
    //设置主页数据的订阅者
    inner class SetHomePageSubscribe : ResponseSubscriber<Any>() {
        override fun requestComplete() {
            closeLoading()
        }
        /**
         * After a success toast this calls onBackPressed, which closes an open enlarged image, if
         * there is one, instead of finishing the screen.
         */
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.set_success)
            onBackPressed()
        }
        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            closeLoading()
        }
    }

    private fun initCtrl() {
        findViewById<TitleCard>(R.id.addCaseCard).onContentClick {
            caseFragment.addItem()
        }
        findViewById<RegularText>(R.id.saveText).onClick {
            commit()
        }
    }

    /**
     * Reads the form, turns the adapter's selected ids into Busid objects and checks the fields in
     * a fixed order: ads, company, address, introduction, cases. The first check that fails shows
     * its toast and returns, so an empty ad list stops the save before company is looked at.
     */
    private fun commit() {
        // 基本信息
        val company = findViewById<TextCard>(R.id.companyCard).getContent()
        val address = findViewById<TextCard>(R.id.addressCard).getContent()
        val introduction = findViewById<EditText>(R.id.introductionEdit).text.toString()
        //设置所选服务标签
        var serviceList = arrayListOf<Busid>()
        for (i in 0 until serviceLabelAdapter.selectList.size){
            var busid = Busid()
            busid.setBusid(serviceLabelAdapter.selectList.get(i))
            serviceList.add(busid)
        }
        // The Busid list is serialized here and then re-parsed through JSONArray when it is stored
        // on the request, so servicelist is sent as a JSON array string.
        var serviceListJson = Gson().toJson(serviceList)


        if (!isPassOrToast(advertisementFragment.dataList, getString(R.string.hint_advertisement_is_empty)) { it.isNotEmpty() }) return
        if (!isNotEmptyOrToast(company, getString(R.string.hint_company_name_is_empty))) return
        if (!isNotEmptyOrToast(address, getString(R.string.hint_company_address_is_empty))) return
        if (!isNotEmptyOrToast(introduction, "请填写"+typeString+"介绍")) return
        if (!isPassOrToast(caseFragment.dataList, getString(R.string.hint_works_is_empty))
        { it.isNotEmpty()}) return

        // At least one service label must be selected; otherwise the save stops with a toast and
        // nothing is uploaded.
        if (serviceList.size > 0){
            setHomePageRequest.company = company
            setHomePageRequest.address = address
            setHomePageRequest.content = introduction
            setHomePageRequest.servicelist = JSONArray(serviceListJson).toString()
            Log.d("TAG", "案例集合:"+ caseFragment.dataList.size)
            Log.d("TAG", "广告集合:"+ advertisementFragment.dataList.size)
            for (i in 0 until advertisementFragment.dataList.size){
                Log.d("TAG", "广告单个:"+ advertisementFragment.dataList.get(i).showUrl)
            }
            if (caseFragment.dataList.isNotEmpty()) {
                Log.d("TAG", "案例集合:" + caseFragment.dataList.size)
                // Starts the asynchronous chain: the request is not sent here but later, from
                // updateAdvertisementList, after the case and ad uploads finish.
                caseFragment.uploadCaseImage()
            }else {
                setHomePageRequest.caselist = ""
                if (advertisementFragment.dataList.isNotEmpty())
                    advertisementFragment.uploadAdvertisementImage()
                else{
                    setHomePageRequest.adlist = ""
                    showLoading()
                    addSubScribe(ServiceFactory.get(PersonalHomePagerService::class.java).setHomePage(setHomePageRequest), SetHomePageSubscribe())
                }
            }

        }else{
            MakeToast.create("请选择服务")
        }




    }


    /**
     * Checks the overlays from first to sixth and closes only the first one found enlarged; only
     * when none is enlarged does the screen finish with the horizontal exit animation.
     */
    override fun onBackPressed() {
        if (findViewById<PhotoView>(R.id.scaleImageFirst).isScale())
            findViewById<PhotoView>(R.id.scaleImageFirst).hideScaleView()
        else if (findViewById<PhotoView>(R.id.scaleImageSecond).isScale())
            findViewById<PhotoView>(R.id.scaleImageSecond).hideScaleView()
        else if (findViewById<PhotoView>(R.id.scaleImageThird).isScale())
            findViewById<PhotoView>(R.id.scaleImageThird).hideScaleView()
        else if (findViewById<PhotoView>(R.id.scaleImageForth).isScale())
            findViewById<PhotoView>(R.id.scaleImageForth).hideScaleView()
        else if (findViewById<PhotoView>(R.id.scaleImageFifth).isScale())
            findViewById<PhotoView>(R.id.scaleImageFifth).hideScaleView()
        else if (findViewById<PhotoView>(R.id.scaleImageSixth).isScale())
            findViewById<PhotoView>(R.id.scaleImageSixth).hideScaleView()
        else {
            super.onBackPressed()
            closeHorizontally()
        }
    }



    /**
     * Routes a picked image by its key to whichever fragment owns it and passes only the first
     * path, which fits getMaxSelectCount returning 1. An empty list or a key neither fragment
     * claims is ignored, and a null key throws at the !! check.
     */
    override fun updateImage(key: String?, bitmapSrcList: ArrayList<String>) {
        if (bitmapSrcList.size > 0) {
            if (AddCaseFragment.isBelongToCase(key!!)){
                caseFragment.updateImage(key, bitmapSrcList[0])
            }else if (AddAdvertisementFragment.isBelongToAdvertisement(key)){
                advertisementFragment.updateImage(key, bitmapSrcList[0])
            }
        }
    }
    //上传案例
    override fun updateCaseList(caseList: List<MyCaseBean>) {
        var gson = Gson()

        // The uploaded cases are stored as a JSON array string, and then the ad upload runs,
        // keeping cases before ads.
        setHomePageRequest.caselist = gson.toJson(caseList)
        Log.d("TAG", "setHomePageRequest.caselist:"+setHomePageRequest.caselist)
        //开始上传广告数据
        advertisementFragment.uploadAdvertisementImage()

    }
    //上传广告
    override fun updateAdvertisementList(adList: List<String>) {
        var gson = Gson()
        // Keys are 1-based positions in list order, and a mutableMapOf keeps insertion order, so
        // two URLs a and b serialize as {"1":{"pic":"a"},"2":{"pic":"b"}}.
        var adAll = mutableMapOf<String, AdBean>()//广告集合
        for (i in 0 until adList.size){
            var adUrl = adList.get(i)
            Log.i("TAG", "接收到的图片:"+adUrl)
            var adBean = AdBean(adUrl)
            adAll.put((1+i).toString(), adBean)

        }
        setHomePageRequest.adlist = gson.toJson(adAll)
        Log.d("TAG", "最终上传adlist:"+setHomePageRequest.adlist)
        Log.d("TAG", "最终上传caselist:"+setHomePageRequest.caselist)
        Log.d("TAG", "最终上传对象:"+gson.toJson(setHomePageRequest))


        // The last step of the save chain: by now company, address, content, servicelist, caselist
        // and adlist are all set on the shared request.
        addSubScribe(ServiceFactory.get(PersonalHomePagerService::class.java).setHomePage(setHomePageRequest),SetHomePageSubscribe())

    }

    /**
     * Picker settings for every key: no forced square, always compress, crop only for keys that do
     * not belong to the case fragment, and one image per pick.
     */
    override fun isNeedSquare(key: String) = false

    override fun isNeedCompress(key: String) = true

    override fun isNeedCrop(key: String) = !AddCaseFragment.isBelongToCase(key)

    override fun getMaxSelectCount(key: String) = 1

    /**
     * Shows the enlarged image in the overlay for positions 0 to 5; any other position does
     * nothing.
     */
    fun showScaleImage(position: Int, image: ImageView) {
        when (position) {
            0 -> findViewById<PhotoView>(R.id.scaleImageFirst).showScaleImage(image)
            1 -> findViewById<PhotoView>(R.id.scaleImageSecond).showScaleImage(image)
            2 -> findViewById<PhotoView>(R.id.scaleImageThird).showScaleImage(image)
            3 -> findViewById<PhotoView>(R.id.scaleImageForth).showScaleImage(image)
            4 -> findViewById<PhotoView>(R.id.scaleImageFifth).showScaleImage(image)
            5 -> findViewById<PhotoView>(R.id.scaleImageSixth).showScaleImage(image)
        }
    }

    /**
     * Wraps one ad image URL so that Gson serializes it as an object with a single pic field.
     */
    public class AdBean (pic : String) {
        val pic : String
        init {
            this.pic = pic
        }
    }

}
