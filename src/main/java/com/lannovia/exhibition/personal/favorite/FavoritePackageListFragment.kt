/*
 * Shows the user's followed packages as a vertical, swipeable list and lets each row open the
 * package, unfollow it, or start a contact dialog. getData fills one shared request with paging
 * values and posts it through FavoriteService, passing the returned rows to onGetDataSuccess.
 * onStart calls refreshData, so the list reloads every time the fragment starts again. The inner
 * adapter reads the inherited dataList, sets margins that depend on the row's position, and wires
 * each row's click handlers.
 */
package com.lannovia.exhibition.personal.favorite

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.needCertificateIdentity
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.packagex.PackageDetailsActivity
import com.lannovia.exhibition.personal.order.ORDER_TYPE_PACKAGE
import org.jetbrains.anko.onClick

class FavoritePackageListFragment :
    SimpleListFragment<FollowData, FavoritePackageListFragment.FavoritePackageListAdapter>() {

    override val emptyDescription = R.string.hint_empty_list

    override fun initAdapter(): FavoritePackageListAdapter {
        return FavoritePackageListAdapter()
    }

    override val isSwipeEnable = true

    /**
     * Built once and reused by every getData call; the type stays fixed to packages, while the
     * paging fields are overwritten on each call.
     */
    private val getFollowRequest: GetFollowRequest by lazy {
        val request = GetFollowRequest()
        request.type = ORDER_TYPE_PACKAGE
        return@lazy request
    }

    /**
     * Paging values are stored as strings on the request, so page 2 with size 20 is sent as "2"
     * and "20".
     */
    override fun getData(pageNumber: Int, pageSize: Int) {
        getFollowRequest.pagesize = pageSize.toString()
        getFollowRequest.num = pageNumber.toString()

        val favoriteService = ServiceFactory.get(FavoriteService::class.java)
        addSubScribe(
            favoriteService.getFollowList(getFollowRequest),
            object : ResponseSubscriber<List<FollowData>>() {
                override fun requestSuccess(message: String, data: List<FollowData>) {
                    onGetDataSuccess(data)
                }

                // Loading is closed here, not in requestSuccess, and onComplete then tells the
                // base list that the request has finished.
                override fun requestComplete() {
                    closeLoading()
                    onComplete()
                }
            })
    }

    /**
     * This override is empty and does not call super, so nothing is set up at this point; loading
     * starts from onStart instead.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {}

    /**
     * onStart runs again after returning from another screen, such as the details page, so the
     * list is reloaded then.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
    }

    override fun initRecyclerManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    inner class FavoritePackageListAdapter : RecyclerView.Adapter<FavoritePackageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FavoritePackageViewHolder {
            val itemView = LayoutInflater
                .from(activity)
                .inflate(R.layout.item_favorite_package_list, parent, false)
            return FavoritePackageViewHolder(itemView)
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: FavoritePackageViewHolder, position: Int) {
            val containerViewParams = holder.containerView
                .layoutParams as ViewGroup.MarginLayoutParams
            val dividerLineParams = holder.dividerLine.layoutParams as ViewGroup.MarginLayoutParams
            // For the last row the container gets a bottom margin equal to the divider height and
            // the divider spans the full width. Other rows get no bottom margin and a divider
            // inset by defaultMargin on both sides.
            if (position == itemCount - 1) {
                val dividerHeight = resources.getDimensionPixelSize(R.dimen.dividerHeight)
                containerViewParams.bottomMargin = dividerHeight
                dividerLineParams.leftMargin = 0
                dividerLineParams.rightMargin = 0
            } else {
                val defaultMargin = resources.getDimensionPixelSize(R.dimen.defaultMargin)
                containerViewParams.bottomMargin = 0
                dividerLineParams.leftMargin = defaultMargin
                dividerLineParams.rightMargin = defaultMargin
            }
            // Rows are recycled, so both branches set all three values and the changed params are
            // assigned back to the views.
            holder.dividerLine.layoutParams = dividerLineParams
            holder.containerView.layoutParams = containerViewParams

            // Each click handler below captures this item, so a tap acts on the row as it was when
            // it was bound.
            val data = dataList[position]

            holder.contentView.onClick {
                val packageDetailsIntent = Intent(context, PackageDetailsActivity::class.java)
                // zuser2id is asserted non-null, so a row without it throws when tapped.
                PackageDetailsActivity.setPackageID(packageDetailsIntent, data.zuser2id!!)
                startActivity(packageDetailsIntent)
                activity.openHorizontally()
            }

            holder.deleteView.onClick {
                showLoading()
                val favoriteService = ServiceFactory.get(FavoriteService::class.java)
                // The id is taken before the request so the success callback can look the row up
                // by id rather than by its position, which may be stale.
                val packageID = data.zuser2id!!
                addSubScribe(
                    favoriteService.unfollow(FollowRequest(packageID, ORDER_TYPE_PACKAGE, null)),
                    object : ResponseSubscriber<Any>() {
                        // This data parameter shadows the row's data; only packageID refers to the
                        // row here.
                        override fun requestSuccess(message: String, data: Any) {
                            MakeToast.create(R.string.delete_success)
                            // The list may have changed, for example by a refresh, before the
                            // response arrives, so the row is found again by its package; nothing
                            // is removed when it is no longer listed.
                            val index = dataList.indexOfFirst { it.zuser2id == packageID }
                            if (index >= 0) {
                                dataList.removeAt(index)
                                notifyDataSetChanged()
                            }
                        }

                        override fun requestComplete() {
                            closeLoading()
                        }
                    }
                )
            }

            holder.communicateText.onClick {
                // The dialog is shown only from inside the needCertificateIdentity block. The host
                // activity must be a MyFavoriteActivity, and kefuid, pname and kefuphone must be
                // non-null.
                activity.needCertificateIdentity {
                    (activity as MyFavoriteActivity).showCommunicatedDialog(
                        data.kefuid!!,
                        data.pname!!,
                        data.kefuphone!!
                    )
                }
            }

            holder.priceText.text = data.pprice

            holder.nameText.text = data.pname
            holder.orientationText.text = data.pathname
            holder.spaceText.text = data.spacename
            holder.pictureImage.loadBitmap(data.zheaderpic)
        }
    }
}
