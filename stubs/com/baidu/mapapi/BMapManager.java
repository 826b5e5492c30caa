// Plain stand-in for the Baidu map SDK (com.baidu.mapapi, not served here; the renderer is not
// rebuilt): the context the map engine runs with, taken from the first MapView made.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private static Context context;

    /** null until a MapView has been made. */
    public static Context getContext() {
        return context;
    }

    /** Stand-in: called by MapView. */
    public static void init(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }
}
