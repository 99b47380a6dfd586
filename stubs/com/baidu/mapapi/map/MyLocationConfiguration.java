// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MyLocationConfiguration): how the user's
// place is shown (mode, heading shown, icon; null for the map's own dot).
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    final LocationMode mode;
    final boolean direction;
    final BitmapDescriptor icon;

    public MyLocationConfiguration(LocationMode mode, boolean direction, BitmapDescriptor icon) {
        this.mode = mode;
        this.direction = direction;
        this.icon = icon;
    }
}
