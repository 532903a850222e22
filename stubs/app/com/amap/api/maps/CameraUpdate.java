// Stand-in for the AMap map SDK's camera change: the zoom level to move to.
package com.amap.api.maps;

public class CameraUpdate {
    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
