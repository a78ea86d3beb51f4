// Stand-in for AMap's route search SDK (see README).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
    List<LatLonPoint> polyline;

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
