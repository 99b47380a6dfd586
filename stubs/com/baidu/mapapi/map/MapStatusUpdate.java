// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate): a change of the map's
// status, made by MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLng target;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLng target, LatLngBounds bounds) {
        this.status = status;
        this.target = target;
        this.bounds = bounds;
    }

    /** The status after this change of the current one. */
    MapStatus apply(MapStatus current) {
        if (status != null) return status;
        if (target != null) return new MapStatus(target, current.zoom);
        return new MapStatus(bounds.getCenter(), current.zoom);
    }

    /** The box to show in full, or null when the change names none. */
    LatLngBounds bounds() {
        return bounds;
    }
}
