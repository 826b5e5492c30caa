/*
 * Makes the horizontal ViewPager look and act vertical. Touch coordinates are rescaled with x and
 * y swapped, so a vertical swipe reads as a horizontal one, and each page is moved down by as much
 * as the pager would have moved it right. Auto-scroll is inherited and works unchanged.
 */
package com.lannovia.exhibition.component.pager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的自动轮播 ViewPager：页面按竖直方向摆放，竖直滑动翻页。
 */
public class AutoScrollVerticalViewPager extends AutoScrollHorizontalViewPager {

    public AutoScrollVerticalViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager's own edge glow would appear at the side edges, not the top and bottom, so
        // over-scroll is turned off.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Undo the horizontal slide and move the page vertically instead.
                page.setTranslationX(page.getWidth() * -position);
                // A page at position 1 would sit one width to the right. translationX -width
                // brings it back to x 0, and translationY +height places it one page below.
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    /**
     * Swaps x and y, so a vertical swipe drives the horizontal pager.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Coordinates are scaled as well as swapped so a full-height swipe maps to a full-width
        // one. In a 1080 by 540 pager, y 270 becomes x 540.
        float newX = ev.getY() / height * width;
        float newY = ev.getX() / width * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping again restores the event for the children: x = (x / w * h) / h * w.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swapped event is handed to the horizontal pager's drag handling.
        return super.onTouchEvent(swapXY(ev));
    }
}
