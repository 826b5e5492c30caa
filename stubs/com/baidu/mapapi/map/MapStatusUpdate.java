// Plain stand-in for the Baidu map SDK (com.baidu.mapapi, not served here): a change of map camera.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
