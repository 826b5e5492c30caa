/*
 * Shows a paged list of suppliers or, when the type argument equals User.TYPE_DESIGNER, of
 * designers, in a swipe-to-refresh list. Once the view exists it fetches service labels for the
 * type, takes the first label as the current category, applies a city from the arguments if one
 * was given, and then loads page 1. Pages of 10 arrive through GetSupplierListSubscribe into one
 * supplierList that both adapters read; only the adapter matching the type is attached and
 * notified. Loading more runs only while the previous page was full, and a failed later page rolls
 * the page number back.
 */
package com.lannovia.exhibition.supplier

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.needCertificateIdentity
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.common.adapter.CategoryAdapter
import com.lannovia.exhibition.component.LabelLinear
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.home.GetServiceLabelRequest
import com.lannovia.exhibition.personal.home.PersonalHomePagerService
import com.lannovia.exhibition.personal.home.ServiceLabel
import com.lannovia.exhibition.supplier.designer.DesignerDetailsActivity

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

/**
 * 供应商、设计师列表
 */
class SupplierListFragment2 : BaseFragment() {

    /**
     * Filled from the first service label or by the category listener; while it is empty, getData
     * fetches labels instead of the list. Item clicks pass it on with !!, so it must be set before
     * any item is clicked.
     */
    internal var currentCategory: String? = null

    /**
     * Read by getData as the name filter; assigning it does not reload, so callers follow it with
     * refreshData.
     */
    var searchText: String? = null

    /**
     * Every assignment, even of the same value, restarts at page 1 and sends a new request; when a
     * category is set this reaches the view, so the view must already exist.
     */
    var selectCityID: String? = null
        set(value) {
            field = value
            refreshData()
        }
    /**
     * Needs arguments holding TYPE_KEY, as newInstance sets; it chooses the adapter and is sent as
     * the type in both requests.
     */
    internal val type: String? by lazy { arguments!!.getString(TYPE_KEY) }
    /**
     * The setter only stores a changed value and has no other effect in this class.
     */
    var expand: Boolean = true
        set(value) {
            if (field != value) {
                field = value
            }
        }

    /**
     * 1-based page sent as num; refreshData resets it, onLoadMore raises it and a failed later
     * page lowers it again.
     */
    private var pageNumber = 1

    private val PAGE_SIZE = 10
    /**
     * Starts at PAGE_SIZE so the first load-more check passes; any value below 10 means the last
     * page was reached.
     */
    private var lastPageSize = PAGE_SIZE

    private val categoryList by lazy { ArrayList<StringPair>() }
    private val categoryAdapter by lazy { CategoryAdapter(context!!, categoryList) }
    /**
     * Shared backing list for both adapters: page 1 replaces its contents, later pages append to
     * it.
     */
    private val supplierList by lazy { ArrayList<SupplierListData>() }
    private val supplierAdapter by lazy { SupplierListAdapter() }
    private val designerAdapter by lazy { DesignerListAdapter() }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_supplier_list, container, false)
    }

    /**
     * The two recyclers must be set up before getCategoryList, because its success path ends in
     * getData, which uses the swipe list and the adapters.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        initCategory()
        initRecycler()
        getCategoryList()
    }

    /**
     * 分类选择
     */
    private fun initCategory() {
        val categoryRecycler = view!!.findViewById<RecyclerView>(R.id.categoryRecycler)
        categoryRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Picking a category calls clearSubscription, shows the spinner and reloads through
        // getData without changing pageNumber.
        categoryAdapter.onItemSelectedListener = {
            currentCategory = it
            clearSubscription()
            view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setRefreshing(true)
            getData()
        }
        categoryRecycler.adapter = categoryAdapter
        // The category strip gets its adapter and listener but is kept hidden.
        categoryRecycler.visibility = View.GONE
    }

    /**
     * 列表相关配置
     */
    private fun initRecycler() {
        val swipeRecycler = view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
        swipeRecycler.getSwipeRefreshLayout().setColorSchemeResources(R.color.colorPrimary)

        swipeRecycler.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))

        if (type == User.TYPE_DESIGNER) {
            swipeRecycler.setAdapter(designerAdapter)
        } else {
            swipeRecycler.setAdapter(supplierAdapter)
        }

        swipeRecycler.setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore() {
                // Only a full last page means more may exist: after 10 items page 2 is requested,
                // after 7 nothing is requested.
                if (lastPageSize == PAGE_SIZE) {
                    pageNumber++
                    getData()
                }
            }

        })

        // Builds the view the swipe list is given for an empty list, with the empty-list hint as
        // its text.
        val emptyListView = LayoutInflater.from(context).inflate(R.layout.view_empty_list, null, false)
        val emptyDescriptionText = emptyListView.find<RegularText>(R.id.emptyDescriptionText)
        emptyDescriptionText.setText(R.string.hint_empty_list)
        swipeRecycler.setEmptyView(emptyListView)
    }

    /**
     * 获取分类列表
     */
    private fun getCategoryList() {
        // The loading shown here is closed in GetSupplierTypeSubscribe.requestComplete.
        showLoading()
        val service = ServiceFactory.get(PersonalHomePagerService::class.java)
        addSubScribe(service.getServiceLabel(GetServiceLabelRequest(type!!)), GetSupplierTypeSubscribe())
    }

    /**
     * Used by pull-to-refresh and the selectCityID setter; it starts over at page 1.
     */
    fun refreshData() {
        pageNumber = 1
        getData()
    }

    /**
     * 请求列表数据，没有分类时先获取分类
     */
    private fun getData() {
        // The list is never requested without a category, so labels are fetched first; their
        // success handler picks the first label and calls back into getData, directly or through
        // selectCityID. If no labels come back, nothing more is requested.
        if (TextUtils.isEmpty(currentCategory)) {
            val service = ServiceFactory.get(PersonalHomePagerService::class.java)
            addSubScribe(service.getServiceLabel(GetServiceLabelRequest(type!!)), GetSupplierTypeSubscribe())
        } else {
            val request = GetSupplierListRequest()
            request.num = pageNumber.toString()
            request.pagesize = PAGE_SIZE.toString()
            request.usertype = type
            request.name = searchText
            request.city = selectCityID

            // The spinner shown here is hidden in GetSupplierListSubscribe.requestComplete,
            // whether the request succeeds or fails.
            view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setRefreshing(true)
            addSubScribe(ServiceFactory.get(SupplierService::class.java).getSupplierList(request), GetSupplierListSubscribe())
        }
    }

    /**
     * Rebuilds the category list from the labels as id/name pairs and, when there is at least one,
     * selects the first and starts the list load.
     */
    inner class GetSupplierTypeSubscribe : ResponseSubscriber<List<ServiceLabel>>() {
        override fun requestSuccess(message: String, data: List<ServiceLabel>) {
            categoryList.clear()
            categoryList.addAll(data.map { StringPair(it.bid, it.zname) })
            categoryAdapter.notifyDataSetChanged()
            if (categoryList.size > 0) {
                currentCategory = categoryList[0].first
                // A city from the arguments is used only while none is set; assigning it triggers
                // refreshData, so getData is called directly only in the other branches, which
                // avoids loading twice.
                if (selectCityID == null) {
                    val id = arguments!!.getString(CITY_KEY)
                    if (id != null) {
                        selectCityID = id
                    } else {
                        getData()
                    }
                } else {
                    getData()
                }
            }
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    inner class GetSupplierListSubscribe : ResponseSubscriber<List<SupplierListData>>() {
        override fun requestSuccess(message: String, data: List<SupplierListData>) {
            // Kept for onLoadMore and the end check below, so it reflects this page alone, not the
            // list total.
            lastPageSize = data.size

            if (pageNumber == 1) {
                supplierList.clear()
            }

            // The insert range starts at the old size: with 10 items held and a page of 4, rows 10
            // to 13 are inserted.
            val startPosition = supplierList.size
            supplierList.addAll(data)

            if (pageNumber == 1) {
                if (type == User.TYPE_DESIGNER) {
                    designerAdapter.notifyDataSetChanged()
                } else {
                    supplierAdapter.notifyDataSetChanged()
                }
            } else {
                if (type == User.TYPE_DESIGNER) {
                    designerAdapter.notifyItemRangeInserted(startPosition, data.size)
                } else {
                    supplierAdapter.notifyItemRangeInserted(startPosition, data.size)
                }
            }

            // Fewer than 10 items, an empty first page included, marks the end of the list.
            if (lastPageSize < PAGE_SIZE) {
                view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
                        .onNoMore(getString(R.string.hint_no_more_data))
            }
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // A failed load-more is undone, so the next one asks for the same page again.
            if (pageNumber > 1) pageNumber--
        }

        override fun requestComplete() {
            // Stops both the refresh and the load-more indicators.
            val swipeRecycler = view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler)
            swipeRecycler.setRefreshing(false)
            swipeRecycler.stopLoadingMore()
        }
    }

    /**
     * 供应商列表适配器
     */
    inner class SupplierListAdapter : RecyclerView.Adapter<SupplierListViewHolder>() {
        override fun onBindViewHolder(holder: SupplierListViewHolder, position: Int) {
            // Holders are recycled, so both branches set the bottom margin and the divider inset;
            // otherwise a former last row would keep its extra bottom margin.
            val containerParams = holder.containerView.layoutParams as ViewGroup.MarginLayoutParams
            val dividerParams = holder.dividerLine.layoutParams as ViewGroup.MarginLayoutParams

            // 为最后一条item底部添加margin
            val horizontalMargin: Int
            // The last row gets a bottom gap of dividerHeight and a full-width divider; every
            // other row gets a divider inset by defaultMargin on both sides.
            if (position == itemCount - 1) {
                horizontalMargin = 0
                containerParams.bottomMargin = activity!!.resources.getDimensionPixelSize(R.dimen.dividerHeight)
            } else {
                horizontalMargin = activity!!.resources.getDimensionPixelSize(R.dimen.defaultMargin)
                containerParams.bottomMargin = 0
            }

            // 设置分割线左右间距
            dividerParams.leftMargin = horizontalMargin
            dividerParams.rightMargin = horizontalMargin

            holder.dividerLine.layoutParams = dividerParams
            holder.containerView.layoutParams = containerParams

            val data = supplierList[position]
            holder.containerView.onClick {
                val supplierDetailsIntent = Intent(activity, SupplierDetailsActivity::class.java)
                // Id, type and category are all asserted non-null with !! before the details
                // screen opens.
                SupplierDetailsActivity.init(supplierDetailsIntent, data.id!!, type!!, currentCategory!!)
                activity!!.startActivity(supplierDetailsIntent)
                activity!!.openHorizontally()
            }

            loadBitmap(holder.supplierPicture, data.zheaderpic)
            holder.supplierNameText.setText(data.zcompany)
            holder.supplierAddressText.setText(data.zaddress)
            // Shows the certified text only when rengzheng equals Constants.VALUE_TRUE; any other
            // value, null included, shows not certified.
            holder.certificationStatus.setText(if (data.rengzheng == Constants.VALUE_TRUE)
                R.string.content_description_company_certification else R.string.content_description_company_not_certification)

            holder.communicateRelative.onClick {
                // The host activity must implement SupplierListFragment.CommunicatedView, or this
                // cast throws; company name and phone must be non-null.
                activity!!.needCertificateIdentity {
                    (activity as SupplierListFragment.CommunicatedView).showCommunicatedDialog(data.id!!, data.zcompany!!, data.userphone!!)
                }
            }
        }

        override fun getItemCount(): Int {
            return supplierList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SupplierListViewHolder {
            val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_supplier_factory_list, parent, false)
            return SupplierListViewHolder(itemView)
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding reuses the references.
     */
    class SupplierListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerView = itemView.find<RelativeLayout>(R.id.containerRelative)
        val supplierPicture = itemView.find<ImageView>(R.id.factoryPicture)
        val supplierNameText = itemView.find<TextView>(R.id.factoryNameText)
        val supplierAddressText = itemView.find<RegularText>(R.id.factoryLocationValueText)
        val communicateText = itemView.find<RegularText>(R.id.communicateText)
        val dividerLine = itemView.find<View>(R.id.dividerLine)
        val certificationRelative = itemView.find<RelativeLayout>(R.id.certificationRelative)
        val certificationStatus = itemView.find<RegularText>(R.id.certificationStatus)
        val communicateRelative = itemView.find<RelativeLayout>(R.id.communicateRelative)
    }

    /**
     * 设计师列表适配器
     */
    inner class DesignerListAdapter : RecyclerView.Adapter<DesignerViewHolder>() {
        override fun onBindViewHolder(holder: DesignerViewHolder, position: Int) {
            // Every designer row gets the same fixed list of labels.
            holder.labelLinear.setLabels(arrayListOf("3D", "平面", "工作4年", "评分5.0"))

            val data = supplierList[position]
            holder.containerView.onClick {
                val designerDetailsIntent = Intent(activity, DesignerDetailsActivity::class.java)
                DesignerDetailsActivity.init(designerDetailsIntent, data.id!!, currentCategory!!)
                // A missing introduction is passed on as an empty string, so the details screen
                // always gets a value.
                DesignerDetailsActivity.initDesc(designerDetailsIntent, data.introduction ?: "")
                activity!!.startActivity(designerDetailsIntent)
                activity!!.openHorizontally()
            }

            loadBitmap(holder.designerPicture, data.zheaderpic)
            holder.designerNameText.setText(data.zusername)
            holder.companyNameText.setText(data.zcompany)
            // The introduction field shows zcontent, while the details screen gets the separate
            // introduction value.
            holder.introductionText.setText(data.zcontent)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DesignerViewHolder {
            val itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_supplier_designer_list, parent, false)
            return DesignerViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return supplierList.size
        }
    }

    class DesignerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerView = itemView.find<RelativeLayout>(R.id.containerRelative)
        val designerPicture = itemView.find<ImageView>(R.id.designerPicture)
        val designerNameText = itemView.find<RegularText>(R.id.designerNameText)
        val labelLinear = itemView.find<LabelLinear>(R.id.labelLinear)
        val companyNameText = itemView.find<RegularText>(R.id.companyNameText)
        val introductionText = itemView.find<RegularText>(R.id.introductionText)
    }

    companion object {

        private const val TYPE_KEY = "type"
        private const val CITY_KEY = "city"

        /**
         * The city goes into the arguments only when it is non-null, so the label handler reads
         * null and loads without a city.
         */
        @JvmStatic
        fun newInstance(type: String, city: String?) =
                SupplierListFragment2().apply {
                    val bundle = bundleOf(TYPE_KEY to type)
                    if (city != null) {
                        bundle.putString(CITY_KEY, city)
                    }
                    arguments = bundle
                }
    }
}
