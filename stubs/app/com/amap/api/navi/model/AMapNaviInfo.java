// Stand-in for the AMap navigation SDK's navigation information (no members are used).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
