/*
 * Each call builds a new contact sheet for the order screen: calling goes through the activity,
 * and chatting opens a private chat.
 */
package com.lannovia.exhibition.personal.order

import com.lannovia.exhibition.chat.RongCloud
import com.lannovia.exhibition.component.dialog.CommunicationSheet

/**
 * desc   : 工厂方法创建联系方式选择面板
 */
internal class CommunicateSheetFactory(private val activity: OrderDetailsActivity) :
        () -> CommunicationSheet {

    override fun invoke(): CommunicationSheet =
            CommunicationSheet(activity, object : CommunicationSheet.CommunicationListener {
                override fun onCall() {
                    activity.callPhone()
                }

                override fun onChat() {
                    // Reads the contact ID and name only when tapped, so both must be set
                    // beforehand or the non-null assertions throw.
                    RongCloud.startPrivateChat(activity, activity.communicateID!!, activity.communicateName!!)
                }
            })

}
