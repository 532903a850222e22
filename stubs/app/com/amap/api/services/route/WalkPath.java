// Stand-in for the AMap search SDK's walking route (no members are used).
package com.amap.api.services.route;

public class WalkPath {
}
