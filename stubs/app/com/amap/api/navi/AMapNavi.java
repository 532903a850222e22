// Stand-in for the AMap navigation SDK's navigator: one instance that computes a walking route as the
// great-circle line between two points (walking at 1.2 m/s) and reports to its listeners at once.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AMapNavi {
    private static final double EARTH_RADIUS = 6371000;
    private static final double WALK_SPEED = 1.2;
    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private List<NaviLatLng> route;
    private AMapNaviPath path;
    private boolean navigating;
    private int routeId;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
        listener.onInitNaviSuccess();
    }

    /**
     * This stub always returns true and never calls onCalculateRouteFailure, while the real
     * navigator can fail to plan a route.
     */
    public boolean calculateWalkRoute(NaviLatLng begin, NaviLatLng end) {
        double lat1 = Math.toRadians(begin.getLatitude());
        double lat2 = Math.toRadians(end.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.getLongitude() - begin.getLongitude());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        double length = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
        route = Arrays.asList(begin, end);
        int[] routeIds = {++routeId};
        path = new AMapNaviPath((int) Math.round(length), (int) Math.round(length / WALK_SPEED));
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onCalculateRouteSuccess(routeIds);
        }
        return true;
    }

    public boolean startNavi(int type) {
        if (path == null) {
            return false;
        }
        navigating = true;
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onStartNavi(type);
        }
        return true;
    }

    public boolean isNavigating() {
        return navigating;
    }

    public AMapNaviPath getNaviPath() {
        return path;
    }

    public List<NaviLatLng> getNaviGuideList() {
        return route == null ? Collections.<NaviLatLng>emptyList() : route;
    }

    public void stopNavi() {
        navigating = false;
    }

    public synchronized void destroy() {
        listeners.clear();
        path = null;
        route = null;
        navigating = false;
        instance = null;
    }
}
