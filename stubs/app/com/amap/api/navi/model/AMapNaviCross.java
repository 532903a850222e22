// Stand-in for the AMap navigation SDK's junction picture (no members are used).
package com.amap.api.navi.model;

public class AMapNaviCross {
}
