/*
 * Shows a paged list of service providers, either designers or suppliers depending on the type
 * argument, under a horizontal strip of categories. When the view is created, the category labels
 * are requested first; their success handler picks the first category and starts loading the list.
 * Page data goes into one shared supplierList that backs both adapters, but only the adapter
 * matching the type is attached. pageNumber and lastPageSize decide whether a response replaces
 * the list or is appended to it, and whether load-more may ask for another page.
 */
package com.lannovia.exhibition.supplier

import android.os.Bundle
import android.content.Intent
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
import org.jetbrains.anko.sdk15.listeners.onClick

/**
 * 服务商（供应商、设计师）列表数据
 */
class SupplierListFragment : BaseFragment() {

    /**
     * Read once from the arguments set by newInstance. It picks the attached adapter and the
     * request usertype, and is force-unwrapped when requesting labels, so it must be present.
     */
    private val type by lazy {
        arguments.getString(TYPE_KEY)
    }

    /**
     * The same list instance is handed to CategoryAdapter, so clearing and refilling it and then
     * notifying the adapter updates the strip.
     */
    private val categoryList = ArrayList<StringPair>()
    private val categoryAdapter by lazy {
        CategoryAdapter(context, categoryList)
    }
    /**
     * Holds the first value (bid) of the chosen StringPair. While it is null or empty, getData
     * fetches the category labels instead of the supplier list.
     */
    private var currentCategory: String? = null

    /**
     * Backs both adapters; each of them reads only this list.
     */
    private val supplierList = ArrayList<SupplierListData>()
    private val supplierAdapter = SupplierListAdapter()
    private val designerAdapter = DesignerListAdapter()

    private var pageNumber = 1
    private val PAGE_SIZE = 10
    /**
     * Starts at PAGE_SIZE so the first load-more is allowed. A short page stops paging: with pages
     * of 10, 10 and 4 rows, lastPageSize becomes 4 and onLoadMore does nothing after that.
     */
    private var lastPageSize = PAGE_SIZE

    /**
     * Only read when the next request is built; assigning it does not reload, so callers follow it
     * with refreshData.
     */
    var searchText: String? = null
    /**
     * Each assignment reloads from page 1, even when the value is the same.
     */
    var selectCityID: String? = null
        set(value) {
            field = value
            refreshData()
        }

    /**
     * The view is touched only when the value actually changes, and the fragment's view must
     * already exist.
     */
    var expand: Boolean = true
        set(isExpanded) {
            if (field != isExpanded) {
                field = isExpanded
                view.findViewById<RecyclerView>(R.id.categoryRecycler).visibility = if (isExpanded) View.VISIBLE else View.GONE
            }
        }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_supplier_list, container, false)
    }

    /**
     * The category strip and the list must be set up before the labels are requested, because both
     * response handlers use their adapters and the SwipeRecyclerView.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        initCategory()
        initRecycler()
        getCategoryList()
    }

    /**
     * Gives the category strip a horizontal layout.
     */
    private fun initCategory() {
        (view.findViewById<RecyclerView>(R.id.categoryRecycler)).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A category choice starts a new query for that category from page 1. Pending requests
        // are cleared first, and the list is then fetched with the refresh indicator shown.
        categoryAdapter.onItemSelectedListener = {
            currentCategory = it
            pageNumber = 1
            clearSubscription()
            view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setRefreshing(true)
            getData()
        }
        view.findViewById<RecyclerView>(R.id.categoryRecycler).adapter = categoryAdapter
    }

    /**
     * Attaches one of the two adapters to the list, wires pull-to-refresh and load-more, and sets
     * the view shown when the list is empty.
     */
    private fun initRecycler() {
        view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        if (type == User.TYPE_DESIGNER) {
            view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).adapter = designerAdapter
        } else {
            view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).adapter = supplierAdapter
        }
        view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
            // Pull-to-refresh reloads page 1 with the current category, search text and city.
            override fun onRefresh() {
                refreshData()
            }

            // Page numbers advance only when the previous page came back full. A failed page is
            // stepped back in requestFail.
            override fun onLoadMore() {
                if (lastPageSize == PAGE_SIZE) {
                    ++pageNumber
                    getData()
                }
            }

        })
        val emptyListView = LayoutInflater.from(context).inflate(R.layout.view_empty_list, null, false)
        emptyListView.find<RegularText>(R.id.emptyDescriptionText).setText(R.string.hint_empty_list)
        view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setEmptyView(emptyListView)
    }

    /**
     * The loading indicator shown here is closed in GetSupplierTypeSubscribe.requestComplete, on
     * success or failure.
     */
    private fun getCategoryList() {
        showLoading()
        val service = ServiceFactory.get(PersonalHomePagerService::class.java)
        addSubScribe(service.getServiceLabel(GetServiceLabelRequest(type!!)), GetSupplierTypeSubscribe())
    }

    /**
     * Resetting to page 1 makes the next successful response replace the list instead of appending
     * to it.
     */
    fun refreshData() {
        pageNumber = 1
        getData()
    }

    /**
     * With no category yet, this asks for the labels again. Their success handler sets a category
     * and then reaches this method once more, this time taking the list branch.
     */
    private fun getData() {
        if (TextUtils.isEmpty(currentCategory)) {
            val service = ServiceFactory.get(PersonalHomePagerService::class.java)
            addSubScribe(service.getServiceLabel(GetServiceLabelRequest(type!!)), GetSupplierTypeSubscribe())
        } else {
            // All paging values are sent as strings: pageNumber 2 with PAGE_SIZE 10 gives num "2"
            // and pagesize "10".
            val request = GetSupplierListRequest()
            request.num = pageNumber.toString()
            request.pagesize = PAGE_SIZE.toString()
            request.usertype = type
            request.typethree = currentCategory
            request.name = searchText
            request.city = selectCityID
            view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setRefreshing(true)
            addSubScribe(ServiceFactory.get(SupplierService::class.java).getSupplierList(request), GetSupplierListSubscribe())
        }
    }

    /**
     * Maps each ServiceLabel to a StringPair of (bid, zname) and selects the first one. If the
     * server returns no labels, the strip empties and no list request is made.
     */
    inner class GetSupplierTypeSubscribe : ResponseSubscriber<List<ServiceLabel>>() {
        override fun requestSuccess(message: String, data: List<ServiceLabel>) {
            categoryList.clear()
            val list = ArrayList<StringPair>()
            data.forEach {
                list.add(StringPair(it.bid, it.zname))
            }
            categoryList.addAll(list)
            categoryAdapter.notifyDataSetChanged()
            if (categoryList.size > 0) {
                currentCategory = categoryList[0].first
                // When no city is chosen yet but one came in the arguments, assigning selectCityID
                // runs refreshData through its setter. For that reason getData is called directly
                // only in the other two branches, so only one list request is sent.
                if (selectCityID == null) {
                    val city = arguments.getString(CITY_KEY)
                    if (city != null) {
                        selectCityID = city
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

    /**
     * A page-1 response replaces the list and redraws everything. Later pages are appended and
     * only the inserted range is announced. Example: with 10 rows shown, a page 2 of 4 rows gives
     * startPosition 10 and inserts rows 10 to 13; since 4 is less than 10, the list is then marked
     * as having no more data.
     */
    inner class GetSupplierListSubscribe : ResponseSubscriber<List<SupplierListData>>() {
        override fun requestSuccess(message: String, data: List<SupplierListData>) {
            lastPageSize = data.size
            if (pageNumber == 1) {
                supplierList.clear()
            }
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
            if (lastPageSize < PAGE_SIZE) {
                view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).onNoMore(getString(R.string.hint_no_more_data))
            }
        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // A failed load-more is undone, so the next one asks for the same page again.
            if (pageNumber > 1) --pageNumber
        }

        /**
         * Runs on success and on failure, so both the refresh and the load-more indicators always
         * stop.
         */
        override fun requestComplete() {
            view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setRefreshing(false)
            view.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).stopLoadingMore()
        }
    }

    /**
     * Binds supplier rows from supplierList. Holders are recycled, so both branches set every
     * margin they touch: the last row gets a bottom margin and a full-width divider, other rows
     * get a divider inset by defaultMargin on each side.
     */
    inner class SupplierListAdapter : RecyclerView.Adapter<SupplierListViewHolder>() {
        override fun onBindViewHolder(holder: SupplierListViewHolder, position: Int) {
            val containerParams = holder.containerView.layoutParams as ViewGroup.MarginLayoutParams
            val dividerParams = holder.dividerLine.layoutParams as ViewGroup.MarginLayoutParams
            if (position == itemCount - 1) {
                containerParams.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.dividerHeight)
                dividerParams.leftMargin = 0
                dividerParams.rightMargin = 0
            } else {
                containerParams.bottomMargin = 0
                val defaultMargin = activity.resources.getDimensionPixelSize(R.dimen.defaultMargin)
                dividerParams.leftMargin = defaultMargin
                dividerParams.rightMargin = defaultMargin
            }
            holder.dividerLine.layoutParams = dividerParams
            holder.containerView.layoutParams = containerParams

            val data = supplierList[position]
            // The click handler keeps this row's data. It force-unwraps id, type and
            // currentCategory when opening the details screen.
            holder.containerView.onClick {
                val intent = Intent(activity, SupplierDetailsActivity::class.java)
                SupplierDetailsActivity.init(intent, data.id!!, type!!, currentCategory!!)
                activity.startActivity(intent)// 详情
                activity.openHorizontally()
            }

            loadBitmap(holder.supplierPicture, data.zheaderpic)
            holder.supplierNameText.text = data.zcompany
            holder.supplierAddressText.text = data.zaddress
            // Only a rengzheng equal to Constants.VALUE_TRUE shows the certified text; any other
            // value, null included, shows the not-certified one.
            holder.certificationStatus.text = if (Constants.VALUE_TRUE == data.rengzheng) getString(R.string.content_description_company_certification) else getString(R.string.content_description_company_not_certification)
            // The dialog opens only through needCertificateIdentity. The hosting activity must
            // implement CommunicatedView or the cast throws, and a missing phone is passed as an
            // empty string.
            holder.communicateRelative.onClick {
                needCertificateIdentity(activity) {
                    (activity as CommunicatedView).showCommunicatedDialog(data.id!!, data.zcompany!!, if (TextUtils.isEmpty(data.userphone)) "" else data.userphone!!)
                }
            }
        }

        override fun getItemCount(): Int {
            return supplierList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SupplierListViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_supplier_factory_list, parent, false)
            return SupplierListViewHolder(itemView)
        }

    }

    /**
     * Looks up each row's views once, when the row is inflated; the ids reuse the factory item
     * layout.
     */
    class SupplierListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerView = itemView.find<RelativeLayout>(R.id.containerView)
        val supplierPicture = itemView.find<ImageView>(R.id.factoryPicture)// 图像   供应商、代理商
        val supplierNameText = itemView.find<TextView>(R.id.factoryNameText)// 名称 供应商、代理商
        val supplierAddressText = itemView.find<RegularText>(R.id.factoryLocationValueText)// 地区 供应商、代理商
        val communicateText = itemView.find<RegularText>(R.id.communicateText)
        val dividerLine = itemView.find<View>(R.id.dividerLine)

        val certificationRelative = itemView.find<RelativeLayout>(R.id.certificationRelative)
        val certificationStatus = itemView.find<RegularText>(R.id.certificationStatus)
        val communicateRelative = itemView.find<RelativeLayout>(R.id.communicateRelative)
    }

    /**
     * Binds designer rows from the same supplierList. Every row gets the same four literal labels,
     * whatever its data.
     */
    inner class DesignerListAdapter : RecyclerView.Adapter<DesignerViewHolder>() {
        override fun onBindViewHolder(holder: DesignerViewHolder, position: Int) {
            holder.labelLinear.setLabels(arrayListOf("3D", "平面", "工作4年", "评分5.0"))
            val data = supplierList[position]
            // Force-unwraps id, currentCategory and introduction, so each must be set when the row
            // is clicked.
            holder.containerView.onClick {
                val intent = Intent(activity, DesignerDetailsActivity::class.java)
                DesignerDetailsActivity.init(intent, data.id!!, currentCategory!!)
                DesignerDetailsActivity.initDesc(intent, data.introduction!!)
                activity.startActivity(intent)// 详情
                activity.openHorizontally()
            }
            loadBitmap(holder.designerPicture, data.zheaderpic)
            holder.designerNameText.text = data.zusername
            holder.companyNameText.text = data.zcompany
            holder.introductionText.text = data.zcontent
            holder.tv_res.text=data.introduction
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DesignerViewHolder {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_supplier_designer_list, parent, false)
            return DesignerViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return supplierList.size
        }
    }

    /**
     * Holds the views of one designer row, looked up once from item_supplier_designer_list.
     */
    class DesignerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerView = itemView.find<RelativeLayout>(R.id.containerView)
        val designerPicture = itemView.find<ImageView>(R.id.designerPicture)// 图像 设计师
        val designerNameText = itemView.find<RegularText>(R.id.designerNameText)// 名称 设计师

        val labelLinear = itemView.find<LabelLinear>(R.id.designerLabel)// 标签 设计师
        val companyNameText = itemView.find<RegularText>(R.id.companyNameText)// 公司 设计师
        val introductionText = itemView.find<RegularText>(R.id.introductionText)// 简介 设计师
        val tv_res=itemView.find<RegularText>(R.id.tv_res)//擅长
    }

    /**
     * The hosting activity implements this to show the contact dialog for a supplier's id, company
     * name and phone.
     */
    interface CommunicatedView {
        fun showCommunicatedDialog(id: String, userName: String, userPhone: String)
    }

    companion object {
        private const val TYPE_KEY = "type"
        private const val CITY_KEY = "city"
        @JvmStatic
        fun newInstance(type: String, city: String?): SupplierListFragment {
            val fragment = SupplierListFragment()
            val arguments = bundleOf(Pair(TYPE_KEY, type))
            if (city != null) {
                arguments.putString(CITY_KEY, city)
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
