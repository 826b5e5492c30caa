package com.lannovia.exhibition.ImageBrowser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannovia.exhibition.ImageBrowser.view.ImageBrowseView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmapNotCenterCrop
import com.lannovia.exhibition.base.BaseActivity
import org.jetbrains.anko.onClick

/**
 * 全屏浏览图片, 左右滑动切换, 点击图片关闭
 */
class ImageBrowseActivity : BaseActivity(), ImageBrowseView {

    private val imageList = arrayListOf<String>()
    private var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browse)
        setImageBrowse(dataIntent.getStringArrayListExtra(IMAGES_KEY) ?: arrayListOf<String>(),
                dataIntent.getIntExtra(POSITION_KEY, 0))
    }

    override fun setImageBrowse(list: List<String>, position: Int) {
        imageList.clear()
        imageList.addAll(list)
        currentPosition = if (position in list.indices) position else 0
        val indexText = findViewById<TextView>(R.id.imageIndexText)
        val imagePager = findViewById<ViewPager>(R.id.imagePager)
        imagePager.adapter = ImageBrowseAdapter()
        imagePager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                indexText.text = "${position + 1}/${imageList.size}"
            }
        })
        imagePager.currentItem = currentPosition
        indexText.text = if (imageList.isEmpty()) "" else "${currentPosition + 1}/${imageList.size}"
    }

    override fun getPosition() = currentPosition

    override fun getDataIntent(): Intent = intent

    override fun getMyContext(): Context = this

    inner class ImageBrowseAdapter : PagerAdapter() {

        override fun getCount() = imageList.size

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(this@ImageBrowseActivity)
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            image.loadBitmapNotCenterCrop(imageList[position])
            image.onClick { finish() }
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    companion object {
        private const val IMAGES_KEY = "images"
        private const val POSITION_KEY = "position"

        @JvmStatic
        fun startActivity(context: Context, list: ArrayList<String>, position: Int) {
            val intent = Intent(context, ImageBrowseActivity::class.java)
            intent.putStringArrayListExtra(IMAGES_KEY, list)
            intent.putExtra(POSITION_KEY, position)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
