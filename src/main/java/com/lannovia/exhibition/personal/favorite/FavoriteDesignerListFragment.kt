/*
 * Shows the designers the user follows as a vertical list built on SimpleListFragment, with swipe
 * turned off. getData fetches each page through FavoriteService.getFollowList using one reused
 * request, hands the results to onGetDataSuccess and then closes loading. Tapping a row opens
 * DesignerDetailsActivity, and the delete view unfollows the designer and removes that row from
 * dataList when the call succeeds.
 */
package com.lannovia.exhibition.personal.favorite

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.SimpleListFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.supplier.designer.DesignerDetailsActivity
import org.jetbrains.anko.onClick

class FavoriteDesignerListFragment : SimpleListFragment<FollowData, FavoriteDesignerListFragment.FavoriteDesignerAdapter>() {

    /**
     * The request is built once, on first use, with the designer follow type; later pages reuse it
     * and only overwrite the paging fields.
     */
    private val getFollowRequest: GetFollowRequest by lazy {
        val request = GetFollowRequest()
        request.type = User.TYPE_DESIGNER
        request
    }

    override val isSwipeEnable: Boolean = false

    override val emptyDescription: Int = R.string.hint_empty_list

    /**
     * The paging values are sent as strings, so pageNumber 2 with pageSize 10 goes out as num "2"
     * and pagesize "10".
     */
    override fun getData(pageNumber: Int, pageSize: Int) {
        getFollowRequest.pagesize = pageSize.toString()
        getFollowRequest.num = pageNumber.toString()
        addSubScribe(ServiceFactory.get(FavoriteService::class.java)
                .getFollowList(getFollowRequest), object : ResponseSubscriber<List<FollowData>>() {

            override fun requestSuccess(message: String, data: List<FollowData>) {
                onGetDataSuccess(data)
            }

            // When the request finishes, loading is closed before onComplete is called.
            override fun requestComplete() {
                closeLoading()
                onComplete()
            }
        })
    }

    override fun initAdapter(): FavoriteDesignerAdapter = FavoriteDesignerAdapter()

    override fun initRecyclerManager(): RecyclerView.LayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    /**
     * This is an inner class so it can read the fragment's dataList, resources, context and
     * loading helpers directly.
     */
    inner class FavoriteDesignerAdapter : RecyclerView.Adapter<FavoriteDesignerViewHolder>() {
        override fun getItemCount(): Int = dataList.size

        override fun onBindViewHolder(holder: FavoriteDesignerViewHolder, position: Int) {
            // 调整分割线左右边距及最后一项的底部边距
            val containerMarginLayoutParams = holder.containerView
                    .layoutParams as ViewGroup.MarginLayoutParams
            val dividerLineMarginLayoutParams = holder.dividerLine
                    .layoutParams as ViewGroup.MarginLayoutParams
            // Both branches write the container's bottom margin because holders are recycled;
            // otherwise a row that used to be last would keep its extra gap. With three items,
            // rows 0 and 1 get no bottom margin and a divider inset by defaultMargin on each side,
            // while row 2 gets a dividerHeight bottom margin and a full-width divider.
            val dividerMargin = if (position == itemCount - 1) {
                containerMarginLayoutParams.bottomMargin = resources.
                        getDimensionPixelSize(R.dimen.dividerHeight)
                0
            } else {
                containerMarginLayoutParams.bottomMargin = 0
                resources.getDimensionPixelSize(R.dimen.defaultMargin)
            }
            dividerLineMarginLayoutParams.leftMargin = dividerMargin
            dividerLineMarginLayoutParams.rightMargin = dividerMargin
            // Assigning the layout params back is what makes the views apply the changed margins.
            holder.dividerLine.layoutParams = dividerLineMarginLayoutParams
            holder.containerView.layoutParams = containerMarginLayoutParams
            val data = dataList[position]
            // The listeners are set on every bind so they capture the current row's data, and
            // zuser2id and ztypetwo must be non-null when they run.
            holder.containerView.onClick {
                val designerDetailsIntent = Intent(context, DesignerDetailsActivity::class.java)
                DesignerDetailsActivity.init(designerDetailsIntent, data.zuser2id!!, data.ztypetwo!!)
                startActivity(designerDetailsIntent)
                activity.openHorizontally()
            }
            holder.deleteView.onClick {
                showLoading()
                addSubScribe(ServiceFactory.get(FavoriteService::class.java).unfollow(
                        FollowRequest(data.zuser2id!!, User.TYPE_DESIGNER, data.ztypetwo)),
                        object : ResponseSubscriber<Any>() {
                            override fun requestSuccess(message: String, data: Any) {
                                MakeToast.create(R.string.delete_success)
                                // The position is captured at bind time, so the row is removed
                                // only while that position is still inside the list, because
                                // removeAt would throw otherwise. notifyDataSetChanged then
                                // rebinds every row, which refreshes the captured positions and
                                // the last-row margins.
                                if (dataList.size > position) {
                                    dataList.removeAt(position)
                                    notifyDataSetChanged()
                                }
                            }

                            override fun requestComplete() {
                                closeLoading()
                            }
                        })
            }
            holder.designerPicture.loadBitmap(data.zheaderpic)
            holder.designerNameText.text = data.zusername
            holder.companyText.text = data.zcompany
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FavoriteDesignerViewHolder {
            return FavoriteDesignerViewHolder(LayoutInflater.from(activity)
                    .inflate(R.layout.item_favorite_designer_list, parent, false))
        }
    }
}
