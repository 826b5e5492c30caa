/*
 * Lets the user edit a short list of case or work entries, each a picture and a name, and hands
 * the result to an AddCaseFragmentHolder. Rows live in dataList and are shown by the inner
 * adapter. Tapping an empty picture asks the hosting PhotoActivity for a photo under a key made of
 * prefix plus row index, and updateImage brings the chosen file back by parsing that index.
 * uploadCaseImage then sends each row's local picture under the same kind of key. On success it
 * reads each remote URL back by key, marks the row as uploaded and passes MyCaseBean copies to the
 * holder. newInstance sets the holder and the type argument, and the adapter needs both before it
 * is first used.
 */
package com.lannovia.exhibition.personal.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.bean.MyCaseBean
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.list.ResizeRecyclerListener

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.resize_recycler.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.onClick

/**
 * 展示图/案例列表
 */
class AddCaseFragment : BaseFragment() {
    
    companion object {
        @JvmField
        val TYPE_CASE = 0
        @JvmField
        var TYPE_WORKS = 1
        var prefix = "case"

        @JvmStatic
        fun newInstance(attachHolder: AddCaseFragmentHolder, type: Int): AddCaseFragment {
            // Only TYPE_CASE (0) and TYPE_WORKS (1) pass; any other type throws before a fragment
            // is built.
            if (type != TYPE_CASE && type != TYPE_WORKS) throw IllegalArgumentException("type is illegal in newInstance() of AddCaseFragment")
            val fragment = AddCaseFragment()
            fragment.attachHolder = attachHolder
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }

        /**
         * Photo keys are built as prefix plus row index, for example "case2", so a key with this
         * start was issued by a row of this fragment.
         */
        fun isBelongToCase(key: String): Boolean = key.startsWith(prefix)
    }

    var autoAdd: Boolean = false

    /**
     * addNewItem checks this limit before adding a row; update can append a row without checking
     * it.
     */
    private var maxSize = 5

    /**
     * 圖片加案例回調
     */
    private var attachHolder: AddCaseFragmentHolder by Delegates.notNull()

    /**
     * The setter can run before the view exists, while recycler is null; onViewCreated then
     * applies the stored listener.
     */
    var resizeChangedListener: ResizeRecyclerListener? = null
        set(value) {
            field = value
            if (recycler != null)
                recycler.sizeChangedListener = field
        }
    /**
     * Lazy, so the type argument set by newInstance is read only on first use; the adapter keeps
     * that type for the fragment's life.
     */
    private val addCaseAdapter by lazy {
        AddCaseAdapter(arguments.getInt("type"))
    }

    val dataList: ArrayList<CaseBean> by lazy { arrayListOf<CaseBean>() }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.resize_recycler, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = addCaseAdapter
        recycler.sizeChangedListener = resizeChangedListener
    }

    inner class AddCaseAdapter(val type: Int) : RecyclerView.Adapter<AddCaseViewHolder>() {

        /**
         * Holds the name typed into a row whose position equals dataList.size; update uses it as
         * the title when it appends a row for that index.
         */
        var newCaseTitle: String? = null  // 新案例添加
        var newCaseItemCount: Int = 1 // 新添加案例的个数

        override fun onBindViewHolder(holder: AddCaseViewHolder, position: Int) {
            if (position != dataList.size) {
                val data = dataList[holder.adapterPosition]

                holder.hintText .setText( if (type == TYPE_CASE) R.string.upload_cases_picture else R.string.upload_works_picture)
                holder.caseNameEdit.setText(data.title)

                loadBitmap(holder.casePictureImage, data.imageSrc)
            }
            val item = dataList[holder.adapterPosition]

            if (item.imageSrc==null || item.imageSrc==""){
            //只有没有图片才能添加，防止重复添加图片
                holder.casePictureImage.onClick{
                    //给图片颖一个点击事件，当点击时，显示上传图片选项
                    (activity as PhotoActivity).showSelectSheet(false, prefix  +holder.adapterPosition)
                }
            }

            holder.deleteImage.onClick{
                Log.i("TAG","size="+dataList.size+",position="+position)
                //移除当前数据holder
                if (dataList.size>0){

                    // Removes by the position captured at bind time; notifyDataSetChanged then
                    // rebinds every row, so the remaining rows get fresh positions in their
                    // listeners.
                    dataList.removeAt(position)

                    notifyDataSetChanged()

                }

            }

            holder.caseNameEdit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Each keystroke writes the text straight into the row's bean, so dataList holds
                // the current names when the upload runs.
                override fun afterTextChanged(s: Editable?) {
                    if (holder.adapterPosition == dataList.size)
                        newCaseTitle = s.toString()
                    else
                        dataList[holder.adapterPosition].title = s.toString()
                    // A name of 20 characters or more, for example 20, shows the warning; the
                    // typed text itself is kept.
                    if (s.toString().length > 19) {
                        MakeToast.create( if (type == TYPE_CASE) "案例名称不可输入超过20个字" else "作品名称不可输入超过20个字")
                    }
                }
            })

            holder.caseNameEdit.setHint(if (type == TYPE_CASE) R.string.hint_case_name_is_empty else R.string.hint_work_name_is_empty)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AddCaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_add_case_list, parent, false)
            return AddCaseViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size 
        }

        fun addNewItem() {
            // Adds nothing once the list holds maxSize entries.
            if(maxSize>dataList.size) {
                // The empty first component lets the row offer the picture click. It also keeps
                // the row out of the upload and out of updateHolderList until a photo is picked.
                val caseBean = CaseBean("", null, false, "")
                dataList.add(caseBean)
                notifyDataSetChanged()
            }
        }

        fun update(key: String, url: String) {
            // For key "case3", dropping the four prefix characters leaves "3", which parses to 3.
            // A non-numeric suffix throws NumberFormatException, and an index above dataList.size
            // throws from get.
            val indexText = key.substring(prefix.length)
            val position = Integer.parseInt(indexText)
            // An index equal to the size means the photo belongs to a row that does not exist yet,
            // so a row is appended with the pending newCaseTitle.
            if (position == dataList.size) {
                val newCase = CaseBean(url, newCaseTitle, false, "")
                dataList.add(newCase)   //添加新案例临时条目
                if (!autoAdd) {
                    newCaseItemCount = 0    //若不自动添加，则添加的新条目个数置零
                }
            } else {
                dataList.get(position).imageSrc = url
            }
            notifyItemChanged(position) //通知该位置更新照片位图

        }

    }

    /*
 *重置
 */
    fun setDataList(dataList: List<CaseBean>) {
        // Clearing and refilling keeps the same list the adapter reads. The beans themselves are
        // shared, so the uploaded marks set later land on the caller's objects.
        this.dataList.clear()
        this.dataList.addAll(dataList)
        addCaseAdapter.notifyDataSetChanged()
    }
    fun updateImage(key: String?, url: String) {
        // A null key throws here through !!.
        addCaseAdapter.update(key!!, url)
    }


    fun addItem(){
        addCaseAdapter.addNewItem()
    }


    /**
     * 上传案例图片
     */
    fun uploadCaseImage() {
        Log.d("TAG", "图片上传1")
        // Keys mirror the photo keys: rows 0 and 2 with local pictures give "case0" and "case2",
        // and requestSuccess reads each URL back by that same key.
        val fileMap = hashMapOf<String, UploadFile>()
        dataList.forEachIndexed { index, (url, _, isNetUrl) ->
            if (url.isNotEmpty() && !isNetUrl) {
                fileMap[prefix + index] = UploadFile(url, url)
            }
        }
        // Loading is shown in both branches; with nothing to send, the holder is updated at once
        // without a request.
        showLoading()
        if (fileMap.isNotEmpty()) {
            Log.d("TAG", "图片上传2")
            addSubScribe(
                    UploadUtils.uploadImages(fileMap),
                    UploadCaseImageSubscribe()
            )
        } else {
            Log.d("TAG", "图片上传3")
            updateHolderList()
        }
    }

    /**
     * 上传案例图片回调
     */
    inner class UploadCaseImageSubscribe : ResponseSubscriber<UploadFileResponseData>() {

        override fun requestSuccess(message: String, data: UploadFileResponseData) {
            Log.d("TAG", "案例上传成功")
            // Every picked entry not yet marked as a network URL is read back by its index key and
            // then marked, so a later upload skips it. Rows without a picture were not sent.
            dataList.forEachIndexed { index, caseBean ->
                if (!caseBean.isNetUrl && caseBean.imageSrc.isNotEmpty()) {
                    // The !! throws if the response has no entry for a key that was sent.
                    val url = getBaseUrl(data, prefix + index)!!
                    caseBean.baseUrl = url
                    caseBean.isNetUrl = true
                }
            }
            updateHolderList()

        }

        override fun requestFail(responseMessage: String) {
            super.requestFail(responseMessage)
            // On failure no row is marked as uploaded, so a later call to uploadCaseImage sends
            // the same files again.
            closeLoading()
        }

        override fun requestComplete() {

        }
    }

    /**
     * 刷新数据列表并回调
     */
    private fun updateHolderList() {
        // Builds a new list of beans for the holder from the rows with a picture; pic takes the
        // uploaded baseUrl, not the local imageSrc.
        val dataList = ArrayList<MyCaseBean>()

        // The filter keeps the rows that have a picture, in their original order, so a blank row
        // added by addNewItem never reaches the holder.
        this.dataList.filter { it.imageSrc.isNotEmpty() }.forEach {
            val mycaseBean = MyCaseBean()
            mycaseBean.pic=it.baseUrl
            mycaseBean.name=it.title
            dataList.add(mycaseBean)
        }
        dataList.forEach {
            Log.i("TAG","案例到的图片:"+it.name)
            Log.i("TAG","案例到的描述:"+it.pic)
        }

        // The holder receives newly built MyCaseBean objects, so later edits to dataList do not
        // change what it was given.
        attachHolder.updateCaseList(dataList)
    }
}
