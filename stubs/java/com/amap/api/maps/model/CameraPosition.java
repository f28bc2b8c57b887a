/*
 * Stand-in for AMap's map model: the camera, whose target is the point at the map's centre.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
