/*
 * Stand-in for the Tencent map SDK, which no registry here serves and which is a map renderer
 * that is not rebuilt: it keeps the markers, lines and camera it is given and draws the lines
 * and markers plainly on an empty background. Only the members this app calls.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        onChange.run();
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public float getZIndex() {
        return options.zIndex;
    }
}
