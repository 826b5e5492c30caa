/*
 * ScrollView that forwards every scroll-offset change to at most one optional listener, passing
 * itself plus the new and previous horizontal and vertical offsets. Setting a new listener
 * replaces the old one, and null stops forwarding.
 */
package com.lannovia.exhibition.component.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView。
 */
public class MyScrollViewOfAllTop extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public MyScrollViewOfAllTop(Context context) {
        super(context);
    }

    public MyScrollViewOfAllTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollViewOfAllTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called only after the framework's own handling and gets this view as its
        // first argument.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
