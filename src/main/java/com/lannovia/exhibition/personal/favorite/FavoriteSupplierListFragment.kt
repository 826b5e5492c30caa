/*
 * Lists, page by page, the followed suppliers of one type, and each row can open supplier details,
 * unfollow, or start a conversation. The type comes from the arguments written by newInstance and
 * is placed once in a lazily built GetFollowRequest, which getData reuses for every page by
 * changing only its page number and size. SimpleListFragment drives paging through getData and
 * takes results through onGetDataSuccess and onComplete. The inner adapter reads and edits the
 * fragment's dataList directly.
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
import com.lannovia.exhibition.supplier.SupplierDetailsActivity

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

class FavoriteSupplierListFragment :
    SimpleListFragment<FollowData, FavoriteSupplierListFragment.FavoriteSupplierAdapter>() {

    override val isSwipeEnable = true

    override val emptyDescription = R.string.hint_empty_list

    /**
     * Lazy, so arguments are read on first use, after newInstance has set them; the type then
     * stays fixed for this fragment.
     */
    private val getFollowRequest: GetFollowRequest by lazy {
        GetFollowRequest().apply {
            type = this@FavoriteSupplierListFragment.getType()
        }
    }

    companion object {
        private var TYPE_KEY = "type"

        @JvmStatic
        fun newInstance(type: String) = FavoriteSupplierListFragment().apply {
            arguments = bundleOf(TYPE_KEY to type)
        }
    }

    /**
     * Needs the arguments set by newInstance, since arguments is used here without a null check.
     */
    internal fun getType(): String = arguments.getString(TYPE_KEY)

    /**
     * Page values are sent as strings; page 2 with size 10 sets num to "2" and pagesize to "10".
     */
    override fun getData(pageNumber: Int, pageSize: Int) {
        getFollowRequest.pagesize = "$pageSize"
        getFollowRequest.num = "$pageNumber"
        addSubScribe(
            ServiceFactory.get(FavoriteService::class.java).getFollowList(getFollowRequest),
            object : ResponseSubscriber<List<FollowData>>() {
                override fun requestSuccess(message: String, data: List<FollowData>) {
                    onGetDataSuccess(data)
                }

                // Clears the loading indicator and tells the base list that this page request is
                // done.
                override fun requestComplete() {
                    closeLoading()
                    onComplete()
                }
            })
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    }

    /**
     * Reloads the list each time the fragment starts, so an unfollow made while details were open
     * is reflected on return.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
    }

    override fun initAdapter() = FavoriteSupplierAdapter()

    override fun initRecyclerManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    inner class FavoriteSupplierAdapter :
        RecyclerView.Adapter<FavoriteSupplierViewHolder>() {

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: FavoriteSupplierViewHolder, position: Int) {
            val containerParams = holder.containerView.layoutParams as ViewGroup.MarginLayoutParams
            val dividerParams = holder.dividerLine.layoutParams as ViewGroup.MarginLayoutParams
            var dividerMargin = 0
            // Holders are reused, so both margins are set on every bind: the last row gets a
            // bottom margin of dividerHeight and a full-width divider, while every other row has
            // no bottom margin and a divider inset by defaultMargin on each side.
            if (position == itemCount - 1) {
                containerParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.dividerHeight)
            } else {
                dividerMargin = resources.getDimensionPixelSize(R.dimen.defaultMargin)
                containerParams.bottomMargin = 0
            }
            dividerParams.leftMargin = dividerMargin
            dividerParams.rightMargin = dividerMargin
            holder.dividerLine.layoutParams = dividerParams
            holder.containerView.layoutParams = containerParams

            val data = dataList[position]
            holder.contentView.onClick {
                val supplierDetailsIntent =
                    Intent(context, SupplierDetailsActivity::class.java).apply {
                        // Opening details requires zuser2id and ztypetwo; a row missing either
                        // throws on click.
                        SupplierDetailsActivity.init(
                            this,
                            data.zuser2id!!,
                            this@FavoriteSupplierListFragment.getType(),
                            data.ztypetwo!!
                        )
                    }
                startActivity(supplierDetailsIntent)
                activity.openHorizontally()
            }
            // The list may change, for example by a refresh, before the response arrives, so the
            // row is found again by its supplier; nothing is removed when it is no longer listed.
            holder.deleteView.onClick {
                // 删除
                showLoading()
                // The id is taken now so the response can find the row by supplier, not by its
                // position at bind time.
                val supplierID = data.zuser2id!!
                addSubScribe(ServiceFactory.get(FavoriteService::class.java)
                    .unfollow(FollowRequest(supplierID, getType(), data.ztypetwo)),
                    object : ResponseSubscriber<Any>() {
                        override fun requestSuccess(message: String, data: Any) {
                            MakeToast.create(R.string.delete_success)
                            val index = dataList.indexOfFirst { it.zuser2id == supplierID }
                            if (index >= 0) {
                                dataList.removeAt(index)
                                notifyDataSetChanged()
                            }
                        }

                        override fun requestComplete() {
                            closeLoading()
                        }
                    })
            }

            holder.supplierPicture.loadBitmap(data.zheaderpic)
            holder.supplierNameText.text = data.zcompany
            holder.supplierAddressText.text = data.zaddress
            holder.nameText.text = data.zcompany
            holder.communicateText.onClick {
                // The host activity must be a MyFavoriteActivity, and the row must have a user id,
                // name and phone.
                activity.needCertificateIdentity {
                    (activity as MyFavoriteActivity).showCommunicatedDialog(
                        data.zuser2id!!,
                        data.zusername!!,
                        data.userphone!!
                    )
                }
            }
        }

        // Inflated with the parent for its layout params but not attached; the RecyclerView
        // attaches the row itself.
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int)=
       FavoriteSupplierViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.item_favorite_supplier_list, parent, false)
        )

    }
}
