// Stand-in for the AMap navigation SDK's service area information (no members are used).
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
