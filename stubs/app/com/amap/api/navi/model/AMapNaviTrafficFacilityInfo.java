// Stand-in for the AMap navigation SDK's traffic facility information (no members are used).
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
