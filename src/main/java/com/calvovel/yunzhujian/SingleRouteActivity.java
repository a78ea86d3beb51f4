/*
 * Runs driving navigation and reports the driver's position to a backend. onCreate reads the trip
 * from the intent, shows the navigation view and asks AMapNavi for a route; when the route is
 * ready, navigation starts. Each location change is stored in latestLocation. A timer thread posts
 * that stored position to the GPS URL every period, and a reroute posts it to a second URL at
 * once. Arrival or Back stops navigation and the timer, invokes AmapModule's exit callback and
 * finishes the activity.
 */
package com.calvovel.yunzhujian;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** The driver's navigation, as AmapModule.startNavigation opens it. */
public class SingleRouteActivity extends Activity implements AMapNaviListener {
    private int transportationId = 0;
    private String userToken = "";
    private String rerouteEventUrl = "";

    private AMapNaviView aMapNaviView = null;
    private AMapNavi aMapNavi = null;
    /**
     * Volatile because navigation callbacks write it while the Timer's own thread reads it; it
     * stays null until the first fix, and until then no report is sent.
     */
    private volatile NaviLatLng latestLocation = null;

    private Timer gpsTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As AmapModule.startNavigation puts them, "originlat" included.
        transportationId = getIntent().getIntExtra("transportationId", 0);
        NaviLatLng origin = new NaviLatLng(getIntent().getDoubleExtra("originlat", 0), getIntent().getDoubleExtra("originLng", 0));
        NaviLatLng destination = new NaviLatLng(getIntent().getDoubleExtra("destinationLat", 0), getIntent().getDoubleExtra("destinationLng", 0));
        // A missing extra gives 5000 ms; the first report also waits one full period.
        int gpsFrequency = getIntent().getIntExtra("gpsFrequency", 5000);
        // A missing token is null and goes out as "Bearer null".
        userToken = getIntent().getStringExtra("userToken");
        final String gpsEventUrl = getIntent().getStringExtra("gpsEventUrl");
        rerouteEventUrl = getIntent().getStringExtra("rerouteEventUrl");

        aMapNaviView = new AMapNaviView(this);
        aMapNaviView.onCreate(savedInstanceState);
        setContentView(aMapNaviView);

        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        // The listener is attached before the route is requested, because the route result, and
        // with it the start of navigation, arrives through it.
        aMapNavi.addAMapNaviListener(this);
        // Strategy 0, no waypoints.
        aMapNavi.calculateDriveRoute(Collections.singletonList(origin), Collections.singletonList(destination), null, 0);

        gpsTimer = new Timer();
        // java.util.Timer runs this task on its own background thread with a fixed delay: with
        // 100, the first report is tried after 100 ms and then about every 100 ms.
        gpsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                postLatestLocation(gpsEventUrl);
            }
        }, gpsFrequency, gpsFrequency);
    }

    private void postLatestLocation(final String url) {
        // The volatile field is read once, so the null check and the fields built later in
        // getParams use the same fix even if a newer one arrives meanwhile.
        final NaviLatLng location = latestLocation;
        if (location == null) {
            return;
        }
        // Volley calls getParams and getHeaders when it sends, encoding the params as a form body.
        // Both listeners only log, so a failed post is not retried.
        MainApplication.requestQueue.add(new StringRequest(Request.Method.POST, url,
                response -> Log.i("Volley success", url + " " + response),
                error -> Log.e("VolleyError", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("transportation_id", "" + transportationId);
                params.put("lat", "" + location.getLatitude());
                params.put("lng", "" + location.getLongitude());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", "Bearer " + userToken);
            }
        });
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        aMapNavi.startNavi(NaviType.GPS);
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        latestLocation = location.getCoord();
    }

    /**
     * Called when the driver leaves the route: posts the stored position to the reroute URL at
     * once, apart from the timer. Nothing is sent if no fix has come yet.
     */
    @Override
    public void onReCalculateRouteForYaw() {
        postLatestLocation(rerouteEventUrl);
    }

    @Override
    public void onArriveDestination() {
        exitNavigation();
    }

    @Override
    public void onBackPressed() {
        exitNavigation();
    }

    /**
     * Navigation and the timer stop first, so no later fix or report fires; then JavaScript hears
     * of the exit, then the activity closes. AmapModule.exitNavigationCallback must be set by
     * then.
     */
    private void exitNavigation() {
        aMapNavi.stopNavi();
        gpsTimer.cancel();
        AmapModule.exitNavigationCallback.invoke();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Also reached after exitNavigation's finish, and Timer.cancel may be repeated. When the
        // activity ends some other way, this path still stops the timer and navigation.
        super.onDestroy();
        gpsTimer.cancel();
        aMapNaviView.onDestroy();
        aMapNavi.stopNavi();
    }
}
