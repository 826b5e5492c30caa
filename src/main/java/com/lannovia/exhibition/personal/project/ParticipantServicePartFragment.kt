/*
 * Shows a vertical list of participant companies. setData swaps the contents of dataList and
 * notifies the inner adapter, which binds each Participant into a
 * ParticipantServicePartViewHolder. The adapter reads the fragment's dataList directly, so both
 * share one backing list. setData touches the fragment's view, so it must be called only after
 * onCreateView has returned a view. Tapping a row opens SupplierDetailsActivity.
 */
package com.lannovia.exhibition.personal.project

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.component.form.TitleCard
import com.lannovia.exhibition.supplier.SupplierDetailsActivity
import org.jetbrains.anko.onClick

class ParticipantServicePartFragment : BaseFragment() {
    /**
     * Lazily created and only cleared and refilled in place, never reassigned, so the adapter
     * always reads the same list object.
     */
    val dataList by lazy { arrayListOf<Participant>() }
    val adapter by lazy { ParticipantServiceAdapter() }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_participant_service_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        this.view.findViewById<RecyclerView>(R.id.servicePartList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        this.view.findViewById<RecyclerView>(R.id.servicePartList).adapter = adapter
        this.view.findViewById<RecyclerView>(R.id.servicePartList).adapter.notifyDataSetChanged()
    }

    fun setData(count: Int, participantList: List<Participant>) {
        // The count is formatted into the title resource, e.g. count 3 fills its placeholder with
        // 3. It is taken separately and can differ from participantList.size.
        view.findViewById<TitleCard>(R.id.titleCard).setTitle(getString(R.string.count_of_service_part_in, count))

        dataList.clear()
        dataList.addAll(participantList)

        adapter.notifyDataSetChanged()
    }

    inner class ParticipantServiceAdapter : RecyclerView.Adapter<ParticipantServicePartViewHolder>() {

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ParticipantServicePartViewHolder, position: Int) {
            val itemData = dataList[position]
            holder.supplierPicture.loadBitmap(itemData.zheaderpic)
            holder.supplierNameText.text = itemData.zcompany
            holder.supplierAddress.text = itemData.zaddress
            // Only an exact match with Constants.VALUE_TRUE shows the certified text; any other
            // value, null included, shows the not-certified text.
            holder.certificationStatus.text = if (itemData.rengzheng == Constants.VALUE_TRUE)
                getString(R.string.content_description_company_certification)
            else
                getString(R.string.content_description_company_not_certification)
            // Listeners are set again on every bind, replacing those left from the item this
            // recycled row showed before.
            holder.communicateText.onClick {
                MakeToast.create("立即沟通")
            }
            holder.containerView.onClick {
                val intent = Intent(context, SupplierDetailsActivity::class.java)
                // All three ids use !!, so a Participant with a null zuserid, typetwo or typethree
                // throws when its row is tapped.
                SupplierDetailsActivity.init(
                    intent,
                    itemData.zuserid!!,
                    itemData.typetwo!!,
                    itemData.typethree!!
                )
                startActivity(intent)
                openHorizontal()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ParticipantServicePartViewHolder {
            return ParticipantServicePartViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_participant_service_part, parent, false)
            )
        }
    }
}
