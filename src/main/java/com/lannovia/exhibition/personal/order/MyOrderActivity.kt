/*
 * Shows the user's orders, with a drop-down grid of six order types above a frame that holds one
 * MyOrderFragment per chosen type. Picking a type updates the title, collapses the grid and swaps
 * fragments by hiding the current one and showing or adding the target, so fragments that were
 * already added stay in the fragment manager under their type tag. As a
 * SupplierListFragment.CommunicatedView it also stores a contact's id, name and phone and opens a
 * CommunicationSheet. The sheet's call action goes through the phone-permission request, and its
 * chat action opens a RongCloud private chat, so showCommunicatedDialog must run first to fill the
 * fields both actions read.
 */
package com.lannovia.exhibition.personal.order

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.PermissionActivity
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.dialog.CommunicationSheet
import com.lannovia.exhibition.supplier.SupplierListFragment

import kotlinx.android.synthetic.main.activity_my_order.*
import org.jetbrains.anko.onClick

class MyOrderActivity : PermissionActivity(), SupplierListFragment.CommunicatedView {

    var currentFragment: MyOrderFragment? = null
    var selectIconDegree: Float = 0f
    override val requestCode = 0
    override val requestMessage = R.string.request_permission_message_phone
    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)
    /**
     * The sheet's call button only calls requestPermission, and callPhone is reached through this
     * hook instead.
     */
    override val successFun: (List<String>) -> Unit = { callPhone() }

    var communicateID: String? = null
    var communicateName: String? = null
    var communicatePhone: String? = null

    override fun showCommunicatedDialog(id: String, userName: String, userPhone: String) {
        communicateID = id
        communicateName = userName
        communicatePhone = userPhone
        communicateDialog.show()
    }

    /**
     * Built once on first use and reused; the listeners read the contact fields when tapped, so
     * each showing acts on the contact most recently passed to showCommunicatedDialog.
     */
    val communicateDialog: CommunicationSheet by lazy {
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {
            override fun onCall() {
                requestPermission()
            }

            override fun onChat() {
                // The non-null assertions depend on showCommunicatedDialog having stored the id
                // and name before the sheet was shown.
                RongCloud.startPrivateChat(this@MyOrderActivity, communicateID!!, communicateName!!)
            }
        })
    }

    private fun callPhone() {
        // isEmpty is true for both null and "", so no dial intent is built from a missing number.
        if (TextUtils.isEmpty(communicatePhone)) {
            MakeToast.create("暂无联系电话")
            return
        }

        // ACTION_CALL places the call without a dialer confirmation step, which is why the
        // CALL_PHONE permission is requested first.
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + communicatePhone)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)

        initView()

        initCtrl()
    }

    private fun initView() {
        // Three columns, so the six types below lay out as two rows.
        orderTypeRecycler.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        val typeList = arrayListOf(
                StringPair(ORDER_TYPE_ALL, getString(R.string.order_all)),
                StringPair(ORDER_TYPE_FACTORY, getString(R.string.order_factory)),
                StringPair(ORDER_TYPE_RENT, getString(R.string.order_rent)),
                StringPair(ORDER_TYPE_COMPANY, getString(R.string.order_company)),
                StringPair(ORDER_TYPE_DESIGNER, getString(R.string.order_designer)),
                StringPair(ORDER_TYPE_PACKAGE, getString(R.string.order_package))
        )
        titleText.text = getString(R.string.order_all)
        orderTypeRecycler.adapter = OrderTypeAdapter(this, typeList,
                {
                    // A tap records the type and title, then reuses the title frame's click
                    // handler so the grid collapses and the arrow rotates back before the fragment
                    // switch.
                    selectedType = it.first!!
                    titleText.text = it.second
                    titleFrame.performClick()
                    turnToFragment()
                })

        // Shows the ORDER_TYPE_ALL fragment at start, since selectedType is initialised to that
        // value before onCreate runs.
        turnToFragment()
    }

    var selectedType: String = ORDER_TYPE_ALL

    private fun turnToFragment() {
        // A fragment already added under this type's tag is reused, so its state is kept;
        // otherwise a new one is made.
        var toFragment = supportFragmentManager.findFragmentByTag(selectedType) as MyOrderFragment?
        if (toFragment == null) {
            toFragment = MyOrderFragment.newInstance(selectedType)
        }

        // Reselecting the type that is already shown leaves the transaction untouched.
        if (currentFragment == toFragment) return

        val transaction = supportFragmentManager.beginTransaction()

        if (currentFragment != null) {
            transaction.hide(currentFragment)
        }

        if (toFragment.isAdded) {
            transaction.show(toFragment)
        } else {
            // Adding with selectedType as the tag is what lets the lookup above find this fragment
            // on later switches.
            transaction.add(R.id.orderFragmentFrame, toFragment, selectedType)
        }

        currentFragment = toFragment
        transaction.commit()
    }

    inner class OrderTypeAdapter(
            val context: Context,
            val dataList: ArrayList<StringPair>,
            val selectedFunc: (StringPair) -> Unit) : RecyclerView.Adapter<OrderTypeViewHolder>() {

        /**
         * Starts at 0 to match the ORDER_TYPE_ALL entry that is first in the list and shown by
         * default.
         */
        var selectPosition: Int = 0

        override fun getItemCount(): Int {
            // Fixed at 6, matching the six entries initView passes in.
            return 6
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): OrderTypeViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_order_type_grid, parent, false)
            return OrderTypeViewHolder(view)
        }

        override fun onBindViewHolder(holder: OrderTypeViewHolder, position: Int) {
            val data = dataList[position]
            holder.typeText.text = data.second
            holder.typeText.isSelected = selectPosition == position

            holder.typeText.onClick {
                // notifyDataSetChanged rebinds every item from selectPosition, so only the tapped
                // cell ends up selected whatever this toggle set.
                holder.typeText.isSelected = !holder.typeText.isSelected
                selectPosition = position
                notifyDataSetChanged()
                selectedFunc(data)
            }
        }
    }

    private fun initCtrl() {
        titleFrame.onClick {
            selectFrame.visibility = if (selectFrame.visibility == View.VISIBLE)
                View.GONE else View.VISIBLE
            rotate()
        }

        backFrame.onClick { onBackPressed() }
    }

    /**
     * Rotates from the stored angle by 180 and keeps the total, so the arrow alternates direction:
     * the first tap goes 0 to 180, the next 180 to 360.
     */
    private fun rotate() {
        ObjectAnimator
                .ofFloat(titleIndicatorImage, "rotation", selectIconDegree, selectIconDegree + 180f)
                .apply {
                    duration = 200
                }
                .start()
        selectIconDegree += 180f
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the exit transition applies to the finishing activity.
        closeHorizontally(this)
    }
}
