/*
 * Feeds the personal page's function list. initFunction fills dataList with PersonalFunction codes
 * chosen by the user's identity, and each code doubles as the view type. getItemViewType returns
 * the list entry, and onCreateViewHolder asks PersonalFunction for the matching view.
 * onBindViewHolder makes each item's click open its screen, with several items going through
 * needLogin, and shows the favorites count on the collection item. Setting collectionCount or
 * calling initFunction rebinds every item through notifyDataSetChanged.
 */
package com.lannovia.exhibition.personal

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.drawing.DrawingTradeActivity
import com.lannovia.exhibition.personal.favorite.MyFavoriteActivity
import com.lannovia.exhibition.personal.order.MyOrderActivity
import com.lannovia.exhibition.personal.order.ServiceOrderActivity
import com.lannovia.exhibition.personal.project.ProjectListActivity
import com.lannovia.exhibition.personal.wallet.MyWalletActivity

/**
 * @describe 功能列表适配器
 */
class FunctionalAdapter(val activity: FragmentActivity) : RecyclerView.Adapter<FunctionalViewHolder>() {

    /* 功能列表数据 */
    val dataList by lazy { ArrayList<Int>() }

    /* 收藏数 */
    var collectionCount = 0
        set(value) {
            field = value
            // Rebinding every item is how a new count reaches the collection badge, since only
            // onBindViewHolder writes it.
            notifyDataSetChanged()
        }

    /**
     * 初始化功能
     */
    fun initFunction(type: String) {
        // Clearing first lets initFunction be called again without duplicating entries.
        dataList.clear()
        // 找出对应的类型
        if (type == User.IDENTITY_NORMAL) {
            // 普通用户
            dataList.add(PersonalFunction.ORDER)
            dataList.add(PersonalFunction.DRAWING_TRADE)
            dataList.add(PersonalFunction.WALLET)
            dataList.add(PersonalFunction.COLLECTION)
        } else if (type == User.IDENTITY_SUPPLIER) {//供应商
            // 供应商
            dataList.add(PersonalFunction.ORDER)
            // Suppliers get service orders and projects on top of the normal set, six items in
            // all.
            dataList.add(PersonalFunction.SERVICE_ORDER)
            dataList.add(PersonalFunction.DRAWING_TRADE)
            dataList.add(PersonalFunction.PROJECT)
            dataList.add(PersonalFunction.WALLET)
            dataList.add(PersonalFunction.COLLECTION)
        } else if (type == User.IDENTITY_PARTICIPANT) {//参展商
            // 参展商
            dataList.add(PersonalFunction.ORDER)
            // Exhibitors get a publication entry after orders, five items in all.
            dataList.add(PersonalFunction.PUBLICATION)
            dataList.add(PersonalFunction.DRAWING_TRADE)
            dataList.add(PersonalFunction.WALLET)
            dataList.add(PersonalFunction.COLLECTION)
        } else {
            // Any other identity, including an unrecognised one, gets the same four items as a
            // normal user.
            dataList.add(PersonalFunction.ORDER)
            dataList.add(PersonalFunction.DRAWING_TRADE)
            dataList.add(PersonalFunction.WALLET)
            dataList.add(PersonalFunction.COLLECTION)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FunctionalViewHolder {
        // If getFunctionalView returns null for a view type, creation ends with an exception here,
        // so every code put in dataList needs a view there.
        val view = PersonalFunction.getFunctionalView(activity, viewType, parent) ?: throw NullPointerException("function adapter get view is null")
        return FunctionalViewHolder(view)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: FunctionalViewHolder?, position: Int) {
        // The function code at this position decides what the click does and whether the badge is
        // set.
        val viewType = getItemViewType(holder!!.adapterPosition)
        val onClickListener: View.OnClickListener
        when {
            viewType == PersonalFunction.ORDER -> //订单
                onClickListener = View.OnClickListener {
                    // Orders, drawing trade, wallet and collection navigate inside needLogin,
                    // while service orders, projects and publication start their screens directly.
                    activity.needLogin {
                        val orderIntent = Intent(activity, MyOrderActivity::class.java)
                        activity.startActivity(orderIntent)
                        activity.openHorizontally()
                    }
                }
            viewType == PersonalFunction.SERVICE_ORDER -> //服务订单
                onClickListener = View.OnClickListener {
                    val serviceOrderIntent = Intent(activity, ServiceOrderActivity::class.java)
                    activity.startActivity(serviceOrderIntent)
                    activity.openHorizontally()
                }
            viewType == PersonalFunction.DRAWING_TRADE -> //图纸交易
                onClickListener = View.OnClickListener {
                    activity.needLogin {
                        val drawingTradeIntent = Intent(activity, DrawingTradeActivity::class.java)
                        activity.startActivity(drawingTradeIntent)
                        activity.openHorizontally()
                    }
                }
            viewType == PersonalFunction.PROJECT -> //项目
                onClickListener = View.OnClickListener {
                    val projectIntent = Intent(activity, ProjectListActivity::class.java)
                    // ProjectListActivity serves both roles; the identity extra is SUPPLIER here
                    // and PARTICIPANT for the publication item.
                    projectIntent.putExtra("identity", ProjectListActivity.SUPPLIER)
                    activity.startActivity(projectIntent)
                    activity.openHorizontally()
                }
            viewType == PersonalFunction.WALLET -> //钱包
                onClickListener = View.OnClickListener {
                    activity.needLogin {
                        val walletIntent = Intent(activity, MyWalletActivity::class.java)
                        activity.startActivity(walletIntent)
                        activity.openHorizontally()
                    }
                }
            viewType == PersonalFunction.COLLECTION -> {//收藏夹
                val countText = holder.countView
                // A count of zero or below hides the badge and any positive count shows it, e.g. 0
                // hides it and 3 shows "3". Both states are written because holders are reused
                // across binds. The collection layout must contain collectionCountText, since
                // countView is dereferenced here.
                if (collectionCount <= 0) {
                    countText!!.visibility = View.GONE
                } else {
                    countText!!.visibility = View.VISIBLE
                    countText.text = collectionCount.toString()
                }

                onClickListener = View.OnClickListener {
                    activity.needLogin {
                        val favoriteIntent = Intent(activity, MyFavoriteActivity::class.java)
                        activity.startActivity(favoriteIntent)
                        activity.openHorizontally()
                    }
                }
            }
            viewType == PersonalFunction.PUBLICATION -> //发布
                onClickListener = View.OnClickListener {
                    val projectIntent = Intent(activity, ProjectListActivity::class.java)
                    projectIntent.putExtra("identity", ProjectListActivity.PARTICIPANT)
                    activity.startActivity(projectIntent)
                    activity.openHorizontally()
                }
            else -> //默认
                onClickListener = View.OnClickListener {

                }
        }
        // The background and listener are set on every bind, so a reused holder never keeps
        // another item's click action.
        holder.itemView.setBackgroundResource(R.drawable.selector_click)
        holder.itemView.setOnClickListener(onClickListener)
    }

    override fun getItemViewType(position: Int): Int {
        // Each entry is both the item's data and its view type, so a position maps straight to a
        // PersonalFunction code.
        return dataList[position]
    }
}
