// Stand-in for AMap's navigation SDK (see README): a point as the route search's stand-in keeps it.
package com.amap.api.navi.model;

import com.amap.api.services.core.LatLonPoint;

public class NaviLatLng extends LatLonPoint {
    public NaviLatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
