// Plain stand-in for the Baidu search SDK (com.baidu.mapapi.search, not served here): the result
// type of reverse geocoding (never requested by the app).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
