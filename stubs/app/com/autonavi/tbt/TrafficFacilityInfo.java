// Stand-in for the AMap navigation engine's traffic facility information (no members are used).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
