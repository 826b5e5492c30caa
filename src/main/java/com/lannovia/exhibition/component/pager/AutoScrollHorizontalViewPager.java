/*
 * Runs one task on the main looper that moves to the next page and then reposts itself every
 * INTERVAL milliseconds while autoScroll is true. schedule() always removes a pending post before
 * adding one, so at most one is ever queued. Touches pause it: ACTION_DOWN removes the pending
 * post and ACTION_UP or ACTION_CANCEL restarts the interval. Detaching removes the post, and
 * attaching posts it again if autoScroll is still on.
 */
package com.lannovia.exhibition.component.pager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：startAutoScroll 之后每隔 INTERVAL 毫秒翻到下一页，手指按住时暂停。
 */
public class AutoScrollHorizontalViewPager extends ViewPager {

    public static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (autoScroll && adapter != null && adapter.getCount() > 1) {
                // After the last page it wraps to 0: with 3 pages, current 2 gives next 3, which
                // is not below 3, so page 0 is shown.
                int next = getCurrentItem() + 1;
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            // Reschedules even when nothing moved, so auto-scroll resumes once an adapter with two
            // or more pages is set.
            schedule();
        }
    };

    public AutoScrollHorizontalViewPager(Context context) {
        super(context);
    }

    public AutoScrollHorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void schedule() {
        // Removing first keeps a repeated start, or a touch release, from queuing a second task
        // and halving the interval.
        handler.removeCallbacks(scrollTask);
        if (autoScroll) {
            handler.postDelayed(scrollTask, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger holding the pager stops the timer until the finger lifts.
            handler.removeCallbacks(scrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Does nothing when autoScroll is off, so a touch never starts auto-scroll by itself.
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after reattaching only if startAutoScroll was called and stopAutoScroll was not.
        schedule();
    }
}
