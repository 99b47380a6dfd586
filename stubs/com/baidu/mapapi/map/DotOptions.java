// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.DotOptions): a filled circle at a point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class DotOptions extends OverlayOptions {
    private LatLng center;
    private int radius = 5, color = Color.BLACK;

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public DotOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    List<LatLng> points() {
        return center == null ? Collections.<LatLng>emptyList() : Collections.singletonList(center);
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        if (center == null) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        PointF p = projection.toScreen(center);
        canvas.drawCircle(p.x, p.y, radius, paint);
    }
}
