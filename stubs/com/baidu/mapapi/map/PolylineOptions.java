// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.PolylineOptions): a line through points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private int width = 5, color = Color.BLACK;
    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Keeps a copy: the caller may clear and refill its list for the next line. */
    public PolylineOptions points(List<LatLng> points) {
        // This stub takes any non-null list and draws nothing for fewer than two points, while
        // Baidu's points() throws on a null list or one of fewer than two points.
        this.points.clear();
        this.points.addAll(points);
        return this;
    }

    @Override
    List<LatLng> points() {
        return points;
    }

    @Override
    void draw(Canvas canvas, Projection projection) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        for (int i = 1; i < points.size(); i++) {
            PointF a = projection.toScreen(points.get(i - 1)), b = projection.toScreen(points.get(i));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }
}
