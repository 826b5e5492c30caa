/*
 * Personal tab that shows the current user's nickname and avatar, plus a function list whose
 * entries depend on the user's identity. It also has entries for settings, feedback, service,
 * about, certification and the supplier home page. onResume re-reads the current user every time
 * and, when someone is logged in, fetches a count into the function list's collectionCount. Most
 * entries pass the current user to needLogin before opening a screen.
 */
package com.lannovia.exhibition.personal

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.loadAvatar
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.input.FeedbackActivity
import com.lannovia.exhibition.message.UnReadCount
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.personal.certification.CertificationActivity
import com.lannovia.exhibition.personal.certification.ParticipantCertificationActivity
import com.lannovia.exhibition.personal.certification.SupplierCertificationActivity
import com.lannovia.exhibition.personal.favorite.FavoriteService
import com.lannovia.exhibition.personal.home.SetDesignerHomePageActivity
import com.lannovia.exhibition.personal.home.SetSupplierHomePageActivity
import com.lannovia.exhibition.personal.setting.AboutUsActivity
import com.lannovia.exhibition.personal.setting.SettingsActivity
import kotlinx.android.synthetic.main.fragment_personal.*
import org.jetbrains.anko.onClick

/**
 * 我的：头像昵称、功能列表、反馈、客服、关于我们、认证和主页设置
 */
class PersonalFragment : BaseFragment() {

    /**
     * Lazy, so the adapter is created once per fragment and survives view recreation, while
     * onResume keeps refilling it.
     */
    private val functionalAdapter by lazy { FunctionalAdapter(activity) }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_personal, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        functionRecycler.layoutManager = LinearLayoutManager(context)
        functionRecycler.isNestedScrollingEnabled = false
        functionRecycler.adapter = functionalAdapter

        headerLinear.onClick {
            needLogin(UserModel.getCurrentUser()) {
                val settingsIntent = Intent(activity, SettingsActivity::class.java)
                // The user is read again inside the block, and the !! throws if no user is current
                // at that moment.
                SettingsActivity.setUserInfo(settingsIntent, UserModel.getCurrentUser()!!)
                startActivity(settingsIntent)
                openHorizontal()
            }
        }
        feedbackText.onClick { needLogin(UserModel.getCurrentUser()) { open(FeedbackActivity::class.java) } }
        // The service and about-us entries open without any login check.
        serviceText.onClick { open(ServiceActivity::class.java) }
        aboutUsText.onClick { open(AboutUsActivity::class.java) }
        certificationText.onClick {
            val user = UserModel.getCurrentUser()
            needLogin(user) {
                // Suppliers and participants get their own certification screens, and every other
                // identity, including none, falls to the general one.
                when (user!!.identity) {
                    User.IDENTITY_SUPPLIER -> open(SupplierCertificationActivity::class.java)
                    User.IDENTITY_PARTICIPANT -> open(ParticipantCertificationActivity::class.java)
                    else -> open(CertificationActivity::class.java)
                }
            }
        }
        homePageText.onClick {
            // This entry has no login check: onResume shows it only for supplier identities, and
            // the !! requires a current user.
            val user = UserModel.getCurrentUser()!!
            // Designers get their own home-page screen, and every other supplier type uses the
            // shared one.
            val homePageIntent = Intent(activity, if (user.supplierType == User.TYPE_DESIGNER)
                SetDesignerHomePageActivity::class.java else SetSupplierHomePageActivity::class.java)
            // The extra carries the type's display label, with factory as the default, e.g.
            // TYPE_RENT puts the rent string.
            homePageIntent.putExtra("type_string", getString(when (user.supplierType) {
                User.TYPE_RENT -> R.string.rent
                User.TYPE_COMPANY -> R.string.company
                User.TYPE_DESIGNER -> R.string.designer
                else -> R.string.factory
            }))
            startActivity(homePageIntent)
            openHorizontal()
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次回到此页都按当前用户刷新，登录、退出和认证后都会变化
        val user = UserModel.getCurrentUser()
        // A logged-out user sees the login hint and gets the no-identity function set.
        nicknameText.text = user?.nickname ?: getString(R.string.hint_login)
        loadAvatar(avatarImage, user?.avatarUrl)
        functionalAdapter.initFunction(user?.identity ?: User.IDENTITY_NONE)
        homePageText.visibility = if (user?.identity == User.IDENTITY_SUPPLIER) View.VISIBLE else View.GONE
        // The count request runs only when someone is logged in, and it runs again on every
        // resume.
        if (user != null) {
            addSubScribe(ServiceFactory.get(FavoriteService::class.java).getFollowCount(BaseRequest()),
                    object : ResponseSubscriber<UnReadCount>() {
                        override fun requestSuccess(message: String, data: UnReadCount) {
                            // A non-numeric count becomes 0 instead of throwing.
                            functionalAdapter.collectionCount = data.count.toIntOrNull() ?: 0
                        }

                        override fun requestComplete() {
                        }
                    })
        }
    }

    /**
     * Shared launcher for screens that need no extras, with the horizontal transition.
     */
    private fun open(activityClass: Class<*>) {
        startActivity(Intent(activity, activityClass))
        openHorizontal()
    }
}
