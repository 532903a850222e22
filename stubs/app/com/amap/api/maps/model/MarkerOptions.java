// Stand-in for the AMap map SDK's marker description, chainable.
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;
    /**
     * Icon is stored, but Marker never reads it.
     */
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
