/*
 * Stand-in for AMap's map controller (a renderer): keeps the camera it was moved to. Until it is
 * moved it has no camera position.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {

    private CameraPosition cameraPosition;

    public void moveCamera(LatLng target) {
        cameraPosition = new CameraPosition(target);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
