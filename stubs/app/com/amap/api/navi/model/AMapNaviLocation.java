// Stand-in for the AMap navigation SDK's navigation position (no members are used).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
