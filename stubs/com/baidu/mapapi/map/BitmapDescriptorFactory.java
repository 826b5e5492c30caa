// Plain stand-in for the Baidu map SDK (com.baidu.mapapi, not served here): makes marker images.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    /** Copies the bitmap, so the caller may recycle its own. null for null. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(image.copy(config, false));
    }
}
