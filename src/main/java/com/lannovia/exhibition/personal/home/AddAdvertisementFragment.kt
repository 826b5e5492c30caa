/*
 * Lets the user pick, preview, clear and upload a fixed number of advertisement images, then hands
 * the final image URLs to its holder. The list of AdvertisementBean slots is shared by the
 * fragment and its grid adapter, so edits made through updateImage, setDataList or the clear
 * button show up in both. Each slot has a key made of prefix plus its index, used for the picker
 * request, the upload map and the upload response lookup. uploadAdvertisementImage uploads only
 * local paths, swaps them for server URLs on success, and passes the non-empty sources to
 * AddAdvertisementFragmentHolder.
 */
package com.lannovia.exhibition.personal.home

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.Gson
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmapWithScale
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.image.PhotoView
import kotlin.properties.Delegates
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * @描述：广告设置Fragment
 */
class AddAdvertisementFragment : BaseFragment() {

    /**
     * Read from the arguments in onCreateView, so dataList and adapter must not be touched before
     * that runs.
     */
    private var maxCount by Delegates.notNull<Int>()

    /**
     * Set only by newInstance; reading it when it has not been set throws IllegalStateException.
     */
    private var attachHolder by Delegates.notNull<AddAdvertisementFragmentHolder>()    //持有者，一般是该Fragment的依附Activity

    companion object {

        /**
         * 是否属于本类
         */
        fun isBelongToAdvertisement(key: String): Boolean {
            // Keys look like "advertisement3"; update parses the text after prefix as the slot
            // index.
            return key.startsWith(prefix)
        }

        var prefix: String = "advertisement"

        @JvmStatic
        fun newInstance(attachHolder: AddAdvertisementFragmentHolder, maxCount: Int) = AddAdvertisementFragment().apply {
            this.arguments = bundleOf("maxCount" to maxCount)
            this.attachHolder = attachHolder
        }

    }

    /**
     * Built on first access from maxCount, for example maxCount 3 gives three empty slots.
     */
    val dataList: ArrayList<AdvertisementBean> by lazy {                 //广告列表
        val dataList = ArrayList<AdvertisementBean>()
        if (maxCount > 0)
            for (index in 0 until maxCount) {
                dataList.add(AdvertisementBean("", false, ""))
            }
        dataList
    }
    /**
     * Takes the same list instance, so changes to the fragment's dataList reach the adapter.
     */
    private val adapter: AddAdvertisementAdapter by lazy {  //广告适配器
        AddAdvertisementAdapter(context!!, dataList, maxCount)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        maxCount = arguments!!.getInt("maxCount")
        return LayoutInflater.from(context).inflate(R.layout.recycler, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Three columns per row.
        this.view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager =
            GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * 获取待上传的文件Map，并上传
     */
    fun uploadAdvertisementImage() {
        // Only non-empty paths not yet marked as network URLs are uploaded, keyed by prefix plus
        // slot index.
        val uploadMap = HashMap<String, UploadFile>()
        Log.d("TAG", "广告上传1")
        dataList.forEachIndexed { index, advertisementBean ->
            val path = advertisementBean.imageSrc
            val isHttp = advertisementBean.isNetUrl
            if (path.isNotEmpty() && !isHttp)
                uploadMap[prefix + index] = UploadFile(path, path)
        }
        showLoading()
        if (uploadMap.isNotEmpty()) {
            Log.d("TAG", "广告上传2")
            addSubScribe(UploadUtils.uploadImages(uploadMap), UploadAdImageSubscribe())
        } else {
            Log.d("TAG", "广告上传3")
            // Nothing local to upload, so the current sources are reported straight away.
            updateHolderList()
        }
    }

    /**
     * 更新数据
     */
    fun setDataList(dataList: ArrayList<AdvertisementBean>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        // Pads over the inclusive range size..maxCount, for example 2 items with maxCount 3 adds
        // two empty slots; the adapter still shows only maxCount.
        if (dataList.size < maxCount)
            for (i in dataList.size..maxCount) {
                this.dataList.add(AdvertisementBean("", false, ""))
            }
        adapter.notifyDataSetChanged()
    }

    /**
     * 更新图片URL
     */
    fun updateImage(key: String?, url: String) {
        // The key must be prefix followed by a slot index; a null key throws here.
        adapter.update(key!!, url)
    }

    /**
     * 把图片列表回传给持有者
     */
    private fun updateHolderList() {
        val adList: ArrayList<String> = ArrayList()
        dataList.forEach {
            Log.i("TAG", "图片：" + it.imageSrc)
            // After a successful upload, imageSrc holds the server URL, not the local path.
            if (it.imageSrc != null && it.imageSrc != "")
                adList.add(it.imageSrc)
        }
        attachHolder.updateAdvertisementList(adList)
    }

    /**
     * @描述： 广告的适配器
     */
    inner class AddAdvertisementAdapter(
        val context: Context,
        val dataList: ArrayList<AdvertisementBean>,
        val maxCount: Int
    ) : RecyclerView.Adapter<AddAdvertisementViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AddAdvertisementViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_add_advertisement_picture, parent, false)
            return AddAdvertisementViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            // Fixed at maxCount whatever the list size.
            return maxCount
        }

        override fun onBindViewHolder(holder: AddAdvertisementViewHolder, position: Int) {
            val imageSrc = dataList[position].imageSrc
            if (imageSrc.isNotEmpty()) {
                var scaleImage: PhotoView? = null
                // The host must be SetSupplierHomePageActivity, and only positions 0 to 5 have a
                // matching preview view.
                val parentActivity = activity as SetSupplierHomePageActivity
                when (position) {
                    0 -> scaleImage = parentActivity.findViewById(R.id.scaleImageFirst)
                    1 -> scaleImage = parentActivity.findViewById(R.id.scaleImageSecond)
                    2 -> scaleImage = parentActivity.findViewById(R.id.scaleImageThird)
                    3 -> scaleImage = parentActivity.findViewById(R.id.scaleImageForth)
                    4 -> scaleImage = parentActivity.findViewById(R.id.scaleImageFifth)
                    5 -> scaleImage = parentActivity.findViewById(R.id.scaleImageSixth)
                }
                holder.advertisementPictureImage.scaleType = ImageView.ScaleType.CENTER_CROP
                val imageView: ImageView? = scaleImage?.scaleImage
                // Loads showUrl; the callback puts the loaded bitmap into the matching preview.
                holder.advertisementPictureImage.loadBitmapWithScale(
                    dataList[position].showUrl,
                    imageView!!
                ) {
                    scaleImage?.setImageBitmap(it)
                }
                holder.img_clear.visibility = View.VISIBLE
            } else {
                holder.img_clear.visibility = View.GONE
                holder.advertisementPictureImage.setImageResource(R.mipmap.add_advertisement)
                holder.advertisementPictureImage.scaleType = ImageView.ScaleType.FIT_XY
            }
            // Only an empty slot opens the picker, with a key in the format update parses.
            holder.advertisementPictureImage.onClick {
                if (imageSrc.isNotEmpty()) {
                    return@onClick
                } else {
                    (activity as PhotoActivity).showSelectSheet(
                        false,
                        prefix + holder.adapterPosition
                    )
                }
            }
            holder.img_clear.onClick {
                // An empty imageSrc makes the slot show the add placeholder on rebind.
                dataList[position].imageSrc = ""
                notifyDataSetChanged()
            }
        }

        fun update(key: String, url: String) {
            // For example "advertisement2" gives index 2.
            val index: Int = key.substring(prefix.length).toInt()
            dataList[index].imageSrc = url
            dataList[index].showUrl = url
            // Marked local so the next uploadAdvertisementImage uploads it.
            dataList[index].isNetUrl = false
            notifyItemChanged(index)
        }
    }

    /**
     * @描述： 订阅者
     */
    inner class UploadAdImageSubscribe : ResponseSubscriber<UploadFileResponseData>() {

        /**
         * Looks up each uploaded slot by the same prefix plus index key used in uploadMap, then
         * stores the server URL and marks it as a network URL.
         */
        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            Gson().apply {
                Log.d("TAG", "广告上传成功：$data")
                dataList.forEachIndexed { index, advertisementBean ->
                    val imageSrc = advertisementBean.imageSrc
                    val isHttp = advertisementBean.isNetUrl
                    if (imageSrc.isNotEmpty() && !isHttp) {
                        val baseUrl = data.getBaseUrl(prefix + index)!!
                        advertisementBean.imageSrc = baseUrl
                        advertisementBean.isNetUrl = true
                    }
                }
                updateHolderList()
            }
        }

        override fun requestComplete() {

        }

        /**
         * Hides the loading shown by uploadAdvertisementImage.
         */
        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            Log.d("TAG", "广告上传失败")
            closeLoading()
        }
    }
}
