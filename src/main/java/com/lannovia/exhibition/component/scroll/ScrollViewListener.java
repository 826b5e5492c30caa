package com.lannovia.exhibition.component.scroll;

public interface ScrollViewListener {
    void onScrollChanged(MyScrollViewOfAllTop scrollView, int x, int y, int oldx, int oldy);
}
