/*
 * Gives subclass fragments the same helpers as the activity. Rx calls returning BaseResponse are
 * subscribed on IO and observed on the main thread, and all of them sit in one
 * CompositeSubscription that is cleared in onDestroy or on demand. The fragment also offers the
 * TextView countdown and a login gate. Loading calls forward to the host, so the fragment must
 * live in a BaseActivity, and the transition helpers set the host's pending animation.
 */
package com.lannovia.exhibition.base

import android.content.Intent
import android.os.Handler
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.TextView

import com.lannovia.exhibition.R
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.login.NewUserActivity
import com.lannovia.exhibition.model.database.User

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

open class BaseFragment : Fragment() {
    protected val compositeSubscription: CompositeSubscription by lazy {
        CompositeSubscription()
    }

    fun <T> addSubScribe(
            observable: Observable<BaseResponse<T>>,
            subscriber: Subscriber<BaseResponse<T>>
    ) {
        compositeSubscription.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber)
        )
    }

    /**
     * Takes subscriptions built elsewhere, so that onDestroy or clearSubscription also cancels
     * them.
     */
    protected fun addSubscription(subscription: Subscription) {
        compositeSubscription.add(subscription)
    }

    protected fun <T : TextView> setCountDown(
            initSecond: Int, countDownView: T,
            @StringRes finishText: Int,
            @ColorRes normalColor: Int,
            @ColorRes countDownColor: Int) {
        countDownView.isClickable = false
        var time = initSecond
        val countDownHandler = Handler()
        // This is the same self-reposting runnable as the activity's countdown: each run shows the
        // remaining seconds and reposts itself one second later until time reaches zero.
        var runnable = Runnable { }
        runnable = Runnable {
            if (time > 0) {
                countDownView.text = "${time--}s"
                countDownHandler.postDelayed(runnable, 1000)
            } else {
                countDownView.isClickable = true
                time = initSecond
                countDownView.setTextColor(ContextCompat.getColor(context, normalColor))
                countDownView.setText(finishText)
                countDownHandler.removeCallbacks(runnable)
            }
        }
        countDownHandler.postDelayed(runnable, 0)
        countDownView.setTextColor(ContextCompat.getColor(context, countDownColor))
    }

    /**
     * Runs func only when the stored token is non-empty and userInfo is non-null. Otherwise it
     * opens NewUserActivity and func is not called.
     */
    fun needLogin(userInfo: User?, func: () -> Unit) {
        if (TextUtils.isEmpty(StorageUtils.getCurrentToken()) || userInfo == null) {
            val loginIntent = Intent(context, NewUserActivity::class.java)
            startActivity(loginIntent)
            // Placed right after startActivity so the vertical animation applies to that launch.
            openVertically()
        } else {
            func()
        }
    }

    /**
     * The cast throws if the host is not a BaseActivity. The count lives on the activity, so all
     * of its fragments share one dialog.
     */
    fun showLoading() {
        (activity as BaseActivity).showLoading()
    }

    fun closeLoading() {
        (activity as BaseActivity).closeLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.clear()
    }

    /**
     * clear() unsubscribes everything but leaves the composite usable, so new subscriptions can
     * still be added afterwards.
     */
    protected fun clearSubscription() {
        compositeSubscription.clear()
    }

    fun openHorizontal() {
        activity.overridePendingTransition(R.anim.open_enter_horizontal, R.anim.open_exit_horizontal)
    }

    protected fun openVertically() {
        activity.overridePendingTransition(R.anim.open_vertical, R.anim.activity_anim_stay)
    }

    protected fun closeHorizontal() {
        activity.overridePendingTransition(R.anim.close_enter_horizontal, R.anim.close_exit_horizontal)
    }

    protected fun closeVertical() {
        activity.overridePendingTransition(R.anim.activity_anim_stay, R.anim.close_vertical)
    }
}
