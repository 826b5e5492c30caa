/*
 * Lets the user pick participant or supplier certification, but opens the chosen form only once
 * the server confirms real-name certification. On start it fetches the real name and ID card into
 * UserModel. Each tap shows the loading spinner, refetches the full user profile, rebuilds and
 * stores the local User, then either opens the form and finishes or shows the real-name hint
 * dialog. Both flows copy the stored real name and ID card, so they depend on what the start-up
 * lookup or earlier sessions saved.
 */
package com.lannovia.exhibition.personal.certification

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.login.LoginResponseData
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.UserRealName
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel

import org.jetbrains.anko.onClick

class CertificationActivity : BaseActivity() {
    /**
     * Holds the real name returned by getRealNameSubscribe.
     */
    private var realName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certification)
        initCtrl()
        // Runs right after the click handlers are attached, so a tap can start a profile request
        // while this lookup is still pending, and both share the one loading spinner.
        getRealNameSubscribe()
    }

    /**
     * 初始化控件
     */
    private fun initCtrl() {
        val titleBar = findViewById<SimpleTitleBar>(R.id.titleBar2)
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })

        // 参展主体认证
        val participantLayout = findViewById<RelativeLayout>(R.id.participantRelative)
        // The spinner opened here is closed by getUserInfoForParticipant on success or completion.
        participantLayout.onClick {
            showLoading()
            getUserInfoForParticipant()
        }


        // 供应商认证
        val supplierLayout = findViewById<RelativeLayout>(R.id.supplierRelative)
        supplierLayout.onClick {
            showLoading()
            getUserInfoForSupplier()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)

    }

    // 实名认证
    private fun getRealNameSubscribe() {
        // requestFail does nothing itself, so closing the spinner after a failure rests on
        // requestComplete.
        showLoading()
        val baseRequest = BaseRequest()
        val loginService = ServiceFactory.get(LoginService::class.java)
        addSubScribe(
            loginService.getUserRealName(baseRequest),
            object : ResponseSubscriber<UserRealName>() {
                override fun requestSuccess(message: String, data: UserRealName) {
                    closeLoading()
                    // Saving zname and zcode here is what lets the profile flows below copy
                    // realName and idCard into the rebuilt User.
                    UserModel.updateRealName(data.zname)
                    UserModel.updateIDCard(data.zcode)
                    realName = data.zname
                }

                override fun requestFail(responseMessage: String) {

                }

                override fun requestComplete() {
                    closeLoading()
                }
            })
    }

    // 跳转到参展主体认证
    private fun getUserInfoForParticipant() {
        // Fetches the whole profile again instead of trusting the stored User, so the
        // certification check uses the server's current flag.
        val loginService = ServiceFactory.get(LoginService::class.java)
        addSubScribe(
            loginService.getUserInfo(BaseRequest()),
            object : ResponseSubscriber<LoginResponseData>() {
                override fun requestSuccess(
                    message: String,
                    data: LoginResponseData
                ) {
                    closeLoading()

                    // A new User is built from scratch, and each nullable response field falls
                    // back to an empty string, so no field set here is null.
                    val user = User()
                    user.id = data.id ?: ""
                    user.nickname = data.Zuser ?: ""
                    user.sex = data.sex ?: ""
                    user.token = data.userappkey ?: ""
                    user.avatarUrl = data.zheaderpic ?: ""
                    user.address = data.address ?: ""
                    // The mapping crosses names: the response's type becomes identity, while the
                    // response's identity becomes isRealNameCertification, which gates navigation
                    // below.
                    user.identity = data.type ?: ""
                    user.identityStatus = data.renzhengstatus ?: ""
                    user.supplierType = data.typetwo ?: ""
                    user.phone = data.userphone ?: ""
                    user.isBindQQ = data.userqq ?: ""
                    user.isBindWechat = data.userweixin ?: ""
                    user.isRealNameCertification = data.identity ?: ""
                    // Real name and ID card are not in this response; the stored ones are kept.
                    user.idCard = UserModel.getCurrentUser()?.idCard ?: ""
                    user.realName = UserModel.getCurrentUser()?.realName ?: ""
                    StorageUtils.storageRongCloudToken(data.rtoken)

                    // Stored before the check, so the refreshed profile is saved on both branches.
                    UserModel.updateOrInsertUser(user)
                    // Only an exact match with Constants.VALUE_TRUE opens the form, and every
                    // other value shows the hint dialog.
                    if (user.isRealNameCertification == Constants.VALUE_TRUE) {
                        val participantIntent = Intent(this@CertificationActivity, CertificateParticipantActivity::class.java)
                        startActivity(participantIntent)
                        openHorizontally(this@CertificationActivity)
                        // Finishing removes this chooser from the back stack, so backing out of
                        // the form does not return here.
                        finish()


                    } else {
                        // The activity stays open, so the user can tap again once real-name
                        // certification is done.
                        LimitDialog.showRealNameHintDialogWhenLimit(this@CertificationActivity)
                    }
                }

                // Second close point for the spinner opened in the click handler; requestSuccess
                // also closes it.
                override fun requestComplete() {
                    closeLoading()
                }
            })
    }

    // 跳转到供应商认证
    private fun getUserInfoForSupplier() {
        // Same flow as getUserInfoForParticipant, differing only in the target screen, so any
        // change to the User mapping or the gate must be made in both.
        val loginService = ServiceFactory.get(LoginService::class.java)
        addSubScribe(
            loginService.getUserInfo(BaseRequest()),
            object : ResponseSubscriber<LoginResponseData>() {
                override fun requestSuccess(
                    message: String,
                    data: LoginResponseData
                ) {
                    closeLoading()

                    val user = User()
                    user.id = data.id ?: ""
                    user.nickname = data.Zuser ?: ""
                    user.sex = data.sex ?: ""
                    user.token = data.userappkey ?: ""
                    user.avatarUrl = data.zheaderpic ?: ""
                    user.address = data.address ?: ""
                    user.identity = data.type ?: ""
                    user.identityStatus = data.renzhengstatus ?: ""
                    user.supplierType = data.typetwo ?: ""
                    user.phone = data.userphone ?: ""
                    user.isBindQQ = data.userqq ?: ""
                    user.isBindWechat = data.userweixin ?: ""
                    user.isRealNameCertification = data.identity ?: ""
                    user.idCard = UserModel.getCurrentUser()?.idCard ?: ""
                    user.realName = UserModel.getCurrentUser()?.realName ?: ""
                    StorageUtils.storageRongCloudToken(data.rtoken)

                    UserModel.updateOrInsertUser(user)
                    // The supplier form opens on the same real-name flag as the participant form.
                    if (user.isRealNameCertification == Constants.VALUE_TRUE) {
                        val supplierIntent = Intent(this@CertificationActivity, CertificateSupplierActivity::class.java)
                        startActivity(supplierIntent)
                        openHorizontally(this@CertificationActivity)
                        // As in the participant flow, the chooser is finished, so pressing back
                        // from the supplier form skips it.
                        finish()

                    } else {
                        LimitDialog.showRealNameHintDialogWhenLimit(this@CertificationActivity)
                    }
                }

                override fun requestComplete() {
                    closeLoading()
                }
            })
    }


}
