/*
 * Base view that keeps an indicator in step with a ViewPager. It listens for page changes, folds
 * each page number into the range of a data list by modulo, and passes subclasses the list size
 * and the folded position through two abstract hooks. setupWithViewPager must be called first: it
 * moves the listener to the new pager and pushes count and position at once. notifyDataSetChanged
 * pushes them again after the list's contents change.
 */
package com.lannovia.exhibition.component.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * ViewPager 指示器基类。The pager's adapters report Integer.MAX_VALUE pages, so the count is the
 * size of the data list and the selected position is the page number modulo that size.
 */
public abstract class ViewPagerIndicator extends View {

    private ViewPager viewPager;
    private List<?> dataList;

    /**
     * One shared listener instance, so the exact object added to a pager can later be removed from
     * it when setupWithViewPager is called again.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            onSelectPositionChanged(getRealPosition(position));
        }
    };

    public ViewPagerIndicator(Context context) {
        super(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setupWithViewPager(ViewPager viewPager, List<?> dataList) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        this.dataList = dataList;
        viewPager.addOnPageChangeListener(pageChangeListener);
        notifyDataSetChanged();
    }

    /**
     * Re-reads the list size, e.g. after the list was refilled.
     */
    public void notifyDataSetChanged() {
        int count = dataList == null ? 0 : dataList.size();
        onCountChanged(count);
        // With no pager attached, the selection is reported as 0. Otherwise the current page is
        // folded, e.g. page 7 with 3 items reports 1.
        onSelectPositionChanged(viewPager == null ? 0 : getRealPosition(viewPager.getCurrentItem()));
    }

    private int getRealPosition(int position) {
        int count = dataList == null ? 0 : dataList.size();
        // A null or empty list yields 0 instead of a division-by-zero exception in the modulo.
        return count == 0 ? 0 : position % count;
    }

    protected abstract void onCountChanged(int count);

    protected abstract void onSelectPositionChanged(int position);
}
