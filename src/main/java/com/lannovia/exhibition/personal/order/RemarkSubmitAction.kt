/*
 * Callback run when the user submits a remark dialog: it posts the star count and text for one
 * order, then updates the fragment's list in place on success.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast

internal class RemarkSubmitAction(private val fragment: OrderListFragment,
                                  private val id: String,
                                  private val position: Int) : (Int, String) -> Unit {

    /**
     * stars is sent as its decimal string, so 4 becomes "4"; the dialog closes and loading shows
     * before the request starts.
     */
    override fun invoke(stars: Int, s: String) {
        fragment.remarkDialog.dismiss()
        fragment.showLoading()
        fragment.addSubScribe(
                ServiceFactory.get(OrderService::class.java)
                        .remarkOrder(RemarkOrderRequest(id, stars.toString(), s)),
                object : ResponseSubscriber<Any>() {

                    override fun requestSuccess(message: String, data: Any) {
                        MakeToast.create(R.string.toast_remark_success)

                        // 若是处于待评价状态，则将该项删除
                        if (fragment.status == ORDER_STATUS_NOT_REMARK) {
                            // On the awaiting-remark filter the order leaves the list; the size
                            // check skips a stale position, and the full refresh covers rows
                            // shifting up, as removing index 2 of 5 leaves 4.
                            if (fragment.dataList.size > position) {
                                fragment.dataList.removeAt(position)
                                fragment.adapter.notifyDataSetChanged()
                            }
                        } else {
                            fragment.dataList[position].status = ORDER_STATUS_ALREADY_REMARK
                            fragment.adapter.notifyItemChanged(position)
                        }
                    }

                    override fun requestComplete() {
                        fragment.closeLoading()
                    }

                }
        )
    }
}
