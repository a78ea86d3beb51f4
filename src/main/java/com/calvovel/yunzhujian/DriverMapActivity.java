/*
 * Shows a map for following one transport. It centers on the driver's starting position and adds a
 * driver marker plus numbered markers for every entry in two JSON address lists. It then asks the
 * AMap route service for a driving route from the driver to the destination and polls a server to
 * move the driver marker. The route comes back asynchronously in onDriveRouteSearched, which draws
 * it once, while the inner DriverTask moves the marker on a Timer. The Intent values copied into
 * fields in onCreate are read by the task on every run, and onDestroy stops the timer before
 * releasing the map view.
 */
package com.calvovel.yunzhujian;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverMapActivity extends Activity implements RouteSearch.OnRouteSearchListener {
    /**
     * Copied from the Intent in onCreate and read by DriverTask on every poll to build the request
     * URL and headers.
     */
    private int transportationId = 0;
    private double lat = 0;
    private double lng = 0;
    private String userToken = "";
    private String latestDriverLocationUrl = "";

    private Bundle cachedSavedInstanceState = null;
    private MapView mapView = null;
    private AMap aMap = null;
    /**
     * Created once in onCreate and handed to DriverTask, which moves this same marker to each
     * polled position.
     */
    private Marker driverMarker = null;

    /**
     * Runs DriverTask on its own background thread; it is cancelled in onDestroy so polling ends
     * with the activity.
     */
    private Timer driverUpdateTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_map);
        cachedSavedInstanceState = savedInstanceState;

        transportationId = getIntent().getIntExtra("transportationId", 0);
        double driverLat = getIntent().getDoubleExtra("driverLat", 0);
        double driverLng = getIntent().getDoubleExtra("driverLng", 0);
        double destinationLat = getIntent().getDoubleExtra("destinationLat", 0);
        double destinationLng = getIntent().getDoubleExtra("destinationLng", 0);
        String originAddressList = getIntent().getStringExtra("originAddressList");
        String destinationAddressList = getIntent().getStringExtra("destinationAddressList");
        // Polling period in milliseconds, with 5000 used only when the extra is missing. It must
        // be positive, because Timer.schedule rejects a zero or negative period with an exception.
        int updateFrequency = getIntent().getIntExtra("updateFrequency", 5000);
        userToken = getIntent().getStringExtra("userToken");
        latestDriverLocationUrl = getIntent().getStringExtra("latestDriverLocationUrl");

        Log.i("Driver map onCreate", driverLat + "," + driverLng + "," + destinationLat + "," + destinationLng + "," + originAddressList + ", " + destinationAddressList + ", " + latestDriverLocationUrl);

        mapView = findViewById(R.id.map_view);
        // MapView needs the activity lifecycle forwarded to it; this call and mapView.onDestroy
        // below are the ones this class passes on.
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        aMap = mapView.getMap();
        // Zoom level 14 with no tilt or bearing, centered on the driver's start point, which is
        // also where the driver marker is placed.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(driverLat, driverLng), 14, 0, 0)));

        // Add driver marker
        driverMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(driverLat, driverLng)).title("司机").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.car))));

        // Add all the origins
        try {
            // Each list must be a JSON array of objects with numeric lat and lng. For example,
            // [{"lat":31.2,"lng":121.4}] yields one marker whose title ends in 1, since the index
            // is shown one-based.
            JSONArray originAddressJSONList
                    = new JSONArray(originAddressList);

            Log.i("Amap", "origin address length " + originAddressJSONList.length());

            for (int i = 0; i < originAddressJSONList.length(); ++i) {
                Log.i("Amap", "Adding origin address " + i);
                JSONObject obj = originAddressJSONList.getJSONObject(i);
                double originLat = obj.getDouble("lat");
                double originLng = obj.getDouble("lng");
                aMap.addMarker(new MarkerOptions().position(new LatLng(originLat, originLng)).title("收货地" + (i + 1)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.start_point))));
            }

            // Shares the try block with the origin list, so a malformed origin list also skips
            // every destination marker. Markers added before a failure stay on the map.
            JSONArray destinationAddressJSONList
                    = new JSONArray(destinationAddressList);

            Log.i("Amap", "destination address length " + destinationAddressJSONList.length());

            for (int i = 0; i < destinationAddressJSONList.length(); ++i) {
                Log.i("Amap", "Adding destination address " + i);

                JSONObject obj = destinationAddressJSONList.getJSONObject(i);
                double addressLat = obj.getDouble("lat");
                double addressLng = obj.getDouble("lng");

                aMap.addMarker(new MarkerOptions().position(new LatLng(addressLat, addressLng)).title("送货地" + (i + 1)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.end_point))));
            }
        } catch (Exception e) {
            // Catching the error here lets onCreate continue, so the route search and the polling
            // timer still start even when no address markers were added.
            Log.e("JSON parse error", e.toString());
        }

        aMap.setTrafficEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // Draw the driving route
        calculateOptimalRoute(driverLat, driverLng, destinationLat, destinationLng);

        driverUpdateTimer = new Timer();
        DriverTask driverUpdateTimerTask = new DriverTask(aMap, driverMarker);
        // The first poll fires one period after start and then once per period. With the default
        // 5000 that is at 5 s, 10 s, 15 s and so on.
        driverUpdateTimer.schedule(driverUpdateTimerTask, updateFrequency, updateFrequency);
    }

    /**
     * Routes from the coordinates passed in, not from the address markers. The result reaches this
     * activity's onDriveRouteSearched because the activity registers itself as the listener.
     */
    protected void calculateOptimalRoute(double driverLat, double driverLng, double destinationLatitude, double destinationLongitude) {
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(driverLat, driverLng), new LatLonPoint(destinationLatitude, destinationLongitude));
        // Drive mode 0 with the optional query fields left null or empty. The search runs
        // asynchronously and answers only through the listener.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * Non-static inner class, so besides the map and marker passed in, it reads the outer
     * activity's transportationId, latestDriverLocationUrl and userToken on each run.
     */
    class DriverTask extends TimerTask {
        private AMap aMap = null;
        private Marker driverMarker = null;

        public DriverTask(AMap aMap, Marker driverMarker) {
            this.aMap = aMap;
            this.driverMarker = driverMarker;
        }

        /**
         * Runs on the Timer thread and only enqueues a request on the shared MainApplication
         * queue. Volley delivers the listeners on the main thread, and that is where the marker is
         * moved.
         */
        @Override
        public void run() {
            Log.i("DriverMap", "task run");

            MainApplication.requestQueue.add(new StringRequest(
                    Request.Method.GET,
                    // Volley sends no params with a GET, so the id goes in the query.
                    latestDriverLocationUrl + "?transportation_id=" + transportationId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Volley success", "Gps Volley Success");
                            Log.i("Volley success", response);

                            try {
                                // Expects
                                // {"success":true,"data":{"driverLat":...,"driverLng":...}}. A
                                // missing or false success leaves the marker where it is and logs
                                // nothing further.
                                JSONObject obj = new JSONObject(response);

                                if (obj.has("success")) {
                                    if (obj.getBoolean("success")) {
                                        JSONObject data = obj.getJSONObject("data");
                                        Log.i("Volley success2", data.toString());

                                        // getString followed by parseDouble accepts each
                                        // coordinate as either a JSON string or a number, because
                                        // getString turns numbers into text. A non-numeric value
                                        // throws and is caught below.
                                        double driverLat = Double.parseDouble(data.getString("driverLat"));
                                        double driverLng = Double.parseDouble(data.getString("driverLng"));

                                        Log.i("Volley success", "parsing success");

                                        // Moves the existing marker rather than adding a new one,
                                        // so polls never add markers to the map.
                                        DriverTask.this.driverMarker.setPosition(new LatLng(driverLat, driverLng));
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("JSON parse error", e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors are only logged. The timer keeps firing, so
                            // the next period simply tries again.
                            Log.e("VolleyError", error.toString());
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Carries the same id as the query string built above.
                    params.put("transportation_id", "" + transportationId);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Each request sends the token taken from the Intent as a bearer credential.
                    headers.put("Authorization", "Bearer " + userToken);
                    return headers;
                }
            });
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        Log.i("Amap", "Driver route searched result" + i);

        Log.i("Amap", String.valueOf(driveRouteResult));

        // A route is drawn only for result code 1000. Any other code, a null result or an empty
        // path list leaves the map without a route.
        if (i == 1000) {
            Log.i("Amap", "Errorcode is 1000");

            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    Log.i("Amap", "path size > 0: " + driveRouteResult.getPaths().size());
                    // Only the first returned path is drawn, even when the service returns
                    // several.
                    final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }

                    // Built once from the route's start and target, so the drawn line does not
                    // follow the driver marker as later polls move it.
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            getApplicationContext(), aMap, drivePath,
                            driveRouteResult.getStartPos(),
                            driveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(true);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();

                }
            }
        }
    }

    /**
     * Only driving searches are issued, so the bus, walk and ride callbacks have nothing to
     * handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel stops further runs and purge clears the cancelled task from the timer's queue,
        // both before the map view is released.
        driverUpdateTimer.cancel();
        driverUpdateTimer.purge();
        mapView.onDestroy();
    }
}
