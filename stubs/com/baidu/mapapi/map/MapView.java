// Plain stand-in for the Baidu map SDK (com.baidu.mapapi, not served here; the renderer is not
// rebuilt): a view that draws nothing and holds one BaiduMap. Lifecycle calls are accepted.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BMapManager.init(context);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, unlike the Baidu SDK, where these manage the map renderer.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
