/*
 * Main screen that hosts the home, message and personal tabs in a view pager with custom tab
 * icons. It also serves as the supplier list's callback for contacting a supplier by phone or
 * chat. Launching intents carry an optional user and a one-shot certification flag, which receive
 * reads both at creation and in onNewIntent, and chat is connected when a stored token exists. The
 * contact fields set in showCommunicatedDialog are read later by the sheet's buttons, so they must
 * be assigned before the sheet is shown.
 */
package com.lannovia.exhibition.navigation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.text.TextUtils
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.needCertificationIdentityWithLogin
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.ClickableIcon
import com.lannovia.exhibition.component.clickableIcon
import com.lannovia.exhibition.component.dialog.CommunicationSheet
import com.lannovia.exhibition.home.HomeFragment
import com.lannovia.exhibition.message.MessageFragment
import com.lannovia.exhibition.message.SystemMessageFragment
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.personal.PersonalFragment
import com.lannovia.exhibition.supplier.SupplierListFragment
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

/**
 * 首页：首页、消息、我的 三个标签
 */
class NavigationActivity : BaseActivity(), SupplierListFragment.CommunicatedView {

    companion object {
        private const val USER_KEY = "user"
        private const val CERTIFICATION_HINT_KEY = "certificationHint"

        /**
         * JvmStatic lets Java callers use these as plain static methods when filling the launching
         * intent.
         */
        @JvmStatic
        fun putUserInfo(user: User, intent: Intent) {
            intent.putExtra(USER_KEY, user)
        }

        @JvmStatic
        fun showCertificationHint(intent: Intent) {
            intent.putExtra(CERTIFICATION_HINT_KEY, true)
        }
    }

    val ui = NavigationActivityUI()
    /**
     * One instance of each tab, kept for the activity's lifetime, and the adapter hands out these
     * same instances by position.
     */
    val fragments: List<Fragment> by lazy { listOf(HomeFragment(), MessageFragment(), PersonalFragment()) }

    /* 签到后带来的用户信息 */
    var user: User? = null

    private var communicateID = ""
    private var communicateName = ""
    private var communicatePhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ui.createView(AnkoContext.create(this, this)))
        receive(intent)

        val titles = arrayOf(R.string.tab_home, R.string.tab_message, R.string.tab_personal)
        // A limit equal to the page count keeps all three pages alive, so switching tabs never
        // destroys a tab's view.
        ui.fragmentViewPager.offscreenPageLimit = fragments.size
        ui.fragmentViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = fragments.size
        }
        ui.navigationTab.setupWithViewPager(ui.fragmentViewPager)
        for (i in titles.indices) {
            // Each tab gets a custom icon view, and only index 0 starts selected, matching the
            // pager's first page.
            val icon = AnkoContext.create(this, ui.navigationTab).clickableIcon {
                setProperty(selectedColor, unselectedColor, selectedImageSrc, unselectedImageSrc,
                        titles[i], titles[i], sp(12), dip(22), dip(22))
                tabSelected = i == 0
            }
            ui.navigationTab.getTabAt(i)?.customView = icon
        }
        ui.navigationTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                (tab.customView as? ClickableIcon)?.tabSelected = true
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                (tab.customView as? ClickableIcon)?.tabSelected = false
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        connectChat()
    }

    /** 有融云 token 时连接聊天 */
    private fun connectChat() {
        val rongToken = StorageUtils.getRongCloudToken()
        // Connecting is skipped when no token is stored, and the !! holds because isEmpty also
        // rejects null.
        if (!TextUtils.isEmpty(rongToken)) {
            RongCloud.connect(rongToken!!, applicationInfo, this)
        }
    }

    /** 登录链回到已在运行的首页：与 onCreate 一样接收用户、连接聊天，消息页按该用户重新加载 */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        receive(intent)
        // Only intents that carry a user reconnect chat and refresh the system messages, while
        // others just replace the stored intent.
        if (intent.hasExtra(USER_KEY)) {
            connectChat()
            // the pager's live message tab (a restored launcher holds other instances than fragments)
            (supportFragmentManager.fragments.filterIsInstance<MessageFragment>().firstOrNull()?.childFragmentManager
                    ?.findFragmentById(R.id.systemMessageFragment) as? SystemMessageFragment)?.refreshData()
        }
    }

    private fun receive(intent: Intent) {
        setIntent(intent)
        // A missing user extra keeps the previous user instead of clearing it.
        intent.getParcelableExtra<User>(USER_KEY)?.let { user = it }
        if (intent.getBooleanExtra(CERTIFICATION_HINT_KEY, false)) {
            // Removing the flag makes the hint one-shot: the intent kept by setIntent no longer
            // asks for it on a later read.
            intent.removeExtra(CERTIFICATION_HINT_KEY)
            needCertificationIdentityWithLogin()
        }
    }

    override fun showCommunicatedDialog(id: String, userName: String, userPhone: String) {
        communicateID = id
        communicateName = userName
        communicatePhone = userPhone
        // The sheet is created on its first show and then reused, and it always reads the contact
        // stored most recently.
        communicateDialog.show()
    }

    private val communicateDialog: CommunicationSheet by lazy {
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {
            override fun onCall() {
                if (TextUtils.isEmpty(communicatePhone)) {
                    MakeToast.create("暂无联系电话")
                    return
                }
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission at runtime.
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + communicatePhone)))
            }

            override fun onChat() {
                RongCloud.startPrivateChat(this@NavigationActivity, communicateID, communicateName)
            }
        })
    }
}
