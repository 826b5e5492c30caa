/*
 * Shows one supplier's cases in a list. Once the view exists, initView sets up the recycler and
 * calls refreshData, which requests the cases for supplierID. GetSupplierCaseSubscribe receives
 * the result: it replaces caseList and tells the adapter to redraw. When the request completes, it
 * stops the loading indicator and notifies container. The adapter reads caseList and scaleListener
 * while binding, and fills bitmapList when a scale listener is set. Both subscriber callbacks call
 * view!!, so the view must still exist when a response arrives.
 */
package com.lannovia.exhibition.supplier

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.loadBitmapWithScale
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import kotlin.properties.Delegates
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

/**
 * Instances come from newInstance, which keeps supplierID in the arguments and sets container. A
 * fragment the framework recreates reads supplierID back, and its host becomes its container.
 */
class CaseFragment : BaseFragment() {

    val caseList by lazy {
        arrayListOf<SupplierCase>()
    }
    val caseAdapter by lazy {
        CaseAdapter()
    }
    /**
     * Reading container before newInstance or onAttach assigns it throws, because
     * Delegates.notNull has no default.
     */
    val supplierID: String get() = arguments!!.getString(SUPPLIER_ID_KEY)
    var container by Delegates.notNull<CaseRefreshListener>()
    var scaleListener: ImageScaleListener? = null
    /**
     * Loaded bitmaps are keyed by adapter position, and only while scaleListener is non-null.
     * SparseArray.append falls back to put for a key that is not the largest, so rebinding a
     * position replaces its bitmap.
     */
    val bitmapList by lazy {
        SparseArray<Bitmap>()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host does not implement CaseRefreshListener, container keeps whatever newInstance
        // set.
        if (context is CaseRefreshListener) container = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.swipe_recycler, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setColorResource(R.color.colorPrimary)
        view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).adapter = caseAdapter
        view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).isEnabled = false
        refreshData()
    }

    fun refreshData() {
        // The hosting container may call this again later to reload. The result goes to a new
        // GetSupplierCaseSubscribe each time.
        addSubScribe(ServiceFactory.get(SupplierService::class.java).getSupplierCase(GetSupplierCaseRequest(supplierID)), GetSupplierCaseSubscribe())
    }


    /**
     * RecyclerView 适配器
     *
     */
    inner class CaseAdapter : RecyclerView.Adapter<CaseViewHolder>() {

        val TOP_MARGIN_DP = 16
        val BOTTOM_MARGIN_DP = 11

        override fun onBindViewHolder(holder: CaseViewHolder, position: Int) {
            val containerParams = holder.containerView.layoutParams as ViewGroup.MarginLayoutParams
            containerParams.bottomMargin = context!!.dip(BOTTOM_MARGIN_DP)
            // Only the first row gets the top margin. For example, row 0 has 16dp above and 11dp
            // below, while every other row gets just the 11dp bottom margin, all converted to
            // pixels with dip.
            if (position == 0) {
                containerParams.topMargin = context!!.dip(TOP_MARGIN_DP)
            }
            holder.containerView.layoutParams = containerParams

            val data = caseList[position]
            if (scaleListener != null) {
                // The callback saves the decoded bitmap at this row's position, so showScaleImage
                // can later look it up by the same position.
                holder.casePictureImage.loadBitmapWithScale(data.zpic, holder.casePictureImage) {
                    bitmapList.append(position, it)
                }
            } else {
                holder.casePictureImage.loadBitmap(data.zpic)
            }
            // The click handler uses the position captured when the row was bound. Without a
            // scaleListener, the click does nothing.
            holder.casePictureImage.onClick {
                scaleListener?.showScaleImage(position, holder.casePictureImage)
            }
            holder.caseNameText.text = data.ztitle
        }

        override fun getItemCount(): Int {
            return caseList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CaseViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_case, parent, false)
            return CaseViewHolder(view)
        }

    }

    class CaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val containerView: ConstraintLayout = itemView.findViewById(R.id.containerConstraint)
        val caseNameText: RegularText = itemView.findViewById(R.id.caseNameText)
        val casePictureImage: ImageView = itemView.findViewById(R.id.casePictureImage)

    }

    inner class GetSupplierCaseSubscribe : ResponseSubscriber<List<SupplierCase>>() {
        override fun requestSuccess(message: String, data: List<SupplierCase>) {
            // The whole list is replaced rather than appended to. An empty response leaves the
            // list empty and the adapter showing no rows.
            caseList.clear()
            caseList.addAll(data)
            caseAdapter.notifyDataSetChanged()
            // Each successful load returns the full set of cases, so the list is marked as having
            // no more data right away.
            view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).onNoMore(getString(R.string.hint_no_more_data))
        }

        override fun requestComplete() {
            view!!.findViewById<SwipeRecyclerView>(R.id.swipeRecycler).stopLoadingMore()
            // This runs only after container has been assigned, either by newInstance or by
            // onAttach. Otherwise the notNull delegate throws here.
            container.refreshCaseComplete()
        }

    }

    companion object {
        private const val SUPPLIER_ID_KEY = "supplierID"

        @JvmStatic
        fun newInstance(supplierID: String, container: CaseRefreshListener) =
                CaseFragment().apply {
                    arguments = bundleOf(SUPPLIER_ID_KEY to supplierID)
                    this.container = container
                }
    }

    interface CaseRefreshListener {

        fun refreshCaseComplete()

    }

    interface ImageScaleListener {

        /**
         * The position matches the key used in bitmapList, so an implementation can fetch the
         * already-loaded bitmap for the tapped row.
         */
        fun showScaleImage(position: Int, imageView: ImageView)

    }
}
