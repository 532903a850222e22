// Stand-in for the AMap navigation SDK's road camera information (no members are used).
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
