/*
 * Draws a searched driving route on an AMap map and can take it off again. The constructor turns
 * the start and the target into map coordinates. addToMap then adds a start icon, one polyline per
 * step, optional plain markers where steps begin, and an end icon. It records every marker and
 * polyline it adds, so removeFromMap removes exactly those. The two setters change only what a
 * later addToMap draws.
 */
package com.calvovel.yunzhujian;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
    // In turn for a colourful line.
    private static final int[] LINE_COLORS = {Color.BLUE, Color.GREEN, Color.YELLOW};

    private final Context context;
    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    /**
     * Both flags are read only inside addToMap, so set them before calling it; by default step
     * markers show and every line is blue.
     */
    private boolean nodeIconVisible = true;
    private boolean colorfulLine = false;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint target, List<LatLonPoint> throughPoints) {
        this.context = context;
        this.aMap = aMap;
        this.drivePath = drivePath;
        startPoint = toLatLng(start);
        endPoint = toLatLng(target);
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean colorful) {
        colorfulLine = colorful;
    }

    public void addToMap() {
        addMarker(startPoint, R.drawable.start_point);
        // The first step's line from the start, the last's on to the target.
        List<DriveStep> steps = drivePath.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            List<LatLng> points = new ArrayList<LatLng>();
            if (i == 0) {
                points.add(startPoint);
            }
            for (LatLonPoint point : steps.get(i).getPolyline()) {
                points.add(toLatLng(point));
            }
            if (nodeIconVisible) {
                // The step marker has the default icon and sits at the first point of the step's
                // own polyline, not at the start point put before it.
                markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(steps.get(i).getPolyline().get(0)))));
            }
            if (i == steps.size() - 1) {
                points.add(endPoint);
            }
            // With colorfulLine on, colours cycle by step index: step 4 takes 4 % 3 = 1, green.
            // With it off, index 0 makes every line blue.
            int color = LINE_COLORS[colorfulLine ? i % LINE_COLORS.length : 0];
            polylines.add(aMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(18)));
        }
        addMarker(endPoint, R.drawable.end_point);
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
    }

    private void addMarker(LatLng position, int icon) {
        // Decodes the drawable into a new bitmap on each call and records the marker with the step
        // markers, so removeFromMap removes it too.
        markers.add(aMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), icon)))));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
