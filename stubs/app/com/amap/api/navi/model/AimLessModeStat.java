// Stand-in for the AMap navigation SDK's cruise mode statistics (no members are used).
package com.amap.api.navi.model;

public class AimLessModeStat {
}
