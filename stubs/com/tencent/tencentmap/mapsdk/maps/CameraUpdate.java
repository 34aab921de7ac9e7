/*
 * Stand-in for the Tencent map SDK, which no registry here serves and which is a map renderer
 * that is not rebuilt: it keeps the markers, lines and camera it is given and draws the lines
 * and markers plainly on an empty background. Only the members this app calls.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;
    final int[] padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int[] padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
