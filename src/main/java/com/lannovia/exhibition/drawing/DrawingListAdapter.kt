/*
 * Shows DrawingList entries in a RecyclerView, each row inflated from item_drawing_list and filled
 * through DrawingListViewHolder. Tapping a row opens DrawingDetailsActivity with that row's zid
 * and the isBelongSelf flag, then calls openHorizontally. topMargin and dividerColor control the
 * spacer above the first row and the separators between rows, with white as the default color.
 */
package com.lannovia.exhibition.drawing

import android.content.Intent
import android.support.annotation.ColorInt
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.openHorizontally
import org.jetbrains.anko.onClick

/**
 *   美术展位图
 */
class DrawingListAdapter(val activity: FragmentActivity,
                         val dataList: ArrayList<DrawingList>,
                         val isBelongSelf: Boolean = false,
                         val topMargin: Boolean = false,
                         @ColorInt val dividerColor: Int = ContextCompat.getColor(activity, R.color.white)) :
        RecyclerView.Adapter<DrawingListViewHolder>() {

    /**
     * attachToRoot is false because the RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): DrawingListViewHolder {
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.item_drawing_list, viewGroup, false)
        return DrawingListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Both branches of each visibility rule are set on every bind because holders are reused. For
     * example, with three rows and topMargin true, row 0 shows the top spacer, rows 0 and 1 show a
     * bottom divider, and row 2 shows none.
     */
    override fun onBindViewHolder(holder: DrawingListViewHolder, position: Int) {
        val data = dataList[position]

        holder.drawingPictureImage.loadBitmap(data.zpic)
        holder.drawingNameText.text = data.zname
        holder.areaText.text = data.spacename
        holder.openDirectionText.text = data.pathname
        holder.priceText.text = activity.getString(R.string.symbol_RMB, data.zprice)

        //顶部间距
        holder.topDivider.visibility = if (position == 0 && topMargin) View.VISIBLE else View.GONE
        holder.topDivider.setBackgroundColor(dividerColor)
        //分割线
        holder.bottomDivider.visibility = if (position != dataList.size - 1) View.VISIBLE else View.GONE
        holder.bottomDivider.setBackgroundColor(dividerColor)

        // The listener is replaced on each bind and captures this row's data. A recycled holder
        // therefore opens the item it currently shows.
        holder.contentView.onClick {
            val drawingIntroductionIntent = Intent(activity, DrawingDetailsActivity::class.java)
            DrawingDetailsActivity.initDrawData(drawingIntroductionIntent, data.zid,isBelongSelf)
            activity.startActivity(drawingIntroductionIntent)
            activity.openHorizontally()
        }
    }
}
