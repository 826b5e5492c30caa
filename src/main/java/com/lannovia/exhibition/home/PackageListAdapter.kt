/*
 * Turns a list of GetPackageListResponseData items into RecyclerView rows inflated from
 * item_package_list, with PackageListViewHolder holding each row's views. onCreateViewHolder
 * builds a row, and onBindViewHolder fills in its image, texts and hot badge and sets its click
 * handlers. Tapping a row opens PackageDetailsActivity for that item's pid. The communicate button
 * appears only when kefuid is set, and its handler runs inside needCertificateIdentity. That
 * handler casts the activity to SupplierListFragment.CommunicatedView, so the activity must
 * implement that interface or the cast throws.
 */
package com.lannovia.exhibition.home

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.loadBitmap
import com.lannovia.exhibition.app.needCertificateIdentity
import com.lannovia.exhibition.app.openHorizontally
import com.lannovia.exhibition.packagex.GetPackageListResponseData
import com.lannovia.exhibition.packagex.PackageDetailsActivity
import com.lannovia.exhibition.supplier.SupplierListFragment
import org.jetbrains.anko.onClick

class PackageListAdapter(val activity: FragmentActivity, val dataList: List<GetPackageListResponseData>)
    : RecyclerView.Adapter<PackageListViewHolder>() {


    override fun onBindViewHolder(holder: PackageListViewHolder, position: Int) {
        val item = dataList[position]

        // Handlers are set again on every bind, so a recycled row always acts on the item it
        // currently shows.
        holder.containerView.onClick {
            val packageDetailsIntent = Intent(activity, PackageDetailsActivity::class.java)
            PackageDetailsActivity.setPackageID(packageDetailsIntent, item.pid)
            activity.startActivity(packageDetailsIntent)
            activity.openHorizontally()
        }
        holder.pictureImage.loadBitmap(item.pimage)
        // Only an exact match with Constants.VALUE_TRUE shows the badge; any other value, null
        // included, hides it.
        holder.hotLabelView.visibility = if (item.pishot == Constants.VALUE_TRUE) View.VISIBLE else View.GONE
        holder.nameText.text = item.pname
        holder.openDirectionValueText.text = item.pathname
        // pprice is passed as the format argument to the symbol_RMB string resource.
        holder.priceText.text = activity.getString(R.string.symbol_RMB, item.pprice)
        holder.areaValueText.text = item.spacename

        // Both branches set visibility because rows are reused; without the else, a reused row
        // could keep the previous item's button.
        if (!item.kefuid.isNullOrEmpty()) {
            holder.communicateRelative.visibility = View.VISIBLE
            holder.communicateText.onClick {
                activity.needCertificateIdentity {
                    // The hosting activity is expected to implement the dialog callback
                    val navigationActivity = activity as SupplierListFragment.CommunicatedView
                    navigationActivity.showCommunicatedDialog(item.kefuid!!, item.pname, item.kefuphone!!)
                }
            }
        } else {
            holder.communicateRelative.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PackageListViewHolder {
        // parent is passed so the row gets its layout params, and attachToRoot is false because
        // RecyclerView adds the view itself.
        return PackageListViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_package_list, parent, false))
    }



}
