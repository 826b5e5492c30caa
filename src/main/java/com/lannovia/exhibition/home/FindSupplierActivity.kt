/*
 * Collects a supplier-demand form and publishes it through DemandsService. onCreate sets up the
 * views and click handlers. It then loads the registration budget list, which also reloads on
 * swipe-to-refresh, builds the bottom city-picker popup and requests the user's real name; both
 * requests close the loading indicator when they complete. Field values come from card widgets,
 * the city popup and child activities whose results arrive in onActivityResult. The submit handler
 * checks them in a fixed order, copies them into one reused PublishDemandsRequest and sends it,
 * and a type passed in the intent extra under TYPE_KEY preselects the supplier type.
 */
package com.lannovia.exhibition.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.InputType
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeVertically
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.base.BaseRequest
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.StringPair
import com.lannovia.exhibition.citys.CityPicker
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.dialog.DateDialog
import com.lannovia.exhibition.component.dialog.PublishSuccessDialog
import com.lannovia.exhibition.component.dialog.WheelDialog
import com.lannovia.exhibition.input.MessageActivity
import com.lannovia.exhibition.login.LoginService
import com.lannovia.exhibition.login.UserRealName
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel
import com.lannovia.exhibition.utils.DateUtils
import kotlinx.android.synthetic.main.activity_find_supplier.*
import org.jetbrains.anko.onClick

/**
 * Also serves as the swipe-refresh listener, so a pull on rootSwipe calls onRefresh and reloads
 * the budget list.
 */
class FindSupplierActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the budget picker; onActivityResult matches results to the picker that
     * opened them by comparing against this and the other codes.
     */
    private var REQUEST_CODE_BUDGET = 0
    /**
     * Built on first use by invoking the factory with this activity; shown by
     * PublishDemandsSubscribe after a successful publish.
     */
    val publishSuccessDialog: PublishSuccessDialog by lazy { PublishSuccessDialogFactory(this)() }
    /**
     * One instance for the activity's lifetime: fields are only ever assigned, never cleared, so
     * values set by an earlier submit attempt stay in place for the next one.
     */
    val publishDemandsRequest: PublishDemandsRequest by lazy { PublishDemandsRequest() }
    /**
     * Pairs each User type constant with its display label, in the order they are listed here.
     */
    val supplierTypeList: ArrayList<StringPair> by lazy {
        arrayListOf(
            StringPair(User.TYPE_FACTORY, getString(R.string.factory)),
            StringPair(User.TYPE_RENT, getString(R.string.rent)),
            StringPair(User.TYPE_COMPANY, getString(R.string.company)),
            StringPair(User.TYPE_DESIGNER, getString(R.string.designer))
        )
    }
    val supplierTypeWheel: WheelDialog by lazy { SupplierTypeWheelFactory(this)() }
    val dataWheel: DateDialog by lazy { DateWheelFactory(this)() }
    /**
     * Null until a type is chosen, either from the intent in initView or through the wheel;
     * submission stops with a toast while it is null.
     */
    var currentSelectType: String? = null
    /**
     * Date strings that submit parses with DateUtils; the registration path overwrites both with a
     * fixed value.
     */
    var exhibitionStartTime: String? = null
    var exhibitionEndTime: String? = null

    val SERVICE_DESIGN = "1"//设计
    val SERVICE_SET_UP = "2"//搭建
    val SERVICE_REGISTRATION = "3"//报管
    val SERVICE_OTHER = "4"//其他

    /**
     * Starts non-empty, so the factory service-type check in submit passes unless something clears
     * this text.
     */
    var currentServiceTypeText = "设计"
    /**
     * Submit compares this ID against SERVICE_REGISTRATION to choose the registration branch of
     * field handling.
     */
    var currentServiceTypeID = SERVICE_DESIGN

    val serviceList: ArrayList<StringPair> by lazy {
        arrayListOf(
            StringPair(SERVICE_DESIGN, getString(R.string.exhibition_decorate_service_type_design)),
            StringPair(SERVICE_SET_UP, getString(R.string.exhibition_decorate_service_type_set_up)),
            StringPair(
                SERVICE_REGISTRATION,
                getString(R.string.exhibition_decorate_service_type_registration)
            ),
            StringPair(SERVICE_OTHER, getString(R.string.other))
        )
    }
    val serviceAdapter: SupplierServiceTypeAdapter by lazy { ServiceAdapterFactory(this)() }
    /**
     * Filled by GetRegistrationBudgetListSubscribe; while it is empty, a tap on the budget card
     * does nothing.
     */
    val registrationBudgetList: ArrayList<RegistrationBudget> by lazy { ArrayList<RegistrationBudget>() }

    private val REQUEST_CODE_LOCATION = 1
    private val REQUEST_CODE_ADDRESS = 2
    private val REQUEST_CODE_MSG = 3

    var selectCityID: String? = null
    var selectCityName: String? = null
    /**
     * Name returned with a chosen registration budget; when set, submit uses it as the topic for
     * registration service.
     */
    var myZname: String? = null

    /**
     * Set just before the budget watcher writes its reformatted text back, so the callback that
     * follows only moves the cursor to the end instead of reformatting again.
     */
    private var notWatch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_supplier)

        // The views must be wired before onRefresh runs, because its subscriber stops the spinner
        // on rootSwipe.
        initView()
        initCtrl()

        // Both onRefresh and initRealName close the loading indicator when they finish, so it
        // hides as soon as the first of them completes.
        showLoading()
        onRefresh()
        initCity()

        initRealName()
    }

    /**
     * Builds the popup once here; showSelectionCityPOP relies on mCityPop having been created by
     * this call.
     */
    private fun initCity() {
        selectionCityPOP(R.layout.select_city_pop_main_layout)

    }
    private fun initRealName() {
        // Only requestComplete acts, hiding the loading indicator that onCreate showed.
        addSubScribe(ServiceFactory.get(LoginService::class.java)
                .getUserRealName(BaseRequest()), object : ResponseSubscriber<UserRealName>() {
            override fun requestFail(responseMessage: String) {

            }

            override fun requestSuccess(message: String, data: UserRealName) {
            }

            override fun requestComplete() {
                closeLoading()
            }
        })
    }

    /**
     * Requests the registration price list; the subscriber replaces the local list and stops both
     * indicators.
     */
    override fun onRefresh() {
        addSubScribe(
            ServiceFactory.get(DemandsService::class.java).getRegistrationPrice(BaseRequest()),
            GetRegistrationBudgetListSubscribe()
        )
    }

    private fun initView() {
        // Runs only when the launching intent carries a type; an unrecognised value sets nothing
        // but still moves focus to the topic card.
        getInitType(intent)?.let {
            if (it == User.TYPE_FACTORY) {
                currentSelectType = User.TYPE_FACTORY
                supplierTypeCard.setContent(R.string.factory)
                // Only the factory type shows the service-type row; the other three types hide it.
                serviceTypeLinear.visibility = View.VISIBLE
            } else if (it == User.TYPE_RENT) {
                currentSelectType = User.TYPE_RENT
                supplierTypeCard.setContent(R.string.rent)
                serviceTypeLinear.visibility = View.GONE
            } else if (it == User.TYPE_COMPANY) {
                currentSelectType = User.TYPE_COMPANY
                supplierTypeCard.setContent(R.string.company)
                serviceTypeLinear.visibility = View.GONE
            } else if (it == User.TYPE_DESIGNER) {
                currentSelectType = User.TYPE_DESIGNER
                supplierTypeCard.setContent(R.string.designer)
                serviceTypeLinear.visibility = View.GONE
            }
            topicCard.requestFocus()
        }

        areaCard.setInputType(InputType.TYPE_CLASS_NUMBER)
        budgetCard.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        contactPhoneCard.setInputType(InputType.TYPE_CLASS_NUMBER)

        // Prefills the contact name and phone from the current user; a null user leaves both set
        // to null.
        val user = UserModel.getCurrentUser()
        contactPersonCard.setContent(user?.nickname)
        contactPhoneCard.setContent(user?.phone)

        // 预算最多保留两位小数并去掉多余的前导零
        budgetCard.editTextView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Example traces: ".5" becomes "0.5"; "007.123" loses leading zeros while the dot sits
            // past index 1, giving "7.123", then is cut to "7.12"; "007" becomes "7", and "0"
            // stays "0".
            override fun afterTextChanged(s: Editable) {
                // The flag is cleared here, so exactly one callback is skipped for each
                // write-back.
                if (notWatch) {
                    notWatch = false
                    Selection.setSelection(s as Spannable, s.length)
                    return
                }

                var text = s.toString()

                if (!TextUtils.isEmpty(text)) {
                    if (text.contains(".")) {
                        if (text.startsWith(".")) text = "0${text}"
                        // Stops once the dot reaches index 1, so a single leading zero such as
                        // "0.5" is kept.
                        while (text.indexOf(".") > 1   &&   text.startsWith("0")) { text = text.substring(1) }
                        val decimal = text.substring(text.indexOf(".") + 1)
                        if (decimal.length > 2) {
                            // Drops the extra digits from the end: for "7.123" the decimal part
                            // has length 3, so one character is removed.
                            text = text.substring(0, text.length - (decimal.length - 2))
                        }
                    } else {
                        while (text.length > 1   &&  text.startsWith("0")) { text = text.substring(1) }
                    }

                    // Set for every non-empty value, even when the text did not change, because
                    // setContent is called unconditionally.
                    notWatch = true

                    budgetCard.setContent(text)
                }
            }
        })

        // Horizontal list of the service types; selection is handled by the adapter built in
        // ServiceAdapterFactory.
        serviceTypeRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        serviceTypeRecycler.adapter = serviceAdapter

        rootSwipe.setColorSchemeResources(R.color.colorPrimary)
        rootSwipe.setOnRefreshListener(this)
    }

    private fun initCtrl() {
        closeImage.onClick { onBackPressed() }

        // 提交需求
        publishCommitText.onClick {
            // Each isNotEmptyOrToast call returns a Boolean that gates the next step, so a failed
            // check ends the submit with that hint.
            if (isNotEmptyOrToast(currentSelectType, getString(R.string.hint_supplier_type_is_empty))) {
                // 若选择工厂，需做判断。其余直接提交
                if (currentSelectType == User.TYPE_FACTORY && !isNotEmptyOrToast(
                        currentServiceTypeText,
                        getString(R.string.hint_service_type_is_empty)
                    )
                ) {
                    return@onClick
                }

                // Becomes true only when the type-specific fields pass; the contact checks and the
                // network call run only after that.
                var isCanNext = false
                if (currentSelectType == User.TYPE_FACTORY && currentServiceTypeText == SERVICE_REGISTRATION) {
                    // This branch sends only the type, service text and registration budget, with
                    // no topic, city or dates.
                    val budget = registrationBudgetCard.getContent()

                    if (isNotEmptyOrToast(
                            budget,
                            getString(R.string.hint_exhibition_decorate_budget_is_empty)
                        )
                    ) {
                        isCanNext = true

                        publishDemandsRequest.ztwotype = currentSelectType
                        publishDemandsRequest.zthreetype = currentServiceTypeText
                        publishDemandsRequest.zprice = budget
                    }
                } else {
                    // Reads the remaining form fields; the address comes from tv_msg1, which is
                    // filled from the address editor's result.
                    var activityTopic = topicCard.getContent()
                    var city = cityCard.getContent()
                    var address = tv_msg1.getText().toString()
                    var area = areaCard.getContent()
                    // A trailing dot left by the watcher is removed, so "12." is sent as "12".
                    val budget = budgetCard.getContent().removeSuffix(".")

                    // 判断如果是 报馆服务 则传入 不为空 参数
                    if (currentServiceTypeID == SERVICE_REGISTRATION) {
                        // 公司或展会名称
                        if (myZname != null) {
                            // Uses the name returned with the chosen registration budget, if there
                            // is one, in place of the typed topic.
                            activityTopic = myZname!!
                        }
                        // 传入 1
                        city = "1"
                        address = "1"
                        area = "1"
                        // 默认 时间
                        exhibitionStartTime = "1"
                        exhibitionEndTime = "1"
                    }
                    // The && chain stops at the first empty value, so only the hint for that field
                    // is shown; with registration service the fixed values above make the city,
                    // address, area and time checks pass.
                    if (isNotEmptyOrToast(
                            activityTopic,
                            getString(R.string.hint_activity_topic_is_empty)
                        )&&
                        isNotEmptyOrToast(
                            city,
                            getString(R.string.hint_exhibition_city_is_empty)
                        ) &&
                        isNotEmptyOrToast(
                            address,
                            getString(R.string.hint_exhibition_decorate_address_is_empty)
                        ) &&
                        isNotEmptyOrToast(
                            exhibitionStartTime,
                            getString(R.string.hint_select_time)
                        ) &&
                        isNotEmptyOrToast(
                            exhibitionEndTime,
                            getString(R.string.hint_select_time)
                        ) &&
                        isNotEmptyOrToast(
                            area,
                            getString(R.string.hint_exhibition_decorate_area_is_empty)
                        ) &&
                        isNotEmptyOrToast(
                            budget,
                            getString(R.string.hint_exhibition_decorate_budget_is_empty)
                        )
                    ) {
                        isCanNext = true

                        publishDemandsRequest.ztwotype = currentSelectType
                        // The service-type text goes into the request only for factory suppliers.
                        if (currentSelectType == User.TYPE_FACTORY) publishDemandsRequest.zthreetype =
                            currentServiceTypeText

                        val Start_time_str: String
                        val End_time_str: String
                        // 时间戳处理
                        val Start_time_long = DateUtils.ParserStringToLongTime(exhibitionStartTime) / 1000
                        // The parsed value is divided by 1000 before it is sent, so
                        // 1,700,000,000,000 becomes "1700000000".
                        Start_time_str = Start_time_long.toString()
                        val End_time_long = DateUtils.ParserStringToLongTime(exhibitionEndTime) / 1000
                        End_time_str = End_time_long.toString()
                        // An end earlier than the start aborts with a toast; equal start and end
                        // values pass.
                        if(End_time_long < Start_time_long){
                            MakeToast.create("起始日期不能大于结束日期")
                            return@onClick
                        }

                        // Written only after every check above passes, so a rejected attempt
                        // leaves the request fields as the previous attempt left them.
                        publishDemandsRequest.zname = activityTopic
                        publishDemandsRequest.zcity = city
                        publishDemandsRequest.zaddress = address
                        publishDemandsRequest.zstarttime = Start_time_str
                        publishDemandsRequest.zendtime = End_time_str
                        publishDemandsRequest.zspace = area
                        publishDemandsRequest.zprice = budget
                    }
                }
                // 最后一步判断
                if (isCanNext) {
                    // 姓名、电话、留言
                    val contactPerson = contactPersonCard.getContent()
                    // The leave-message text comes from tv_msg, which is filled by the description
                    // editor's result.
                    val contactPhone = contactPhoneCard.getContent()
                    val leaveMessage = tv_msg.getText().toString()

                    if (isNotEmptyOrToast(
                            contactPerson,
                            getString(R.string.hint_contact_person_is_empty)
                        ) &&
                        isNotEmptyOrToast(
                            contactPhone,
                            getString(R.string.hint_contact_phone_is_empty)
                        ) &&
                        isNotEmptyOrToast(
                            leaveMessage,
                            getString(R.string.hint_leave_message_is_empty)
                        )
                    ) {
                        publishDemandsRequest.zcontactname = contactPerson
                        publishDemandsRequest.zcontacttel = contactPhone
                        publishDemandsRequest.zcontent = leaveMessage

                        // The loading indicator stays up until PublishDemandsSubscribe's
                        // requestComplete closes it.
                        showLoading()
                        addSubScribe(
                            ServiceFactory.get(DemandsService::class.java)
                                .publishDemands(publishDemandsRequest),
                            PublishDemandsSubscribe()
                        )
                    }
                }
            }
        }

        // 供应商类型
        supplierTypeCard.onClick {
            supplierTypeWheel.show()
        }
        // 选择展会报馆预算
        registrationBudgetCard.onClick {
            // Opens the picker only after onRefresh has loaded at least one budget; the list
            // travels to it inside the intent.
            if (registrationBudgetList.size > 0) {
                val budgetListIntent =
                    Intent(this@FindSupplierActivity, RegistrationBudgetActivity::class.java)
                RegistrationBudgetActivity.setDataList(
                    budgetListIntent,
                    registrationBudgetList
                )
                startActivityForResult(budgetListIntent, REQUEST_CODE_BUDGET)
            }
        }
        // 所在城市
        cityCard.onClick {
            // 输入法面板收回
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard before the popup opens; this reads currentFocus, the view that
            // currently holds focus.
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0) //强制隐藏键盘
            }
            // Dims the window to 30% opacity; the popup's dismiss listener restores full opacity.
            backgroundAlpha(0.3f)
            showSelectionCityPOP(cityCard)
        }

        timeCard.onClick {
            dataWheel.show()
        }

        // 具体地址
        addressCard.onClick {
            // Opens the text editor preloaded with the current address; the result returns under
            // REQUEST_CODE_ADDRESS and is written into tv_msg1.
            val addressIntent = Intent(this@FindSupplierActivity, MessageActivity::class.java)
            MessageActivity.init(addressIntent,
                    "具体地址",
                    "请填写具体地址")
            MessageActivity.setContent(addressIntent, tv_msg1.getText().toString())
            startActivityForResult(addressIntent, REQUEST_CODE_ADDRESS)
        }
        // Same as the address card, so tapping the displayed text also reopens the editor.
        tv_msg1.onClick {
            val addressIntent = Intent(this@FindSupplierActivity, MessageActivity::class.java)
            MessageActivity.init(addressIntent, "具体地址", "请填写具体地址")
            MessageActivity.setContent(addressIntent, tv_msg1.getText().toString())
            startActivityForResult(addressIntent, REQUEST_CODE_ADDRESS)
        }
        // 需求描述
        descriptionCard.onClick {
            // Opens the text editor with the current description; the result comes back under
            // REQUEST_CODE_MSG into tv_msg.
            val descriptionIntent = Intent(this@FindSupplierActivity, MessageActivity::class.java)
            MessageActivity.init(descriptionIntent, "需求描述", "请填写需求描述")
            MessageActivity.setContent(descriptionIntent, tv_msg.getText().toString())
            startActivityForResult(descriptionIntent, REQUEST_CODE_MSG)
        }
        tv_msg.onClick {
            val descriptionIntent = Intent(this@FindSupplierActivity, MessageActivity::class.java)
            MessageActivity.init(descriptionIntent, "需求描述", "请填写需求描述")
            MessageActivity.setContent(descriptionIntent, tv_msg.getText().toString())
            startActivityForResult(descriptionIntent, REQUEST_CODE_MSG)
        }
    }

    /**
     * Popup views are created once by selectionCityPOP and reused every time the city card is
     * tapped.
     */
    private var cityPopView: View? = null
    private var cityPicker: CityPicker? = null
    private var mCityPop: PopupWindow? = null
    private var Select_Ok: TextView? = null
    private var Select_Cancel: TextView? = null
    var city_all: String? = null
    private var sheng_Text: TextView? = null
    private var shi_Text: TextView? = null
    /**
     * These defaults are what confirm writes if the picker never reports a change.
     */
    private var mSheng = "北京市"
    private var mShi = "西城区"
    private var mquxian: String? = null

    /**
     * Builds the popup at full width and wrapped height; outside touches dismiss it, and focus is
     * enabled so it can take input.
     */
    private fun selectionCityPOP(resId: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        cityPopView = inflater.inflate(resId, null)
        mCityPop = PopupWindow(cityPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mCityPop!!.setBackgroundDrawable(resources.getDrawable(R.drawable.fullscreen_share_bg))
        mCityPop!!.isOutsideTouchable = true
        //SelectPicPopupWindow弹出窗体动画效果
        mCityPop!!.animationStyle = R.style.mypopwindow_anim_style

        cityPicker = cityPopView!!.findViewById(R.id.citypicker) as CityPicker
        sheng_Text = cityPopView!!.findViewById(R.id.get_sheng) as TextView
        shi_Text = cityPopView!!.findViewById(R.id.get_shi) as TextView
        Select_Ok = cityPopView!!.findViewById(R.id.Select_City_Ok) as TextView
        Select_Cancel = cityPopView!!.findViewById(R.id.Select_City_Cancel) as TextView

        // The province label starts from the picker's current city string, and the city label
        // starts empty.
        sheng_Text!!.setText(cityPicker!!.cityString + "")
        shi_Text!!.setText("")

        // Stores the new selection and posts message 1, which makes the handler refresh both
        // labels.
        cityPicker!!.setOnCityChangedListener(object : CityPicker.OnCityChangedListener {
            override fun onCityChanged(sheng: String, shi: String) {
                mSheng = sheng
                mShi = shi
                handler.sendEmptyMessage(1)
            }
        })

        //确定事件
        Select_Ok!!.setOnClickListener {
            // Confirm writes province and city joined by a single space, for example "北京市 西城区"
            // with the defaults.
            cityCard.setContent("$mSheng $mShi")
            mCityPop!!.dismiss()
        }
        //取消事件
        Select_Cancel!!.setOnClickListener {
            // Cancel changes nothing in cityCard; it only empties city_all before closing.
            city_all = ""
            mCityPop!!.dismiss()
        }

        // Runs for confirm, cancel and outside taps alike, so the dimming is undone however the
        // popup closes.
        mCityPop!!.setOnDismissListener {
            backgroundAlpha(1f)
        }

        mCityPop!!.update()
        mCityPop!!.isTouchable = true
        mCityPop!!.isFocusable = true
    }



    /**
     * Sets the alpha of the activity window itself, so the whole screen behind the popup fades.
     */
    fun backgroundAlpha(bgAlpha: Float) {
        val lp = window.attributes
        lp.alpha = bgAlpha  //0.0完全透明,1.0完全不透明
        window.attributes = lp
    }

    /**
     * Handles only message 1, copying the stored province and city into the popup's two labels.
     */
    var handler: Handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            if (msg.what == 1){
                sheng_Text!!.setText(mSheng + "")
                shi_Text!!.setText(mShi + "")
            }
        }
    }


    /**
     * 底部显示
     */
    private fun showSelectionCityPOP(v: View) {
        // The showing check stops a second tap from showing the same popup again while it is open.
        if (!mCityPop!!.isShowing) {
            mCityPop!!.showAtLocation(v, Gravity.BOTTOM, 0, 0)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the activity begins finishing, applying the app's vertical close helper to
        // it.
        closeVertically(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == REQUEST_CODE_BUDGET) {
            // 选择展会报馆预算
            RegistrationBudgetActivity.getSelectData(data)?.let {
                // The chosen price fills both the registration budget card and the general budget
                // card, so either submit path finds a budget.
                registrationBudgetCard.setContent(it.zprice)
                Log.d("TAG", "报管的金额" + it.zprice)
                // The name extra is read from the result intent itself, not from the parsed budget
                // object.
                myZname = data!!.getStringExtra("zname")
                Log.d("TAG", "报管的金额" + publishDemandsRequest.zname)
                budgetCard.setContent(it.zprice)
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            // Stores the picked city's id and name and shows the name on the city card.
            SelectCityActivity.getSelectCityData(data)?.let {
                selectCityID = it.cid
                selectCityName = it.cname
                cityCard.setContent(selectCityName)
            }
        } else if (requestCode == REQUEST_CODE_ADDRESS) {
            // The editor's returned text replaces the address shown in tv_msg1.
            tv_msg1.setText(MessageActivity.getContent(data))
        } else if (requestCode == REQUEST_CODE_MSG) {
            tv_msg.setText(MessageActivity.getContent(data))
        }
    }

    // 提交需求申请
    inner class PublishDemandsSubscribe : ResponseSubscriber<Any>() {
        /**
         * Shows the success dialog and leaves the form contents as they are.
         */
        override fun requestSuccess(message: String, data: Any) {
            publishSuccessDialog.show()
        }

        /**
         * Closes the loading indicator that the submit handler opened.
         */
        override fun requestComplete() {
            closeLoading()
        }
    }

    // 获取报管预算
    inner class GetRegistrationBudgetListSubscribe : ResponseSubscriber<List<RegistrationBudget>>() {
        override fun requestSuccess(message: String, data: List<RegistrationBudget>) {
            // Clears and refills the same list object, so code holding a reference to it sees the
            // new data.
            registrationBudgetList.clear()
            registrationBudgetList.addAll(data)
        }

        /**
         * Closes the initial loading indicator and stops the swipe spinner once the request
         * completes.
         */
        override fun requestComplete() {
            closeLoading()

            if (rootSwipe.isRefreshing) rootSwipe.isRefreshing = false
        }
    }

    companion object {
        /**
         * Readable from outside but assignable only here; both helpers below use this key.
         */
        var TYPE_KEY = "type"
            private set

        /**
         * Callers use this on the launch intent so that initView can preselect the type.
         */
        @JvmStatic
        fun setInitType(intent: Intent, type: String) {
            intent.putExtra(TYPE_KEY, type)
        }

        /**
         * Returns null when either the intent or the extra is missing, and initView then skips the
         * preselection.
         */
        @JvmStatic
        fun getInitType(intent: Intent?): String? = intent?.getStringExtra(TYPE_KEY)
    }
}
