// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap), a map renderer that is not
// served. It keeps what the app adds (overlays, the user's place, the map status) and draws no
// tiles: a snapshot is the map view's size in a plain land colour with the overlays drawn on it,
// fitted to the box of their points. The map counts as loaded at once: the loaded callback and the
// snapshot are posted to the main thread, as the SDK calls them back later.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private static final int LAND = 0xFFF2EFE9;
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private MapStatus status = new MapStatus.Builder().build();
    private LatLngBounds shown;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.postInvalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
        shown = update.bounds();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** The land colour and the overlays, fitted to the box shown or else to the overlays' points. */
    void draw(Canvas canvas, final int width, final int height) {
        canvas.drawColor(LAND);
        LatLngBounds.Builder box = new LatLngBounds.Builder();
        int n = 0;
        for (OverlayOptions o : overlays) {
            for (LatLng p : o.points()) {
                box.include(p);
                n++;
            }
        }
        if (n == 0) return;
        final LatLngBounds b = shown != null ? shown : box.build();
        final double spanLat = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-6);
        final double spanLng = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-6);
        OverlayOptions.Projection projection = new OverlayOptions.Projection() {
            @Override
            public PointF toScreen(LatLng p) {
                float x = (float) (0.1 * width + 0.8 * width * (p.longitude - b.southwest.longitude) / spanLng);
                float y = (float) (0.9 * height - 0.8 * height * (p.latitude - b.southwest.latitude) / spanLat);
                return new PointF(x, y);
            }
        };
        for (OverlayOptions o : overlays) o.draw(canvas, projection);
    }
}
