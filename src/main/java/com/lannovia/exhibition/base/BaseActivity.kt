/*
 * Gives subclass activities shared screen helpers. Rx work is subscribed on the IO scheduler and
 * observed on the main thread, and every subscription goes into one CompositeSubscription that
 * onDestroy clears. A counted loading dialog stays up until each showLoading has been matched by a
 * closeLoading. A TextView countdown ticks once per second and then restores the view.
 */
package com.lannovia.exhibition.base

import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.lannovia.exhibition.common.util.StatusBarUtils
import com.lannovia.exhibition.component.dialog.LoadingDialog

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

open class BaseActivity : AppCompatActivity() {

    protected val compositeSubscription: CompositeSubscription by lazy {
        CompositeSubscription()
    }

    protected val loadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Fixes the first argument, so f.partial1(x) returns { b -> f(x, b) }.
     */
    fun <P1, P2, R> ((P1, P2) -> R).partial1(p1: P1): (P2) -> R {
        return { p2 -> this(p1, p2) }
    }

    fun <P1, P2, R> ((P1, P2) -> R).partial2(p2: P2): (P1) -> R {
        return { p1 -> this(p1, p2) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.statusBarLightMode(this)
    }

    /**
     * Adding the subscription to compositeSubscription means onDestroy unsubscribes it, so the
     * subscriber stops running once the activity is gone.
     */
    fun <T> addSubScribe(observable: Observable<T>, subscriber: Subscriber<T>) {
        compositeSubscription.add(
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeSubscription.clear()
    }

    // Number of pending loading requests; never drops below zero
    var loadingCount: Int = 0
        set(value) {
            // An unmatched decrement at 0 stays at 0.
            field = Math.max(0, value)
        }

    fun showLoading() {
        loadingCount++
        if (!loadingDialog.isShowing) loadingDialog.show()
    }

    /**
     * Decrements only while the dialog shows. After two showLoading calls, the first close leaves
     * 1 and the dialog stays open; the second reaches 0 and dismisses it.
     */
    fun closeLoading() {
        if (loadingDialog.isShowing) {
            loadingCount--
            if (loadingCount == 0) loadingDialog.dismiss()
        }
    }

    protected fun <T : TextView> setCountDown(
            initSecond: Int, countDownView: T,
            @StringRes finishText: Int,
            @ColorRes normalColor: Int,
            @ColorRes countDownColor: Int) {
        countDownView.isClickable = false
        var time = initSecond
        val countDownHandler = Handler()
        // The placeholder lets the lambda below refer to the var runnable, which holds that lambda
        // by the time it runs, so it can repost itself.
        var runnable = Runnable { }
        runnable = Runnable {
            if (time > 0) {
                // The view shows the value and then decrements it. With initSecond 3 it reads 3s,
                // 2s and 1s, and the fourth run, three seconds in, restores the finish text.
                countDownView.text = "${time--}s"
                countDownHandler.postDelayed(runnable, 1000)
            } else {
                countDownView.isClickable = true
                time = initSecond
                countDownView.setTextColor(ContextCompat.getColor(this@BaseActivity, normalColor))
                countDownView.setText(finishText)
                countDownHandler.removeCallbacks(runnable)
            }
        }
        countDownHandler.postDelayed(runnable, 0)
        countDownView.setTextColor(ContextCompat.getColor(this, countDownColor))
    }
}
