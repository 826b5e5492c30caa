/*
 * Adapts an RxJava subscriber of BaseResponse into three callbacks for subclasses: requestSuccess,
 * requestFail and requestComplete. onNext splits replies by their error flag. onError turns the
 * throwable into a localized message chosen from the network state and the exception type. Both
 * normal completion and errors end in requestComplete.
 */
package com.lannovia.exhibition.base

import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.ExhibitionApp
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.LogUtils
import com.lannovia.exhibition.common.util.SystemStateUtils

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException

import kotlin.properties.Delegates

import rx.Subscriber

abstract class ResponseSubscriber<T> : Subscriber<BaseResponse<T>>() {

    override fun onCompleted() {
        requestComplete()
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        // Delegates.notNull throws if it is read before being assigned; every when branch assigns
        // it, so the read below always finds a value.
        var strResId: Int by Delegates.notNull()
        val tag = javaClass.simpleName
        LogUtils.e(tag, "message: ${e.message}; cause by : ${e.cause}", e)

        // Checked in order, so being offline wins over the exception type; a ConnectException
        // while disconnected still shows the not-available message.
        when {
            !SystemStateUtils.isNetConnected() -> strResId = R.string.toast_network_not_available
            e is ConnectException -> strResId = R.string.toast_connect_error
            e is SocketException || e is SocketTimeoutException -> strResId = R.string.toast_socket_time_out
            else -> strResId = R.string.toast_server_error
        }
        requestFail(ExhibitionApp.appContext.getString(strResId))

        requestComplete()
    }

    override fun onNext(response: BaseResponse<T>) {
        // An error value of 1 marks success here; any other value passes the server message to
        // requestFail.
        if (response.error == 1) {
            requestSuccess(response.message, response.data)
        } else {
            requestFail(response.message)
        }
    }

    protected abstract fun requestComplete()

    protected abstract fun requestSuccess(message: String, data: T)

    protected open fun requestFail(responseMessage: String) {
        // One fixed server message is never toasted; every other message is. Subclasses that
        // override this replace the toast entirely.
        if (responseMessage != "未找到用户") {
            MakeToast.create(responseMessage)
        }
    }
}
