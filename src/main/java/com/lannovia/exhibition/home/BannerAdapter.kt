/*
 * Feeds a pager banner that seems to loop without end. It reports a near-unbounded page count and
 * maps each position back onto dataList with a modulo. Each page is a new full-size,
 * center-cropped ImageView that loads the item's zpic. Tapping a page opens WebActivity with that
 * item's ztitle and zlink.
 */
package com.lannovia.exhibition.home

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.base.WebActivity

import org.jetbrains.anko.onClick

class BannerAdapter(val context: Context,
                    val dataList: ArrayList<NavigationBanner>) : PagerAdapter() {

    override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // An empty list reports zero pages. That means instantiateItem is never asked for a page,
        // so its modulo by dataList.size cannot divide by zero.
        return if (dataList.size == 0) 0 else Integer.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        val picture = ImageView(context)
        picture.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        picture.scaleType = ImageView.ScaleType.CENTER_CROP
        loadBitmap(picture, dataList[getRealPosition(position)].zpic)
        var index = position % dataList.size
        picture.onClick {
            val protocolIntent = Intent(context, WebActivity::class.java)
            WebActivity.setTitle(protocolIntent, dataList[getRealPosition(index)].ztitle)
            WebActivity.setUrl(protocolIntent, dataList[getRealPosition(index)].zlink)
            context.startActivity(protocolIntent)
        }
        container?.addView(picture)
        return picture
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any?) {
        container.removeView(`object` as ImageView)
    }

    /**
     * Example: with 3 banners, page 7 maps to 7 % 3 = 1, which is the second banner.
     */
    private fun getRealPosition(position: Int): Int {
        if (dataList.size == 0) return 0
        return position % dataList.size
    }
}
