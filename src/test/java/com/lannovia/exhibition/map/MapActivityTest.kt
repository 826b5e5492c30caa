/*
 * Checks that MapActivity, given an address through MapActivity.init, geocodes it, pins the
 * location marker there and centres the Baidu map on it. The test polls until locationData is set,
 * which only happens after the lookup answers, then compares the map centre with that point
 * exactly.
 */
package com.lannovia.exhibition.map

import android.content.Intent
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationConfiguration
import com.lannovia.exhibition.AppTest
import com.lannovia.exhibition.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric

class MapActivityTest : AppTest() {

    @Test
    fun addressIsGeocodedPinnedAndCentred() {
        val intent = Intent().also { MapActivity.init(it, "", "上海市嘉定区工业路8号") }
        val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
        assertEquals("所在位置", activity.findViewById<TextView>(R.id.titleText).text)
        val map = activity.findViewById<MapView>(R.id.mapView).map
        waitFor { map.locationData != null }
        // A delta of 0.0 demands that the centre equals the located point exactly.
        assertEquals(map.locationData.latitude, map.mapStatus.target.latitude, 0.0)
        assertEquals(map.locationData.longitude, map.mapStatus.target.longitude, 0.0)
        assertEquals(15f, map.mapStatus.zoom, 0f)
        // Following mode with a custom marker means the map tracks the pinned point with the
        // screen's own icon.
        assertEquals(MyLocationConfiguration.LocationMode.FOLLOWING, map.locationConfigeration.locationMode)
        assertNotNull(map.locationConfigeration.customMarker)
    }
}
