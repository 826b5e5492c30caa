/*
 * Message tab that inflates its layout and gives the chat entry a click handler. The handler opens
 * the chat conversation list only through the login check in needLogin, using the host activity at
 * click time.
 */
package com.lannovia.exhibition.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.needLogin
import com.lannovia.exhibition.base.BaseFragment
import com.lannovia.exhibition.chat.RongCloud
import kotlinx.android.synthetic.main.fragment_message.*
import org.jetbrains.anko.onClick

/**
 * 消息页: 标题、聊天列表入口和系统消息列表(布局中的 SystemMessageFragment)
 */
class MessageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_message, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chatText.onClick { activity.needLogin { RongCloud.startConversationList(activity) } }
    }
}
