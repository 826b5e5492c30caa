/*
 * Shows the signed-in user's profile settings and lets the user change them: avatar, nickname,
 * identity certification, phone, address, sex and personal description, plus cache clearing and
 * logout. The User passed in the launching Intent is held as userInfo. Each row starts a child
 * activity for a result, and onActivityResult writes the returned value into userInfo and redraws
 * the rows with initUserMessage. Sex is changed in place through a SettingsService request. Every
 * onResume refetches the user from the server, saves it in UserModel and sets realNameStatus,
 * which decides where the identity row leads. Going back returns the edited userInfo to the
 * caller.
 */
package com.lannovia.exhibition.personal.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.app.loadAvatar
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.CacheUtils
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.component.dialog.ConfirmSheet
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.input.EditAddressActivity
import com.lannovia.exhibition.input.MultipleLinesActivity
import com.lannovia.exhibition.login.LoginResponseData
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.UserRealName
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.navigation.NavigationActivity
import org.jetbrains.anko.onClick

/**
 * 用户设置界面
 */
class SettingsActivity : BaseActivity() {

    /**
     * Callers put the User into an Intent and read it back under the same key that userInfo reads
     * from and onBackPressed writes to.
     */
    companion object {
        val USER_INFO_KEY = "userInfo"

        /**
         * Stores the user as a Parcelable extra, so User must be Parcelable for this and for
         * getUserInfo.
         */
        @JvmStatic
        fun setUserInfo(intent: Intent, userInfo: User) {
            intent.putExtra(USER_INFO_KEY, userInfo)
        }

        /**
         * Intent.getParcelableExtra returns null when the extra is absent, so callers must handle
         * a missing user.
         */
        @JvmStatic
        fun getUserInfo(intent: Intent) = intent.getParcelableExtra<User>(USER_INFO_KEY)
    }

    /**
     * Request codes 0 to 5 are all different, which is how onActivityResult tells which child
     * screen has returned.
     */
    private var REQUEST_CODE_AVATAR = 0
    private var realNameStatus: String? = null
    /**
     * Read from the launching intent on first use, which happens in initView. The same object is
     * changed by every edit and is sent back on back press.
     */
    private val userInfo by lazy {
        intent.getParcelableExtra<User>(USER_INFO_KEY)
    }
    /**
     * A single request object is reused for every sex change. Its sex field also tells
     * SetUserSexSubscribe which value the server accepted.
     */
    private val setUserSexRequest by lazy {
        SetUserSexRequest()
    }

    private val REQUEST_CODE_NICKNAME = 1
    private val REQUEST_CODE_REAL_NAME = 2
    private val REQUEST_CODE_BIND_PHONE = 3
    private val REQUEST_CODE_ADDRESS = 4
    private val REQUEST_CODE_USERINFO = 5
    /**
     * The personal description. It is loaded from shared storage in initUserMessage, handed to the
     * editor, and replaced when the editor returns.
     */
    private var usercontent: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Views must be found and filled before initCtrl attaches handlers to them. The loading
        // shown next is closed by getRealNameSubscribe's requestComplete.
        initView()
        initCtrl()
        showLoading()
        getRealNameSubscribe()
    }

    private fun initView() {
        val titleBar = findViewById<SimpleTitleBar>(R.id.titleBar)
        titleBar.setOnActivityBack(View.OnClickListener {
            onBackPressed()
        })
        val versionText = findViewById<RegularText>(R.id.versionText)
        versionText.text = getString(R.string.currentVersion, "1.2.0")
        val cacheCard = findViewById<TextCard>(R.id.cacheCard)
        // The cache size is computed once here and computed again after the cache is cleared.
        cacheCard.content = CacheUtils.getCacheSize()
        initUserMessage()
    }

    /**
     * Redraws every profile row from userInfo. It runs again after each change, so each branch
     * sets visibility both ways. It also reloads usercontent from storage each time.
     */
    private fun initUserMessage() {
        val avatarImage: ImageView = findViewById(R.id.avatarImage)
        loadAvatar(avatarImage, userInfo.avatarUrl)
        val nicknameCard = findViewById<TextCard>(R.id.nicknameCard)
        nicknameCard.content = userInfo.nickname

        // A phone counts as missing when it is empty or equals Constants.VALUE_FALSE. In that case
        // only the warning icon is shown, and the phone text is left unchanged.
        if (TextUtils.isEmpty(userInfo.phone) || userInfo.phone == Constants.VALUE_FALSE ) {
            val phoneNumberWaringImage = findViewById<ImageView>(R.id.phoneNumberWaringImage)
            phoneNumberWaringImage.visibility = View.VISIBLE
        } else {
            val phoneNumberWaringImage = findViewById<ImageView>(R.id.phoneNumberWaringImage)
            phoneNumberWaringImage.visibility = View.GONE
            val phoneNumberText = findViewById<RegularText>(R.id.PhoneNumberContentText)
            phoneNumberText.text = userInfo.phone
        }

        val addressCard = findViewById<TextCard>(R.id.addressCard)
        var address = userInfo.address
        // An address of "0" is treated as no address and shown as empty. The address click handler
        // applies the same rule.
        if (address == "0") {
            address = ""
        }
        addressCard.content = address

        val femaleIndicatorImage: ImageView = findViewById(R.id.femaleIndicatorImage)
        // Only User.FEMALE shows the female indicator. Any other sex value, including an empty
        // one, shows the male indicator.
        femaleIndicatorImage.visibility =
            if (userInfo.sex == User.FEMALE) View.VISIBLE else View.INVISIBLE
        val maleIndicatorImage: ImageView = findViewById(R.id.maleIndicatorImage)
        maleIndicatorImage.visibility =
            if (userInfo.sex == User.FEMALE) View.INVISIBLE else View.VISIBLE

        // A null value from storage becomes an empty string. Empty text shows "请填写", and any other
        // text shows "已填写".
        usercontent = StorageUtils.getSpString("usercontent") ?: ""
        if (usercontent.isNullOrEmpty()){
            findViewById<RegularText>(R.id.personinfoContentText).text = "请填写"
        }else{
            findViewById<RegularText>(R.id.personinfoContentText).text = "已填写"
        }
    }

    private fun initCtrl() {
        val avatarCard = findViewById<RelativeLayout>(R.id.avatarCard)
        // Each editor is started for a result with its own request code. openHorizontally is
        // called after the start so that it applies the slide-in transition.
        avatarCard.onClick {
            val intent = Intent(this@SettingsActivity, AvatarActivity::class.java)
            AvatarActivity.setAvatar(intent, userInfo.avatarUrl)
            startActivityForResult(intent, REQUEST_CODE_AVATAR)
            openHorizontally(this@SettingsActivity)
        }

        val nicknameCard = findViewById<TextCard>(R.id.nicknameCard)
        nicknameCard.onClick {
            // Passes the nickname currently shown on the card rather than userInfo.nickname.
            val nickname = findViewById<TextCard>(R.id.nicknameCard).content
            val intent = Intent(this@SettingsActivity, EditNicknameActivity::class.java)
            EditNicknameActivity.setNickname(intent, nickname)
            startActivityForResult(intent, REQUEST_CODE_NICKNAME)
            openHorizontally(this@SettingsActivity)
        }

        val identityMessageCard = findViewById<RelativeLayout>(R.id.identityMessageCard)
        identityMessageCard.onClick {
            // Only when realNameStatus equals Constants.VALUE_TRUE does the row open the read-only
            // details page, with the name and ID card, and without asking for a result. Otherwise
            // it starts certification.
            if (realNameStatus == Constants.VALUE_TRUE) {
                val intent = Intent(this@SettingsActivity, NameCertificationMessageActivity::class.java)
                NameCertificationMessageActivity.init(intent, userInfo.realName, userInfo.idCard)
                startActivity(intent)
                openHorizontally(this@SettingsActivity)
            } else {
                val intent = Intent(this@SettingsActivity, NameCertificationActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_REAL_NAME)
                openHorizontally(this@SettingsActivity)
            }
        }

        val phoneMessageCard = findViewById<RelativeLayout>(R.id.phoneMessageCard)
        phoneMessageCard.onClick {
            val intent = Intent(this@SettingsActivity, BindPhoneActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_BIND_PHONE)
            openHorizontally(this@SettingsActivity)
        }

        val addressCard = findViewById<TextCard>(R.id.addressCard)
        addressCard.onClick {
            // The address editor is the one child screen started without openHorizontally. Its
            // text travels under MultipleLinesActivity's content key.
            val intent = Intent(this@SettingsActivity, EditAddressActivity::class.java)
            var address = userInfo.address
            if (address == "0") {
                address = ""
            }
            MultipleLinesActivity.setContent(intent, address)
            startActivityForResult(intent, REQUEST_CODE_ADDRESS)
        }
        val maleLinear: LinearLayout = findViewById(R.id.maleLinear)
        maleLinear.onClick {
            // A tap on the sex already set is ignored, so no request is sent.
            if (userInfo.sex != User.MALE)
                setUserSex(User.MALE)
        }
        val femaleLinear: LinearLayout = findViewById(R.id.femaleLinear)
        femaleLinear.onClick {
            if (userInfo.sex != User.FEMALE)
                setUserSex(User.FEMALE)
        }
        val userinfo = findViewById<RelativeLayout>(R.id.personinfo)
        userinfo.onClick {
            val intent = Intent(this@SettingsActivity, EditUserContentActivity::class.java)
            EditUserContentActivity.setContent(intent, usercontent)
            startActivityForResult(intent, REQUEST_CODE_USERINFO)
            openHorizontally(this@SettingsActivity)
        }
        val cacheCard = findViewById<TextCard>(R.id.cacheCard)
        cacheCard.onClick {
            // Clears the cache first, so the size read back afterwards shows what remains.
            CacheUtils.clearAllCache()
            MakeToast.create(R.string.clear_cache_success)
            val cacheCard = findViewById<TextCard>(R.id.cacheCard)
            cacheCard.content = CacheUtils.getCacheSize()
        }
        val exitText = findViewById<RegularText>(R.id.exitText)
        exitText.onClick {
            // Only asks for confirmation. Logging out happens in confirmSheet's onConfirm.
            confirmSheet.show(
                getString(R.string.exit_login),
                getString(R.string.yes),
                android.R.color.holo_red_light
            )
        }
    }

    /**
     * The sex is stored on the shared request before sending, so the subscriber can read it back.
     * The loading shown here is closed in requestComplete.
     */
    private fun setUserSex(sex: String) {
        setUserSexRequest.sex = sex
        showLoading()
        addSubScribe(
            ServiceFactory.get(SettingsService::class.java).setUserSex(setUserSexRequest),
            SetUserSexSubscribe()
        )
    }

    inner class SetUserSexSubscribe : ResponseSubscriber<Any>() {
        /**
         * On success the new sex is saved to UserModel, copied into userInfo, and the rows are
         * redrawn.
         */
        override fun requestSuccess(message: String, data: Any) {
            MakeToast.create(R.string.toast_change_success)
            UserModel.updateSex(setUserSexRequest.sex!!)
            userInfo.sex = setUserSexRequest.sex!!
            initUserMessage()
        }

        override fun requestComplete() {
            closeLoading()
        }
    }

    /**
     * Built on the first logout tap. Confirming stores null for the token and the user header,
     * then starts NavigationActivity. This activity is not finished here.
     */
    val confirmSheet by lazy {
        ConfirmSheet(this, object : ConfirmSheet.OnConfirmListener {
            override fun onConfirm() {
                StorageUtils.storageToken(null)
                StorageUtils.storageUserHeader(null)
                val intent = Intent(this@SettingsActivity, NavigationActivity::class.java)
                startActivity(intent)
            }
        })
    }

    /**
     * Fetches the real name and ID card and writes them to both userInfo and UserModel. onResume
     * and the certification result later read these values back from UserModel.
     */
    private fun getRealNameSubscribe() {
        val request = BaseRequest()
        addSubScribe(
            ServiceFactory.get(LoginService::class.java).getUserRealName(request),
            object : ResponseSubscriber<UserRealName>() {
                override fun requestSuccess(message: String, data: UserRealName) {
                    userInfo.realName = data.zname
                    userInfo.idCard = data.zcode
                    UserModel.updateRealName(data.zname)
                    UserModel.updateIDCard(data.zcode)
                }

                override fun requestComplete() {
                    // Closes the loading that onCreate showed before this request.
                    closeLoading()
                }

                // Failures are ignored silently here
                override fun requestFail(responseMessage: String) {
                }
            }
        )
    }

    /**
     * setResult must come before super.onBackPressed, which finishes the activity, or the caller
     * would not receive the edited user. closeHorizontally runs afterwards for the exit
     * transition.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(USER_INFO_KEY, userInfo)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
        closeHorizontally(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return

        if (requestCode == REQUEST_CODE_AVATAR) { // 更换头像
            val avatar = AvatarActivity.getAvatar(data)
            // A null value from the child leaves userInfo and the screen unchanged. The other
            // branches follow the same rule.
            if (avatar != null) {
                userInfo.avatarUrl = avatar
                initUserMessage()
            }
        } else if (requestCode == REQUEST_CODE_NICKNAME) { // 更换昵称
            val nickname = EditNicknameActivity.getNickname(data)
            if (nickname != null) {
                userInfo.nickname = nickname
                initUserMessage()
            }
        } else if (requestCode == REQUEST_CODE_REAL_NAME) {
            // The certificated name comes back in the result. The ID card is instead read from
            // UserModel.
            val certificatedName = NameCertificationActivity.getCertificatedName(data)
            if (certificatedName != null) {
                userInfo.realName = certificatedName
                // 身份证号由认证页存入 UserModel
                userInfo.idCard = UserModel.getCurrentUser()?.idCard ?: ""
                initUserMessage()
            }
        } else if (requestCode == REQUEST_CODE_BIND_PHONE) {
            val phone = BindPhoneActivity.getPhone(data)
            if (phone != null) {
                userInfo.phone = phone
                initUserMessage()
            }
        } else if (requestCode == REQUEST_CODE_ADDRESS) {
            val address = MultipleLinesActivity.getContent(data)
            if (address != null) {
                userInfo.address = address
                initUserMessage()
            }
        }else if (requestCode == REQUEST_CODE_USERINFO) {
            // Sets the label directly. Calling initUserMessage would reload usercontent from
            // storage rather than use the returned text.
            val content = MultipleLinesActivity.getContent(data)!!
            usercontent = content
            findViewById<RegularText>(R.id.personinfoContentText).text = "已填写"
        }
    }

    /**
     * Runs on every resume, including the first one and each return from a child screen. It shows
     * no loading, so requestComplete has nothing to close.
     */
    override fun onResume() {
        super.onResume()
        addSubScribe(
            ServiceFactory.get(LoginService::class.java).getUserInfo(BaseRequest()),
            object : ResponseSubscriber<LoginResponseData>() {
                override fun requestSuccess(message: String, data: LoginResponseData) {
                    // 存储用户信息
                    val userInfo = User()
                    // This local User hides the activity's userInfo field. The server data goes
                    // only to UserModel, and the rows drawn from the field are not redrawn here.
                    // Null server fields become empty strings.
                    userInfo.id = data.id ?: ""
                    userInfo.nickname = data.Zuser ?: ""
                    userInfo.sex = data.sex ?: ""
                    userInfo.token = data.userappkey ?: ""
                    userInfo.avatarUrl = data.zheaderpic ?: ""
                    userInfo.address = data.address ?: ""
                    userInfo.identity = data.type ?: ""
                    userInfo.identityStatus = data.renzhengstatus ?: ""
                    userInfo.supplierType = data.typetwo ?: ""
                    userInfo.phone = data.userphone ?: ""
                    userInfo.isBindQQ = data.userqq ?: ""
                    userInfo.isBindWechat = data.userweixin ?: ""
                    userInfo.isRealNameCertification = data.identity ?: ""
                    // The stored ID card and real name are kept; getRealNameSubscribe writes them.
                    userInfo.idCard = UserModel.getCurrentUser()?.idCard ?: ""
                    userInfo.realName = UserModel.getCurrentUser()?.realName ?: ""
                    // Saves the chat token from the same response.
                    StorageUtils.storageRongCloudToken(data.rtoken)
                    UserModel.updateOrInsertUser(userInfo)
                    // realNameStatus stays null until this response arrives, and until then tapping
                    // the identity row opens NameCertificationActivity.
                    realNameStatus =
                        userInfo.isRealNameCertification
                    // Updates only the identity row. The label is "已认证" when certified and "去认证"
                    // otherwise, and the warning icon is hidden only when certified.
                    if (realNameStatus == Constants.VALUE_TRUE) {
                            val identityWaringImage = findViewById<ImageView>(R.id.identityWaringImage)
                            identityWaringImage.visibility = View.GONE
                            val identityContentText = findViewById<RegularText>(R.id.identityContentText)
                            identityContentText.text = "已认证"
                        } else {
                            val identityWaringImage = findViewById<ImageView>(R.id.identityWaringImage)
                            identityWaringImage.visibility = View.VISIBLE
                            val identityContentText = findViewById<RegularText>(R.id.identityContentText)
                            identityContentText.text = "去认证"
                    }
                }

                override fun requestComplete() {
                }
            })
    }
}
