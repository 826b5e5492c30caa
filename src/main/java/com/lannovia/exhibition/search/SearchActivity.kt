/*
 * A supplier search screen: the query is saved to history, shown as tappable chips and
 * auto-complete hints, and passed to the list fragment chosen by a category filter. Every search
 * goes through searchText's click handler; Enter, editor actions and chip taps only call
 * performClick on it. historyList is the shared in-memory history, and each change is copied into
 * hintAdapter and the chip row and handed to SearchHistoryModel. Category selection swaps
 * fragments through turnToFragment, while calling a supplier runs the contact sheet, then a
 * CALL_PHONE permission request, then the dial.
 */
package com.lannovia.exhibition.search

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.PermissionActivity
import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.component.dialog.CommunicationSheet
import com.lannovia.exhibition.component.dialog.ConfirmSheet
import com.lannovia.exhibition.component.filter.FilterBean
import com.lannovia.exhibition.component.filter.FilterItem
import com.lannovia.exhibition.component.filter.FilterSelector
import com.lannovia.exhibition.component.font.RegularText
import com.lannovia.exhibition.model.database.SearchHistoryModel
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.supplier.SupplierListFragment
import com.lannovia.exhibition.supplier.SupplierListFragment2

import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

/**
 * Implementing CommunicatedView lets the supplier lists open the contact sheet here; the
 * PermissionActivity overrides below configure the CALL_PHONE request.
 */
class SearchActivity : PermissionActivity(),
        SupplierListFragment.CommunicatedView {

    override val requestMessage = R.string.request_permission_message_phone

    override val requestCode = 0

    override var permissionArray = arrayOf(Manifest.permission.CALL_PHONE)

    /**
     * The permission list passed in is ignored; success just dials the stored communicatePhone.
     */
    override val successFun: (List<String>) -> Unit = { callPhone() }

    /**
     * Built on first use, but its callbacks read the communicate fields when tapped, so they act
     * on the contact from the latest showCommunicatedDialog call.
     */
    val communicateDialog: CommunicationSheet by lazy {
        CommunicationSheet(this, object : CommunicationSheet.CommunicationListener {
            override fun onCall() {
                // Dialing waits for the permission; callPhone runs through successFun only once it
                // is granted.
                requestPermission()
            }

            override fun onChat() {
                RongCloud.startPrivateChat(this@SearchActivity, communicateID!!, communicateName!!)
            }
        })
    }

    /**
     * These three hold the contact chosen by the last showCommunicatedDialog call and stay null
     * until then.
     */
    private var communicateID: String? = null
    private var communicateName: String? = null
    private var communicatePhone: String? = null

    override fun showCommunicatedDialog(id: String, userName: String, userPhone: String) {
        this.communicateID = id
        this.communicateName = userName
        this.communicatePhone = userPhone
        // The fields are set before showing, so the sheet's buttons act on this contact rather
        // than a previous one.
        communicateDialog.show()
    }

    private fun callPhone() {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is requested first; a phone of 12345 gives the URI tel:12345.
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$communicatePhone"))
        startActivity(intent)
    }

    /**
     * Confirming goes through DeleteSheetListener to clearHistory.
     */
    val deleteSheet: ConfirmSheet by lazy { ConfirmSheet(this, DeleteSheetListener(this)) }

    /**
     * Ordered newest first, and each query appears at most once; addToHistory keeps both rules.
     */
    val historyList: ArrayList<String> by lazy { ArrayList<String>() }
    /**
     * Holds its own copy of historyList: once it has filtered, it filters against its own snapshot,
     * so every change to historyList is copied in through clear() and addAll().
     */
    val hintAdapter: ArrayAdapter<String> by lazy {
        // Starts empty; initHistory fills it from historyList.
        ArrayAdapter(this, R.layout.item_search_auto_hint, ArrayList<String>())
    }

    /**
     * Stays null until a category is selected, so a search before that records history and
     * switches panels but refreshes no list.
     */
    var currentFragment: SupplierListFragment2? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()
    }

    private fun initView() {
        initSearchBar()
    }

    private fun initSearchBar() {
        backFrame.onClick { onBackPressed() }
        initSearchInput()
        initSearch()
        initHistory()
        initFilter()
    }

    private fun initSearchInput() {
        clearIconImage.onClick {
            searchEdit.setText(null)
        }
        searchEdit.setAdapter(hintAdapter)
        searchEdit.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // For the hardware Enter key, only ACTION_DOWN triggers a search and is consumed.
        // ACTION_UP returns false, so one press searches once.
        searchEdit.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(
                    v: View?,
                    keyCode: Int,
                    event: KeyEvent
            ): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        searchText.performClick()
                        return true
                    }
                }
                return false
            }
        })
        searchEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                    v: TextView?,
                    actionId: Int,
                    event: KeyEvent?
            ): Boolean {
                // IME_NULL is the action id sent for a plain Enter key; the soft
                // keyboard's key sends IME_ACTION_SEARCH, set above. Returning true consumes every
                // editor action, including ones that trigger no search.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText.performClick() //模拟搜索按钮的点击事件
                }
                return true
            }
        })
    }

    private fun initSearch() {
        searchText.onClick {
            // Trimming makes input of only spaces empty, and an empty query is ignored.
            val inputText = searchEdit.text.toString().trim()
            if (TextUtils.isEmpty(inputText)) return@onClick

            addToHistory(inputText)

            SearchHistoryModel.putHistory(inputText)

            // Safe calls: with no category chosen there is no fragment to refresh.
            currentFragment?.searchText = inputText
            currentFragment?.refreshData()

            // Swaps the history panel for the results panel.
            searchHistoryScroll.visibility = View.GONE
            searchResultRelative.visibility = View.VISIBLE
        }
    }

    private fun initHistory() {
        deleteHistoryImage.onClick {
            deleteSheet.show(getString(R.string.clear_history),
                    getString(R.string.confirm), android.R.color.holo_red_light)
        }

        // Loads the saved history at startup and seeds both the hints and the chips from the same
        // list.
        historyList.addAll(SearchHistoryModel.getHistory())
        hintAdapter.addAll(historyList)
        setHistoryData(historyList)
    }

    private fun initFilter() {
        // Each type string also serves as the fragment's tag in turnToFragment and
        // onItemUnselected.
        val filterList = ArrayList<FilterBean>()
        filterList.add(FilterBean(User.TYPE_FACTORY, R.string.factory))
        filterList.add(FilterBean(User.TYPE_RENT, R.string.rent))
        filterList.add(FilterBean(User.TYPE_COMPANY, R.string.company))
        filterList.add(FilterBean(User.TYPE_DESIGNER, R.string.designer))
        searchCategoryFilter.onItemSelectedListener = object : FilterSelector.OnItemSelectedListener {
            override fun onItemSelected(selectedView: FilterItem, selectedData: FilterBean?) {
                // A null item or type is ignored.
                selectedData?.type?.let {
                    // The selected fragment becomes current and is expanded. It is then refreshed
                    // with the current text, so switching category keeps the query; unlike
                    // searchText's handler, an empty query still refreshes.
                    turnToFragment(it).expand = true
                    val inputText = searchEdit.text.toString().trim()
                    currentFragment?.searchText = inputText
                    currentFragment?.refreshData()
                }
            }

            override fun onItemUnselected(selectedView: FilterItem, selectedData: FilterBean?) {
                // Only collapses the fragment found by tag; it stays current and is not hidden.
                val unselectedFragment = supportFragmentManager.findFragmentByTag(selectedData?.type) as SupplierListFragment2?
                unselectedFragment?.expand = false
            }
        }
        searchCategoryFilter.setItem(filterList)
    }


    private fun addToHistory(inputText: String) {
        // The break is required: removing and then continuing the for loop over an ArrayList would
        // throw ConcurrentModificationException. For example, [b, a, c] searched with a becomes
        // [a, b, c].
        for (item in historyList) if (item == inputText) {
            historyList.remove(item); break
        }
        historyList.add(0, inputText)
        hintAdapter.clear()
        hintAdapter.addAll(historyList)
        setHistoryData(historyList)
    }

    internal fun clearHistory() {
        // Chips are removed directly here instead of going through setHistoryData, since the list
        // is emptied anyway.
        searchHistoryFlex.removeAllViews()
        historyList.clear()
        hintAdapter.clear()
        SearchHistoryModel.clearHistory()
    }

    private fun setHistoryData(data: List<String>) {
        // The row is fully rebuilt on every call, with one chip per entry in list order, so the
        // newest entry comes first.
        searchHistoryFlex.removeAllViews()
        for (it in data) {
            val item = RegularText(this).apply {
                setBackgroundResource(R.drawable.shape_search_item)
                // Fixed 29dp chip height with right and bottom margins for spacing inside the flex
                // row.
                layoutParams = FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        dip(29f)
                ).apply {
                    rightMargin = dip(17f)
                    bottomMargin = dip(15f)
                }
                setPadding(dip(18f), 0, dip(18f), 0)
                gravity = Gravity.CENTER_VERTICAL
                textSize = 13f
                setTextColor(ContextCompat.getColor(this@SearchActivity, R.color.textPrimary))
                text = it
            }
            searchHistoryFlex.addView(item)
            // Tapping a history entry searches for it again
            item.onClick {
                // Setting the text first matters because the search handler reads its query from
                // searchEdit, not from the chip.
                searchEdit.setText(item.text)
                searchText.performClick()
            }
        }
    }

    private fun turnToFragment(type: String): SupplierListFragment2 {
        // Reuses the fragment already added under this type's tag, or creates a new one.
        val toFragment = supportFragmentManager.findFragmentByTag(type) as SupplierListFragment2?
                ?: SupplierListFragment2.newInstance(type, null)
        // Selecting the current category again commits no transaction.
        if (currentFragment == toFragment) {
            return toFragment
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.login_enter, R.anim.login_exit)
        // Hiding rather than removing keeps the old fragment and its state, so switching back
        // finds it again by tag.
        currentFragment?.let { transaction.hide(it) }
        if (toFragment.isAdded) {
            transaction.show(toFragment)
        } else {
            // The type tag added here is what later findFragmentByTag lookups depend on.
            transaction.add(R.id.supplierListFrame, toFragment, type)
        }
        currentFragment = toFragment
        transaction.commit()

        return toFragment
    }

    override fun onBackPressed() {
        // No transaction here uses addToBackStack, so the default handling does not undo category
        // switches.
        super.onBackPressed()
        closeHorizontally()
    }
}
