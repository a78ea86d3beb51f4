// Stand-in for AMap's navigation SDK (see README). A fix farther from the destination than the last
// is a reroute; one within 50 m, arrival.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

public class AMapNavi implements LocationListener {
    private final LocationManager locationManager;
    private AMapNaviListener listener;
    private NaviLatLng destination;
    private float lastDistance;

    private AMapNavi(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a new navigator on every call, where the SDK hands out one shared instance.
     */
    public static AMapNavi getInstance(Context context) {
        return new AMapNavi(context);
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back at once and ignores origin, waypoints and strategy; the SDK computes the route
     * and reports it later.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        destination = to.get(0);
        listener.onCalculateRouteSuccess(new int[]{1});
        return true;
    }

    public boolean startNavi(int naviType) {
        lastDistance = Float.MAX_VALUE;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        return true;
    }

    public void stopNavi() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), destination.getLatitude(), destination.getLongitude(), distance);
        listener.onLocationChange(new AMapNaviLocation(new NaviLatLng(location.getLatitude(), location.getLongitude())));
        if (distance[0] <= 50) {
            listener.onArriveDestination();
        } else if (distance[0] > lastDistance) {
            listener.onReCalculateRouteForYaw();
        }
        lastDistance = distance[0];
    }
}
