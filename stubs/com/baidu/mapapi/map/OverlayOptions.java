// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): what is added to the map
// (BaiduMap.addOverlay). Each kind gives its points and draws itself on the stand-in's snapshot.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class OverlayOptions {
    /** Turns a point into a place on the snapshot. */
    interface Projection {
        PointF toScreen(LatLng point);
    }

    abstract List<LatLng> points();

    abstract void draw(Canvas canvas, Projection projection);
}
