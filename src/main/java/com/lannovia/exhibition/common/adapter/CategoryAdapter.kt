/*
 * Binds StringPair categories to single-select items, showing each pair's second and reporting its
 * first. selectPosition marks the chosen item. A click moves it, rebinds the old and new items,
 * and passes the chosen first to onItemSelectedListener.
 */
package com.lannovia.exhibition.common.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.common.util.DisplayUtils

class CategoryAdapter(val context: Context, val categoryList: ArrayList<StringPair>) : RecyclerView.Adapter<ViewHolder>() {

    // 记录已选择项
    var selectPosition = 0

    // 最近绑定item的type
    var type: String? = null
        private set

    /**
     * item选中监听器
     */
    var onItemSelectedListener: (type: String?) -> Unit = { _ -> }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_supplier_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemText = holder.categoryNameText
        itemText.text = categoryList[position].second
        // selectPosition starts at 0, so the first item shows as selected before any click.
        itemText.isSelected = selectPosition == position

        // 动态设置边距
        var leftMargin: Int
        var rightMargin: Int
        // Example: the first item gets 15dp left and 25dp right, the last 0 and 15dp, and others 0
        // and 25dp. A one-item list takes the first branch.
        if (position == 0) {
            leftMargin = DisplayUtils.dip2px(context, 15f)
            rightMargin = DisplayUtils.dip2px(context, 25f)
        } else if (position == categoryList.size-1) {
            leftMargin = 0
            rightMargin = DisplayUtils.dip2px(context, 15f)
        } else {
            leftMargin = 0
            rightMargin = DisplayUtils.dip2px(context, 25f)
        }
        var params = itemText.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = leftMargin
        params.rightMargin = rightMargin
        itemText.layoutParams = params

        // Overwritten on every bind, so type holds the first of the item bound last, not of the
        // selected one.
        type = categoryList[holder.adapterPosition].first
        itemText.setOnClickListener {
            // position is fixed at bind time. Clicking the item that is already selected does
            // nothing.
            if (position != selectPosition) {
                val prePosition = selectPosition
                selectPosition = position
                // Both items are rebound so the old one loses isSelected and the new one gains it.
                notifyItemChanged(prePosition)
                notifyItemChanged(selectPosition)
                onItemSelectedListener.invoke(categoryList[holder.adapterPosition].first)
            }
        }
    }
}
