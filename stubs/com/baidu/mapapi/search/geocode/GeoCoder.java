// Plain stand-in for the Baidu geocoding service (com.baidu.mapapi.search, not served here; no
// network): geocode() answers through the listener on the main thread with a point derived from the
// city and address text (the same text always gives the same point, inside China's latitude and
// longitude span); with neither text it answers RESULT_NOT_FOUND. A destroyed geocoder answers
// nothing.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final GeoCodeResult result = new GeoCodeResult();
        String city = option.city == null ? "" : option.city.trim();
        String address = option.address == null ? "" : option.address.trim();
        if (city.isEmpty() && address.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            // Unlike the Baidu service, which looks the text up, here the first eight MD5 bytes
            // become two unsigned 32-bit fractions of 0xFFFFFFFF. For example, a = 0 gives 20.0 N
            // and a = 0xFFFFFFFF gives 45.0 N, each rounded to six decimals.
            byte[] digest = digest(city + "|" + address);
            long a = ((digest[0] & 0xFFL) << 24) | ((digest[1] & 0xFFL) << 16) | ((digest[2] & 0xFFL) << 8) | (digest[3] & 0xFFL);
            long b = ((digest[4] & 0xFFL) << 24) | ((digest[5] & 0xFFL) << 16) | ((digest[6] & 0xFFL) << 8) | (digest[7] & 0xFFL);
            double latitude = 20.0 + (a / (double) 0xFFFFFFFFL) * 25.0;   // 20..45 N
            double longitude = 100.0 + (b / (double) 0xFFFFFFFFL) * 22.0; // 100..122 E
            result.setLocation(new LatLng(Math.round(latitude * 1e6) / 1e6, Math.round(longitude * 1e6) / 1e6));
            result.setAddress(city + address);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
