/*
 * Starts an asynchronous query for the chat client's total unread count as soon as the activity is
 * created, and the count or an error code arrives later in the callback object.
 */
package com.lannovia.exhibition.login

import android.app.Activity
import android.os.Bundle
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient

class UnreadCountActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RongIM.getInstance().getTotalUnreadCount(object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(integer: Int?) {

            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {

            }
        })
    }

}
