/*
 * Shows service labels built from key-and-name pairs and tracks the chosen keys in selectList.
 * Binding highlights a row when its key is in the list. Tapping a row, setSelect and setNewSelect
 * each rewrite the list and then rebind every row.
 */
package com.lannovia.exhibition.personal.home

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import com.lannovia.exhibition.R

import org.jetbrains.anko.dip

class ServiceLabelAdapter(
    val context: Context,
    val labelList: ArrayList<Pair<String, String>>
) :
    RecyclerView.Adapter<ServiceLabelViewHolder>() {

    //标签的选择结果
    val selectList: ArrayList<String> by lazy { arrayListOf<String>() }
    var type: String? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ServiceLabelViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_service_label, parent, false)
        return ServiceLabelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ServiceLabelViewHolder, position: Int) {
        val itemText = holder.labelNameText

        // The pair's second value is the visible name, and its first value is the key used for
        // selection.
        itemText.text = labelList[position].second

        val isSelect = selectList.contains(labelList[position].first)
        itemText.isSelected = isSelect

        //设置父布局的属性
        val layoutParams = itemText.layoutParams as ViewGroup.MarginLayoutParams
        //左边距
        layoutParams.leftMargin = if (position == 0) context.dip(15f) else 0
        //右边距
        layoutParams.rightMargin = context.dip(15f)

        // Setting the params back makes the view apply the new margins, so the first item starts
        // 15dp in and each item has 15dp after it.
        itemText.layoutParams = layoutParams

        Log.d("TAG", "服务的内容1:${labelList[position].first}")
        Log.d("TAG", "服务的内容2:${labelList[position].first}")
        itemText.setOnClickListener {
                //单选：只保留当前点击的标签
                val key = labelList[position].first

                selectList.clear()
                selectList.add(key)
                // Rebinding every row removes the highlight from the label chosen before.
                notifyDataSetChanged()

        }

    }

    override fun getItemCount(): Int {
        return labelList.size
    }

    /**
     * Keeps every key passed in, so more than one label can show as selected.
     */
    fun setSelect(list: List<String>) {
        selectList.clear()
        selectList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only the first bean's zbusid is kept, and an empty list leaves nothing selected.
     */
    fun setNewSelect(list: List<ServiceListBean>) {
        selectList.clear()
        if (list.isNotEmpty()) {
            selectList.add(list[0].zbusid)
        }
        notifyDataSetChanged()
    }
}
