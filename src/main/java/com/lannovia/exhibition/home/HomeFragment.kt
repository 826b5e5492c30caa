/*
 * Home tab that wires a banner pager with its indicator, a recommended-package list and a four-tab
 * supplier pager, then loads banners and packages from the server. Both loaders refill their
 * backing list in place and notify the views, because the adapters and the indicator were handed
 * these same list objects in onViewCreated. A city chosen in the picker comes back through
 * onActivityResult.
 */
package com.lannovia.exhibition.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.packagex.GetPackageListResponseData
import com.lannovia.exhibition.packagex.GetRecommenPackageRequest
import com.lannovia.exhibition.packagex.PackageService
import com.lannovia.exhibition.search.SearchActivity
import com.lannovia.exhibition.share.ShareListActivity
import com.lannovia.exhibition.supplier.SupplierListFragment
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

/**
 * 首页：轮播图、城市、搜索、分享、发布需求、推荐套餐和服务商列表
 */
class HomeFragment : BaseFragment() {

    /**
     * Marks the city picker's result in onActivityResult, and results for any other code are
     * ignored there.
     */
    private val REQUEST_CODE_CITY = 1

    private val bannerList = ArrayList<NavigationBanner>()
    private val packageList = ArrayList<GetPackageListResponseData>()
    /**
     * Built once per fragment instance, in the same order as the tab titles given to initPager, so
     * index i of the titles and of the fragments is the same supplier type.
     */
    private val supplierFragments by lazy {
        arrayListOf(User.TYPE_FACTORY, User.TYPE_RENT, User.TYPE_COMPANY, User.TYPE_DESIGNER)
                .map { SupplierListFragment.newInstance(it, null) } as ArrayList<SupplierListFragment>
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bannerPager.adapter = BannerAdapter(context, bannerList)
        // The indicator reads the size of bannerList, which stays empty until getBanner succeeds.
        bannerIndicator.setupWithViewPager(bannerPager, bannerList)
        packageRecycler.layoutManager = LinearLayoutManager(context)
        packageRecycler.isNestedScrollingEnabled = false
        packageRecycler.adapter = PackageListAdapter(activity, packageList)
        supplierPager.initPager(childFragmentManager,
                arrayListOf(R.string.factory, R.string.rent, R.string.company, R.string.designer),
                supplierFragments, dip(600))

        cityText.onClick {
            startActivityForResult(Intent(activity, SelectCityActivity::class.java), REQUEST_CODE_CITY)
            openVertically()
        }
        searchText.onClick {
            startActivity(Intent(activity, SearchActivity::class.java))
            openHorizontal()
        }
        shareText.onClick {
            startActivity(Intent(activity, ShareListActivity::class.java))
            openHorizontal()
        }
        publishText.onClick {
            // Publishing requires login, and the dialog receives the current user's identity,
            // which may be null.
            activity.needLogin {
                LimitDialog.showPublicationLimit(activity, UserModel.getCurrentUser()?.identity)
            }
        }

        // Both requests start as soon as the view exists, and their results land in the lists
        // bound above.
        getBanner()
        getRecommendPackage(null)
    }

    private fun getBanner() {
        addSubScribe(ServiceFactory.get(HomeService::class.java).getNavigationBanner(BaseRequest()),
                object : ResponseSubscriber<List<NavigationBanner>>() {
                    override fun requestSuccess(message: String, data: List<NavigationBanner>) {
                        // Clearing and refilling keeps the same list object that the adapter and
                        // indicator hold, so they see the new data without being rebound.
                        bannerList.clear()
                        bannerList.addAll(data)
                        bannerPager.adapter.notifyDataSetChanged()
                        // The indicator is notified separately, because it re-reads the list size
                        // only when told to.
                        bannerIndicator.notifyDataSetChanged()
                        // Auto-scroll starts only once banner data has arrived, and it starts
                        // again on every successful load.
                        bannerPager.startAutoScroll()
                    }

                    override fun requestComplete() {
                    }
                })
    }

    private fun getRecommendPackage(city: String?) {
        val request = GetRecommenPackageRequest()
        request.address = city
        addSubScribe(ServiceFactory.get(PackageService::class.java).getRecommendPackage(request),
                object : ResponseSubscriber<MutableList<GetPackageListResponseData>>() {
                    override fun requestSuccess(message: String, data: MutableList<GetPackageListResponseData>) {
                        packageList.clear()
                        packageList.addAll(data)
                        packageRecycler.adapter.notifyDataSetChanged()
                    }

                    override fun requestComplete() {
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val city = SelectCityActivity.getSelectCityData(data)
        // All three checks must pass, so a cancelled picker or a result without city data leaves
        // the label and lists unchanged.
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK && city != null) {
            cityText.text = city.cname
            // The supplier fragments get the city id, while the package request gets the city
            // name.
            supplierFragments.forEach { it.selectCityID = city.cid }
            getRecommendPackage(city.cname)
        }
    }

    override fun onDestroyView() {
        // Auto-scroll is stopped before super.onDestroyView releases the view.
        bannerPager.stopAutoScroll()
        super.onDestroyView()
    }
}
