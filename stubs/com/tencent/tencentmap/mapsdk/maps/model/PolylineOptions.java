/*
 * Stand-in for the Tencent map SDK, which no registry here serves and which is a map renderer
 * that is not rebuilt: it keeps the markers, lines and camera it is given and draws the lines
 * and markers plainly on an empty background. Only the members this app calls.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xFF000000;
    float width = 1f;
    int borderColor;
    float borderWidth;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) this.points.add(p);
        return this;
    }

    public PolylineOptions lineCap(boolean round) {
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions borderColor(int color) {
        borderColor = color;
        return this;
    }

    public PolylineOptions borderWidth(float width) {
        borderWidth = width;
        return this;
    }
}
