/*
 * Stand-in for the Tencent map SDK, which no registry here serves and which is a map renderer
 * that is not rebuilt: it keeps the markers, lines and camera it is given and draws the lines
 * and markers plainly on an empty background. Only the members this app calls.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable onChange;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 16f);
    LatLngBounds bounds;
    int[] padding = new int[4];
    private boolean poisEnabled = true;

    TencentMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing in this stub, where the SDK switches 3D buildings on or off.
     */
    public void setBuilding3dEffectEnable(boolean enabled) {
    }

    /**
     * Only stored and redrawn here; no points of interest are drawn, unlike the SDK's map.
     */
    public void setPoisEnabled(boolean enabled) {
        poisEnabled = enabled;
        onChange.run();
    }

    public boolean isPoisEnabled() {
        return poisEnabled;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            bounds = update.bounds;
            padding = update.padding;
            camera = new CameraPosition(new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                    (bounds.northeast.longitude + bounds.southwest.longitude) / 2), camera.zoom);
        } else {
            bounds = null;
            camera = new CameraPosition(update.position.target, update.position.zoom < 0 ? camera.zoom : update.position.zoom);
        }
        onChange.run();
    }

    /**
     * Moves at once, as moveCamera does, where the SDK animates the change.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, onChange);
        polylines.add(polyline);
        onChange.run();
        return polyline;
    }
}
