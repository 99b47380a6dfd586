// Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.CoordinateConverter). The stand-in map
// draws in the coordinates that it is given, so a GPS point converts to the same point.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng source;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        source = point;
        return this;
    }

    public LatLng convert() {
        return source == null ? null : new LatLng(source.latitude, source.longitude);
    }
}
