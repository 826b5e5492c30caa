/*
 * Shows three tabs of drawings (my published, my sold and my bought), each backed by a fragment
 * that is added on its first selection and afterwards only hidden or shown. The title-bar menu
 * sends the current user to a different place depending on their identity and supplier type. At
 * creation the screen asks DrawingService for two filter lists, space and orientation. Their
 * replies fill spaceFilterList and orientationFilterList, which are handed to
 * PublishDrawingActivity. A designer who taps the menu before both replies arrive therefore passes
 * lists that are still empty.
 */
package com.lannovia.exhibition.personal.drawing

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.app.openVertically
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.component.filter.FilterBean
import com.lannovia.exhibition.component.filter.FilterItem
import com.lannovia.exhibition.component.filter.FilterSelector
import com.lannovia.exhibition.component.list.SwipeRecyclerView
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.drawing.DRAWING_TYPE_MY_BUY
import com.lannovia.exhibition.drawing.DRAWING_TYPE_MY_SALE
import com.lannovia.exhibition.drawing.DrawingFilter
import com.lannovia.exhibition.drawing.DrawingService
import com.lannovia.exhibition.drawing.GetDrawingFilterRequest
import com.lannovia.exhibition.drawing.PublishDrawingActivity
import com.lannovia.exhibition.drawing.PublishedDrawingFragment
import com.lannovia.exhibition.home.FindSupplierActivity
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel

class DrawingTradeActivity : BaseActivity() {

    /**
     * Filled only by GetDrawingFilterSubscribe for the SPACE_FILTER_TYPE request, and cleared and
     * refilled on each successful reply.
     */
    val spaceFilterList: ArrayList<StringPair> by lazy { arrayListOf<StringPair>() }
    val orientationFilterList: ArrayList<StringPair> by lazy { arrayListOf<StringPair>() }

    /**
     * Sent as the request type and matched again in GetDrawingFilterSubscribe to pick which list a
     * reply fills, so the two values must stay distinct.
     */
    val SPACE_FILTER_TYPE = "2"
    val ORIENTATION_FILTER_TYPE = "3"

    /**
     * The tab fragments in tab order; an index here is both the FilterSelector item position and
     * the fragment manager tag.
     */
    var fragmentList: ArrayList<BaseFragment>? = null
    /**
     * Null until the first tab selection, unless a visible fragment was restored from an earlier
     * instance.
     */
    var currentFragment: BaseFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawing_trade)
        initView()
    }

    private fun initView() {
        // 设计师在此出售图纸, 其他身份发布需求
        findViewById<SimpleTitleBar>(R.id.titleBar).setMenuText(if (User.TYPE_DESIGNER == UserModel.getCurrentUser()?.supplierType)
            R.string.hpd_publish_drawing else R.string.publish_demand)
                .setMenuTextColor(R.color.textPrimary)
                .setOnMenuClick(View.OnClickListener {
                    // The user is read again at click time, so the route follows the current login
                    // even though the menu text was fixed once in initView.
                    val user = UserModel.getCurrentUser()
                    if (null != user) {
                        // Only participants are sent on to FindSupplierActivity, and designers to
                        // PublishDrawingActivity with the fit space and orientation lists loaded
                        // below. Every other identity gets the publication limit dialog.
                        if (User.IDENTITY_PARTICIPANT == user.identity) {
                            startActivity(Intent(this@DrawingTradeActivity, FindSupplierActivity::class.java).also {
                                FindSupplierActivity.setInitType(it, User.TYPE_FACTORY)
                            })
                            openVertically(this)
                        } else if (User.TYPE_DESIGNER == user.supplierType) {
                            startActivity(Intent(this@DrawingTradeActivity, PublishDrawingActivity::class.java).also {
                                PublishDrawingActivity.setFitData(it, spaceFilterList, orientationFilterList)
                            })
                            openHorizontally()
                        } else {
                            LimitDialog.showPublicationLimit(this@DrawingTradeActivity, user.identity)
                        }
                    } else {
                        Toast.makeText(this@DrawingTradeActivity, "用户未登录", Toast.LENGTH_SHORT).show()
                    }
                })
                .setOnActivityBack(View.OnClickListener { onBackPressed() })

        // Order must match fragmentList, because a selected item's position indexes fragmentList
        // directly.
        val drawingTabList = arrayListOf<FilterBean>().also {
            it.add(FilterBean("xxx1", R.string.drawing_of_my_published))
            it.add(FilterBean("xxx2", R.string.drawing_of_my_sale))
            it.add(FilterBean("xxx3", R.string.drawing_of_my_buy))
        }
        fragmentList = arrayListOf(PublishedDrawingFragment(),
                DrawingTradeFragment.newInstance(DRAWING_TYPE_MY_SALE),
                DrawingTradeFragment.newInstance(DRAWING_TYPE_MY_BUY))
        // A recreated screen gets back the tabs added before, tagged with their position: those
        // are kept, and the one still shown is the current one, so the first selection hides it.
        fragmentList!!.indices.forEach { index ->
            (supportFragmentManager.findFragmentByTag(index.toString()) as BaseFragment?)?.let {
                fragmentList!![index] = it
                if (!it.isHidden) currentFragment = it
            }
        }
        findViewById<FilterSelector>(R.id.drawingTab).onItemSelectedListener = object : FilterSelector.OnItemSelectedListener {
            override fun onItemSelected(selectedView: FilterItem, selectedData: FilterBean?) {
                // A position outside 0..2 would throw, since there are exactly three fragments.
                val position = selectedView.position
                turnToFragment(fragmentList!![position])
            }

            override fun onItemUnselected(selectedView: FilterItem, selectedData: FilterBean?) {

            }
        }
        findViewById<FilterSelector>(R.id.drawingTab).setItem(drawingTabList)
        // Two independent requests that may finish in either order; each subscriber writes only
        // the list for its own type.
        addSubScribe(ServiceFactory.get(DrawingService::class.java).getDrawingFilter(GetDrawingFilterRequest(SPACE_FILTER_TYPE))
                , GetDrawingFilterSubscribe(SPACE_FILTER_TYPE))
        addSubScribe(ServiceFactory.get(DrawingService::class.java).getDrawingFilter(GetDrawingFilterRequest(ORIENTATION_FILTER_TYPE))
                , GetDrawingFilterSubscribe(ORIENTATION_FILTER_TYPE))
    }

    /**
     * The type picks the target list; any value other than the two constants leaves both lists
     * unchanged.
     */
    inner class GetDrawingFilterSubscribe(val type: String) : ResponseSubscriber<List<DrawingFilter>>() {
        override fun requestSuccess(message: String, data: List<DrawingFilter>) {
            // Each DrawingFilter becomes a pair of its zid and zval, and the whole reply replaces
            // the target list's old contents.
            val filterList = arrayListOf<StringPair>()
            data.forEach {
                filterList.add(StringPair(it.zid, it.zval))
            }
            when (type) {
                SPACE_FILTER_TYPE -> {
                    spaceFilterList.clear()
                    spaceFilterList.addAll(filterList)
                }
                ORIENTATION_FILTER_TYPE -> {
                    orientationFilterList.clear()
                    orientationFilterList.addAll(filterList)
                }
            }
        }

        override fun requestComplete() {
            // Loading closes only once both lists are non-empty, so the first reply leaves it open
            // and an empty successful reply keeps it open.
            if (spaceFilterList.isNotEmpty() && orientationFilterList.isNotEmpty()) {
                closeLoading()
            }
        }

        override fun requestFail(responseMessage: String) {
            // A single failure closes loading and stops refreshing on swipeRecycler even while the
            // other request is still pending.
            super.requestFail(responseMessage)
            closeLoading()
            findViewById<SwipeRecyclerView>(R.id.swipeRecycler).setRefreshing(false)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super, so the horizontal close transition applies to the finishing activity.
        closeHorizontally(this)
    }

    /**
     * Hiding keeps a fragment's state when you switch away and back. A fragment is added, with its
     * position in fragmentList as tag, only on its first selection.
     */
    private fun turnToFragment(toFragment: BaseFragment) {
        // Reselecting the shown tab does nothing, which avoids an empty transaction.
        if (currentFragment == toFragment) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (null != currentFragment) {
            transaction.hide(currentFragment!!)
        }
        if (toFragment.isAdded) {
            transaction.show(toFragment)
        } else {
            // The tag is the index that initView looks up to recover this fragment after the
            // screen is recreated.
            transaction.add(R.id.drawingFrame, toFragment, fragmentList!!.indexOf(toFragment).toString())
        }
        // Updated before commit, which is asynchronous, so a quick second selection hides the
        // right fragment.
        currentFragment = toFragment
        transaction.commit()
    }
}
