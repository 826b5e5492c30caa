/*
 * Finds every view of an order row once, when the holder is created, so an adapter can fill them
 * on each bind without looking them up again. The top of the row holds the order number and
 * status. The middle holds the designer's picture, name, certification, labels and company. The
 * bottom holds the price, two dividers and one text view for each order action. An id missing from
 * the layout makes construction fail.
 */
package com.lannovia.exhibition.personal.order

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.LabelLinear
import com.lannovia.exhibition.component.font.NoPaddingBoldText
import com.lannovia.exhibition.component.font.NoPaddingRegularText
import com.lannovia.exhibition.component.font.RegularText

import org.jetbrains.anko.find

class DesignerOrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val containerView: LinearLayout = itemView.find(R.id.containerLinear)

    val orderNumberText: RegularText = itemView.find(R.id.orderNumberText)
    val statusText: RegularText = itemView.find(R.id.statusText)

    /**
     * The layout id is designPicture, while the field is named designerPicture.
     */
    val designerPicture: ImageView = itemView.find(R.id.designPicture)
    val designerNameText: NoPaddingRegularText = itemView.find(R.id.designerNameText)
    val certificatedText: RegularText = itemView.find(R.id.certificatedText)
    val labelLinear: LabelLinear = itemView.find(R.id.labelLinear)
    val companyNameText: NoPaddingRegularText = itemView.find(R.id.companyNameText)

    val priceText: NoPaddingBoldText = itemView.find(R.id.priceText)
    val topDivider: FrameLayout = itemView.find(R.id.topDivider)
    val bottomDivider: FrameLayout = itemView.find(R.id.bottomDivider)
    /**
     * Each action has its own view, so a row can show any combination of them.
     */
    val cancelOrderText: RegularText = itemView.find(R.id.cancelOrderText) //取消订单
    val deleteOrderText: RegularText = itemView.find(R.id.deleteOrderText) //删除订单
    val communicateText: RegularText = itemView.find(R.id.communicateText) //沟通下定
    val payOrderText: RegularText = itemView.find(R.id.payOrderText) //支付订单
    val remarkOrderText: RegularText = itemView.find(R.id.remarkOrderText) //评价订单
    val confirmOrderText: RegularText = itemView.find(R.id.confirmOrderText) //确认订单
}
