/*
 * Shows a list of RegistrationBudget items passed in through an Intent and lets the user pick one
 * to hand back to the caller. The caller fills the launching Intent with setDataList, and onCreate
 * copies that list into budgetList. BudgetAdapter reads budgetList for both its item count and its
 * rows. Tapping a row puts the chosen item into a result Intent, sets RESULT_OK and goes back, and
 * the caller reads the item with getSelectData.
 */
package com.lannovia.exhibition.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import kotlinx.android.synthetic.main.activity_registration_budget.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

class RegistrationBudgetActivity : BaseActivity() {

    companion object {

        val BUDGET_LIST_KEY = "budgetList"
        val BUDGET_KEY = "budget"

        @JvmStatic
        fun setDataList(intent: Intent, list: ArrayList<RegistrationBudget>) {
            // Must use the same key as getDataList, or the list is not found.
            intent.putParcelableArrayListExtra(BUDGET_LIST_KEY, list)
        }

        @JvmStatic
        fun getDataList(intent: Intent?): ArrayList<RegistrationBudget>? {
            // Gives null when the intent is null or has no list under this key.
            return intent?.getParcelableArrayListExtra(BUDGET_LIST_KEY)
        }

        @JvmStatic
        fun setSelectData(intent: Intent, registrationBudget: RegistrationBudget) {
            intent.putExtra(BUDGET_KEY, registrationBudget)
        }

        @JvmStatic
        fun getSelectData(intent: Intent?): RegistrationBudget? {
            return intent?.getParcelableExtra(BUDGET_KEY)
        }
    }

    /**
     * The adapter reads this list directly, so any change to it needs a notify call before the
     * rows update.
     */
    val budgetList: ArrayList<RegistrationBudget> by lazy { ArrayList<RegistrationBudget>() }
    val budgetAdapter: BudgetAdapter by lazy { BudgetAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_budget)
        initView()

        // The list is filled after initView has attached the adapter, so notifyDataSetChanged is
        // needed. If the extra is missing, the list stays empty and no rows are shown.
        budgetList.clear()
        getDataList(intent)?.let {
            budgetList.addAll(it)
        }
        budgetAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        titleBar.setOnActivityBack(View.OnClickListener { onBackPressed() })

        budgetRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        budgetRecycler.adapter = budgetAdapter
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs both for the title bar's back button and after a row is picked.
        closeHorizontally()
    }

    inner class BudgetAdapter : RecyclerView.Adapter<BudgetViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BudgetViewHolder {
            val itemView = LayoutInflater.from(this@RegistrationBudgetActivity)
                    .inflate(R.layout.item_registration_budget, parent, false)
            return BudgetViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BudgetViewHolder, position: Int) {
            // The last item's divider spans the full width
            val marginLayoutParams = holder.dividerLine.layoutParams as ViewGroup.MarginLayoutParams
            // With 3 items, positions 0 and 1 get a 15dp inset on each side, while position 2 gets
            // 0.
            marginLayoutParams.leftMargin = if (position != budgetList.lastIndex) dip(15.0f) else dip(0)
            marginLayoutParams.rightMargin = if (position != budgetList.lastIndex) dip(15.0f) else dip(0)

            val data = budgetList[position]
            holder.projectNameText.text = data.zname
            holder.priceText.text = getString(R.string.symbol_RMB, data.zprice)
            // Each bind sets a new listener, so the click always uses the item at the row's
            // current position.
            holder.containerView.onClick {
                val intent = Intent()
                intent.putExtra("zname", data.zname)
                setSelectData(intent, data)
                // The result is set before going back so that it is delivered when the activity
                // finishes.
                setResult(Activity.RESULT_OK, intent)
                onBackPressed()
            }
        }

        override fun getItemCount(): Int {
            return budgetList.size
        }
    }
}
