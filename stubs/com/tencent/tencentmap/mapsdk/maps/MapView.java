/*
 * Stand-in for the Tencent map SDK, which no registry here serves and which is a map renderer
 * that is not rebuilt: it keeps the markers, lines and camera it is given and draws the lines
 * and markers plainly on an empty background. Only the members this app calls.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this::postInvalidate);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The options are not read here, while the SDK's view applies them, such as a custom cache
     * root path.
     */
    public MapView(Context context, TencentMapOptions options) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(238, 238, 230));
    }

    public TencentMap getMap() {
        return map;
    }

    /**
     * The lifecycle calls do nothing in this stub, while the SDK's map view passes them on to its
     * map engine.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** Screen x, y of a point: the bounds fill the view less their padding, else the camera centres it. */
    private float[] project(LatLng p) {
        double north, south, east, west;
        int[] pad = map.padding == null ? new int[4] : map.padding;
        if (map.bounds != null) {
            north = map.bounds.northeast.latitude;
            south = map.bounds.southwest.latitude;
            east = map.bounds.northeast.longitude;
            west = map.bounds.southwest.longitude;
        } else {
            CameraPosition c = map.getCameraPosition();
            double span = 360.0 / Math.pow(2, c.zoom);
            north = c.target.latitude + span / 2;
            south = c.target.latitude - span / 2;
            east = c.target.longitude + span / 2;
            west = c.target.longitude - span / 2;
        }
        float w = Math.max(1, getWidth() - pad[0] - pad[1]), h = Math.max(1, getHeight() - pad[2] - pad[3]);
        double spanLng = Math.max(east - west, 1e-9), spanLat = Math.max(north - south, 1e-9);
        return new float[]{pad[0] + (float) ((p.longitude - west) / spanLng * w),
                pad[2] + (float) ((north - p.latitude) / spanLat * h)};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : map.polylines) {
            if (line.getPoints().isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                float[] xy = project(line.getPoints().get(i));
                if (i == 0) path.moveTo(xy[0], xy[1]); else path.lineTo(xy[0], xy[1]);
            }
            paint.setColor(line.getBorderColor());
            paint.setStrokeWidth(line.getWidth() + 2 * line.getBorderWidth());
            canvas.drawPath(path, paint);
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        // Markers are drawn in the order they were added with their z-index unused, where the SDK
        // stacks markers by z-index.
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null || marker.getIcon() == null) continue;
            Bitmap icon = marker.getIcon().getBitmap();
            float[] xy = project(marker.getPosition());
            canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight() / 2f, null);
        }
    }
}
