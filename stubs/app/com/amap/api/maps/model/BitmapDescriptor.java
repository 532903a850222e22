// Stand-in for the AMap map SDK's marker icon: the drawable resource it comes from.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
