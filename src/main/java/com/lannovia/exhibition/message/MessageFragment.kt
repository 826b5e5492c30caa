package com.lannovia.exhibition.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannovia.exhibition.R
import com.lannovia.exhibition.base.BaseFragment

/**
 * 消息页: 标题和系统消息列表(布局中的 SystemMessageFragment)
 */
class MessageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_message, container, false)
}
