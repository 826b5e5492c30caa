/*
 * Binds a list of FollowData drawings into item_drawing_list rows that show the picture, name,
 * area, opening direction and price, and opens DrawingDetailsActivity for the tapped drawing. The
 * constructor supplies the divider colour, whether the first row gets a top divider, and the
 * isBelongSelf flag passed on to the details screen.
 */
package com.lannovia.exhibition.personal.favorite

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
import com.lannovia.exhibition.drawing.DrawingDetailsActivity
import org.jetbrains.anko.onClick
import java.util.ArrayList

class DrawingListAdapter(val activity: FragmentActivity,
                         val dataList: ArrayList<FollowData>,
                         val isBelongSelf: Boolean = false,
                         val topMargin: Boolean = false,
                         @ColorInt val dividerColor: Int = ContextCompat.getColor(activity, R.color.white))
    : RecyclerView.Adapter<DrawingListViewHolder>() {

    /**
     * Every view, including both divider visibilities, is set on each bind, because recycled
     * holders keep whatever the previous row left. With topMargin true and three items, row 0
     * shows both dividers, row 1 shows only the bottom one and row 2 shows neither.
     */
    override fun onBindViewHolder(holder: DrawingListViewHolder, position: Int) {
        val data = dataList[position]
        holder.drawingPictureImage.loadBitmap(data.drawpic)
        holder.drawingNameText.text = data.pname
        holder.areaText.text = data.spacename
        holder.openDirectionText.text = data.pathname
        holder.priceText.text = activity.getString(R.string.symbol_RMB, data.zprice)
        holder.topDivider.visibility = if (position == 0 && topMargin) View.VISIBLE else View.GONE
        holder.topDivider.setBackgroundColor(dividerColor)
        holder.bottomDivider.visibility = if (position != dataList.size - 1) View.VISIBLE else View.GONE
        holder.bottomDivider.setBackgroundColor(dividerColor)
        // The listener is replaced on every bind so it captures this row's data, and drawid must
        // be non-null when the row is tapped.
        holder.contentView.onClick {
            val drawingIntroductionIntent = Intent(activity, DrawingDetailsActivity::class.java)
            DrawingDetailsActivity.initDrawData(drawingIntroductionIntent, data.drawid!!, isBelongSelf)
            activity.startActivity(drawingIntroductionIntent)
            activity.openHorizontally()
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DrawingListViewHolder {
        return DrawingListViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.item_drawing_list, parent, false))
    }
}
