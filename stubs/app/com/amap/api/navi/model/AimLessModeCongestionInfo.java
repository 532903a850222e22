// Stand-in for the AMap navigation SDK's cruise mode congestion information (no members are used).
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
