// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MarkerOptions): an icon standing on a point.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    List<LatLng> points() {
        return position == null ? Collections.<LatLng>emptyList() : Collections.singletonList(position);
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Bitmap b = icon == null ? null : icon.getBitmap();
        if (position == null || b == null) return;
        PointF p = projection.toScreen(position);
        canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), null);
    }
}
