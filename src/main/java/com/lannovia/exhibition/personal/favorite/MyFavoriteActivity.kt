/*
 * Hosts three favorite-list tabs in one frame and lets a child list open a call-or-chat sheet for
 * a supplier contact. showCommunicatedDialog stores the contact's id, name and phone in shared
 * fields, then shows the lazily built sheet. The sheet's callbacks read those fields to start a
 * private chat, or to ask for the call permission, whose success runs callPhone. turnToFragment
 * switches tabs by hiding the current fragment and then showing or adding the target, tagged with
 * its class name.
 */
package com.lannovia.exhibition.personal.favorite

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.PermissionActivity
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.component.TabSelectButton
import com.lannovia.exhibition.component.dialog.CommunicationSheet
import com.lannovia.exhibition.supplier.SupplierListFragment
import kotlinx.android.synthetic.main.activity_my_favorite.*
import org.jetbrains.anko.onClick

/**
 * 我的收藏
 */
class MyFavoriteActivity
    : PermissionActivity()
    , SupplierListFragment.CommunicatedView {

    var communicateID: String? = null
    var communicateName: String? = null
    var communicatePhone: String? = null

    // The sheet is built on first show. Its listeners read the communicate fields at click time,
    // so they always see the values from the latest showCommunicatedDialog call.
    val communicateDialog: CommunicationSheet by lazy {
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {
            override fun onCall() {
                requestPermission()
            }

            override fun onChat() {
                // The !! assertions rely on showCommunicatedDialog having set both fields before
                // the sheet was shown.
                RongCloud.startPrivateChat(this@MyFavoriteActivity, communicateID!!, communicateName!!)
            }
        })
    }

    override fun showCommunicatedDialog(id: String, userName: String, userPhone: String) {
        communicateID = id
        communicateName = userName
        communicatePhone = userPhone

        communicateDialog.show()
    }

    override val requestMessage: Int = R.string.request_permission_message_phone
    override var permissionArray: Array<String> = arrayOf(Manifest.permission.CALL_PHONE)
    override val requestCode: Int = 0
    // This runs only after CALL_PHONE is granted, which ACTION_CALL needs.
    override val successFun: (List<String>) -> Unit = { callPhone() }

    private fun callPhone() {
        // Dials directly instead of opening the dialer, using the phone stored by
        // showCommunicatedDialog.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$communicatePhone"))
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_favorite)

        initView()
    }

    private fun initView() {
        // 返回按钮
        backFrame.onClick { onBackPressed() }

        // tab
        val fragmentList = arrayListOf<BaseFragment>(
                FavoriteSupplierFragment(),
                FavoritePackageListFragment(),
                FavoriteDrawingListFragment()
        )
        // A recreated screen gets back the tabs added before: those are kept, and the one still
        // shown is the current one, so opening the first tab hides it.
        fragmentList.indices.forEach { index ->
            (supportFragmentManager.findFragmentByTag(fragmentList[index].javaClass.simpleName) as BaseFragment?)?.let {
                fragmentList[index] = it
                if (!it.isHidden) currentFragment = it
            }
        }

        val titlesArray = arrayOf(
                getString(R.string.supplier_page),
                getString(R.string.packagex),
                getString(R.string.drawing)
        )

        selectTab.setTexts(titlesArray)
        selectTab.setOnItemClickedListener(object : TabSelectButton.OnItemClickedListener {
            override fun onItemClicked(position: Int) {
                // position follows the same order as titlesArray, so the tab texts and the
                // fragment list must stay aligned.
                turnToFragment(fragmentList[position])
            }
        })

        turnToFragment(fragmentList[0])
    }

    var currentFragment: BaseFragment? = null
    private fun turnToFragment(toFragment: BaseFragment) {
        // Reselecting the visible tab does nothing, which avoids an empty transaction.
        if (toFragment == currentFragment) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()

        currentFragment?.let { transaction.hide(it) }

        if (toFragment.isAdded) {
            transaction.show(toFragment)
        } else {
            // initView looks up this class-name tag after recreation, so changing it breaks
            // restoring the tabs.
            transaction.add(R.id.fragmentFrame, toFragment, toFragment.javaClass.simpleName)
        }

        // This is set before commit, which applies asynchronously, so the field tracks the
        // requested tab.
        currentFragment = toFragment
        transaction.commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        closeHorizontally()
    }
}
