/*
 * Shows on a Baidu map the position found by geocoding a city and an address that arrive as intent
 * extras. A caller fills the extras with init. onCreate builds the map and fires one asynchronous
 * geocode request. The GeoCoder listener turns a successful result into my-location data, so the
 * following-mode layer centers on it with a pin icon. Resume, pause and destroy are forwarded to
 * the map view, and the GeoCoder is released on destroy.
 */
package com.lannovia.exhibition.map

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import com.baidu.mapapi.BMapManager
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeOption
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.closeHorizontally
import com.lannovia.exhibition.base.BaseActivity
import com.lannovia.exhibition.common.util.CompressUtils
import kotlinx.android.synthetic.main.activity_map.*

class MapActivity : BaseActivity() {

    // Created on first use in initView and released in onDestroy; one instance serves the single
    // geocode request.
    val search: GeoCoder by lazy {
        GeoCoder.newInstance()
    }

    companion object {
        val CITY_KEY = "city"
        val ADDRESS_KEY = "address"

        /**
         * Writes both extras into the caller's intent; the city and address getters read them back
         * under the same keys.
         */
        @JvmStatic
        fun init(intent: Intent, city: String, address: String) {
            intent.run {
                putExtra(CITY_KEY, city)
                putExtra(ADDRESS_KEY, address)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        initView()
    }

    // Read from the launching intent on each access, so it is null when the extra was not set.
    val city: String?
        get() = intent?.getStringExtra(CITY_KEY)

    val address: String?
        get() = intent?.getStringExtra(ADDRESS_KEY)

    private fun initView() {
        titleBar.setOnActivityBack { onBackPressed() }
        titleBar.setTitle("所在位置")

        val mBaiduMap = mapView.map
        mBaiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL

        // 开启定位图层
        mBaiduMap.isMyLocationEnabled = true

        // May be null when the icon cannot be decoded; it is passed to the configuration either
        // way.
        val currentMarker = getDescriptor(R.mipmap.pin)
        val config = MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING,
                true, currentMarker)
        mBaiduMap.setMyLocationConfigeration(config)

        // Sets an initial zoom of 15 before any location is known; the location data set later
        // moves the view, because the layer is in following mode.
        val builder = MapStatus.Builder().zoom(15f)
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))

        search.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {
                // A null or failed result returns early, so the map keeps its initial view with no
                // location marker.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return
                }
                val location: LatLng = result.location
                // 构造定位数据
                val locData = MyLocationData.Builder().latitude(location.latitude)
                        .longitude(location.longitude).build()
                // 设置定位数据
                mBaiduMap.setMyLocationData(locData)
            }

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return
                }
            }
        })

        // The listener is registered above before this call because the result arrives
        // asynchronously; a null city or address is passed to the option as it is.
        search.geocode(GeoCodeOption().city(city).address(address))
    }

    override fun onDestroy() {
        super.onDestroy()
        search.destroy()
        mapView.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        closeHorizontally(this)
    }

    /*
     * Marker，InfoWindow使用BitmapDescriptor设置图片
     */
    private fun getDescriptor(res: Int): BitmapDescriptor? {
        // Returns null when the map SDK has no context or the resource cannot be decoded.
        // Otherwise it scales the decoded bitmap with the 64 by 64 arguments, wraps it in a
        // descriptor and recycles both bitmaps before returning.
        val context: Context? = BMapManager.getContext()
        context?.let {
            val source: Bitmap? = BitmapFactory.decodeResource(it.resources, res)
            source?.run {
                val bitmap = CompressUtils.compressByWH(source, 64.0, 64.0)
                val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
                recycle()
                bitmap.recycle()
                return descriptor
            }

        }
        return null
    }
}
