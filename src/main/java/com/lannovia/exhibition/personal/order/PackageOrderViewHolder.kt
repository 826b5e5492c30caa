/*
 * Caches the views of a package order row: order number, status, package picture and details, two
 * dividers, and a set of action texts. Every view is found once by findViewById when the holder is
 * constructed, so an adapter that recycles rows reuses these references instead of searching the
 * view tree on each bind. The holder only exposes the views; filling them and showing or hiding
 * the actions happens wherever it is bound.
 */
package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.NoPaddingRegularText
import com.lannovia.exhibition.component.font.RegularText

class PackageOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 容器
     */
    val containerView: LinearLayout = itemView.findViewById(R.id.containerLinear)

    /**
     * 订单编号
     */
    val orderNumberText: RegularText = itemView.findViewById(R.id.orderNumberText)

    /**
     * 状态
     */
    val statusText: RegularText = itemView.findViewById(R.id.statusText)

    /**
     * 套餐图片
     */
    val packagePictureImage: ImageView = itemView.findViewById(R.id.packagePictureImage)

    /**
     * 套餐名字
     */
    val packageNameText: NoPaddingRegularText = itemView.findViewById(R.id.packageNameText)

    /**
     * 方位
     */
    val orientationText: NoPaddingRegularText = itemView.findViewById(R.id.orientationText)

    /**
     * 面积
     */
    val areaText: NoPaddingRegularText = itemView.findViewById(R.id.areaText)

    /**
     * 总价
     */
    val priceText: NoPaddingRegularText = itemView.findViewById(R.id.priceText)

    /**
     * 上面分割线
     */
    val topDivider: FrameLayout = itemView.findViewById(R.id.topDivider)

    /**
     * 下面分割线
     */
    val bottomDivider: FrameLayout = itemView.findViewById(R.id.bottomDivider)

    /**
     * 取消订单
     */
    val cancelOrderText: RegularText = itemView.findViewById(R.id.cancelOrderText)
    /**
     * Like every field here, this is assigned from findViewById into a non-null type, so
     * construction fails if the row layout lacks this id.
     */
    val deleteOrderText: RegularText = itemView.findViewById(R.id.deleteOrderText)

    /**
     * 联系业主
     */
    val communicateText: RegularText = itemView.findViewById(R.id.communicateText)

    /**
     * 立即支付
     */
    val payOrderText: RegularText = itemView.findViewById(R.id.payOrderText)


    /**
     * Looked up from R.id.remarkOrderText in the same single pass as the other action texts when
     * the holder is built.
     */
    val remarkOrderText: RegularText = itemView.findViewById(R.id.remarkOrderText)

    /**
     * 确认订单
     */
    val confirmOrderText: RegularText = itemView.findViewById(R.id.confirmOrderText)

}
