/*
 * Exercises AmapModule as React Native reaches it, under Robolectric, against a local Backend and
 * the stub SDKs. A shadow records every marker and polyline the AMap map receives. open finds the
 * module through the app's own package list, calls it and launches the activity it starts. Helpers
 * feed GPS fixes through the shadowed LocationManager and pump the main looper, so the stub
 * navigator, the report timer and the route search callback all run. Assertions then compare what
 * Backend received with what the map holds.
 */
package com.calvovel.yunzhujian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.Backend;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plays the host and the JavaScript; records what the map gets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmapModuleTest.RecordingAMap.class, instrumentedPackages = "com.amap.api.maps")
public class AmapModuleTest {
    /**
     * Each add runs the real AMap method through directlyOn and records its result, so tests see
     * markers and lines in the order the app added them. The lists are static because Robolectric,
     * not the test, creates shadow instances.
     */
    @Implements(AMap.class)
    public static class RecordingAMap {
        static final List<Marker> markers = new ArrayList<Marker>();
        static final List<Polyline> lines = new ArrayList<Polyline>();
        @RealObject
        private AMap real;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            markers.add(Shadow.directlyOn(real, AMap.class, "addMarker", ClassParameter.from(MarkerOptions.class, options)));
            return markers.get(markers.size() - 1);
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            lines.add(Shadow.directlyOn(real, AMap.class, "addPolyline", ClassParameter.from(PolylineOptions.class, options)));
            return lines.get(lines.size() - 1);
        }
    }

    final Backend backend = new Backend();
    private int exits = 0;

    /**
     * JUnit builds a new instance for each test, so clearing the static recordings here keeps one
     * test's markers and lines out of the next; Backend is likewise new for each test and stopped
     * after it.
     */
    public AmapModuleTest() throws Exception {
        RecordingAMap.markers.clear();
        RecordingAMap.lines.clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Calls AmapModule, found as the host finds it; launches what it started. */
    private <T extends Activity> T open(Class<T> type, Consumer<AmapModule> call) throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Reflection is needed because getPackages is protected; calling it on the app's own host
        // gives exactly the package list MainApplication builds.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // The module starts its intent from this plain activity, resumed on the context. shadowOf
        // hands that intent back; it must name type, and the activity is built from it up to
        // resumed.
        Activity current = Robolectric.setupActivity(Activity.class);
        context.onHostResume(current);
        for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            // MainReactPackage, a turbo package, holds none of ours.
            for (NativeModule module : reactPackage instanceof TurboReactPackage ? List.<NativeModule>of() : reactPackage.createNativeModules(context)) {
                if (module.getName().equals("AmapModule")) {
                    call.accept((AmapModule) module);
                }
            }
        }
        Intent intent = shadowOf(current).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    SingleRouteActivity navigate(int gpsFrequency, Callback exit) throws Exception {
        // 121.40 cannot be a latitude, so each pair here gives longitude first. The trip runs from
        // (31.20, 121.40) to (31.30, 121.50), the same one driverMap gives latitude first.
        return open(SingleRouteActivity.class, module -> module.startNavigation(7, 121.40, 31.20, 121.50, 31.30,
                gpsFrequency, "token7", backend.url("gps"), backend.url("reroute"), exit));
    }

    void driverMap(String originAddressList, int updateFrequency) throws Exception {
        // The destination list is fixed; only the origin addresses and the poll period vary
        // between tests.
        open(DriverMapActivity.class, module -> module.startDriverMap(7, 31.20, 121.40, 31.30, 121.50,
                originAddressList, "[{\"lat\":31.26,\"lng\":121.46},{\"lat\":31.28,\"lng\":121.48}]",
                updateFrequency, "token7", backend.url("location")));
    }

    static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Idling the main looper after the simulated fix runs the listeners registered on it, such
        // as the stub navigator's, before this returns.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds, or 5 s. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, idling the main looper each round so posted work runs. On
        // timeout it returns quietly and the assertion after it reports the failure; runUntil(()
        // -> false) simply waits the full 5 s.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Map<String, String> event(String event, double lat, double lng) {
        // The fields posted, plus the path as event and the bearer token. Numbers are compared as
        // strings, e.g. 31.22 as "31.22", the same text the app's "" + double produces.
        return Map.of("event", event, "token", "token7", "transportation_id", "7", "lat", "" + lat, "lng", "" + lng);
    }

    /** Towards the destination, away from it, then arrival. */
    void drive() throws Exception {
        // The first fix is nearer the destination than the stub's starting Float.MAX_VALUE, so
        // only a timed gps report follows. The second is farther than the first, so a reroute
        // report goes at once. The third is the destination itself, within 50 m, so navigation
        // exits.
        fix(31.22, 121.42);
        runUntil(() -> backend.events.contains(event("gps", 31.22, 121.42)));
        fix(31.21, 121.41);
        runUntil(() -> backend.events.contains(event("reroute", 31.21, 121.41)));
        fix(31.30, 121.50);
    }

    @Test
    public void navigationReportsGpsAndReroutesThenCallsBackOnceOnArrival() throws Exception {
        SingleRouteActivity navigation = navigate(100, args -> exits++);
        // Five 100 ms periods pass before any fix, and each timer run returns early on the null
        // position.
        Thread.sleep(500);
        assertEquals("no position yet, so no report", List.of(), backend.events);
        drive();
        // The repeat fix reaches no listener, since stopNavi removed the updates, so exits must
        // stay 1.
        fix(31.30, 121.50);
        // Index 0 holds because nothing was posted before the first fix.
        assertEquals(event("gps", 31.22, 121.42), backend.events.get(0));
        assertTrue(backend.events.contains(event("reroute", 31.21, 121.41)));
        assertTrue(navigation.isFinishing());
        assertEquals(1, exits);
    }

    private static List<String> titledMarkers() {
        return RecordingAMap.markers.stream().filter(marker -> marker.getTitle() != null)
                .map(marker -> marker.getTitle() + " " + marker.getPosition()).collect(Collectors.toList());
    }

    @Test
    public void driverMapMarksAddressesDrawsRouteAndFollowsDriver() throws Exception {
        driverMap("[{\"lat\":31.22,\"lng\":121.42},{\"lat\":31.24,\"lng\":121.44}]", 100);
        // The stub route search answers through a post to the main looper, so the line appears
        // only after the looper runs.
        runUntil(() -> !RecordingAMap.lines.isEmpty());
        // Titled markers in order: the driver, then each origin address, then each destination
        // address, each group numbered from 1.
        assertEquals(List.of("司机 lat/lng: (31.2,121.4)", "收货地1 lat/lng: (31.22,121.42)", "收货地2 lat/lng: (31.24,121.44)",
                "送货地1 lat/lng: (31.26,121.46)", "送货地2 lat/lng: (31.28,121.48)"), titledMarkers());
        List<LatLng> route = RecordingAMap.lines.get(0).getPoints();
        assertEquals(List.of(new LatLng(31.20, 121.40), new LatLng(31.30, 121.50)), List.of(route.get(0), route.get(route.size() - 1)));

        // A gps event put straight into Backend, with no navigation running, is enough: the
        // /location poll answers with the last gps event for transportation 7. The first recorded
        // marker, the driver's, must move there.
        backend.events.add(event("gps", 31.25, 121.45));
        Marker driver = RecordingAMap.markers.get(0);
        runUntil(() -> driver.getPosition().latitude == 31.25);
        assertEquals(new LatLng(31.25, 121.45), driver.getPosition());
    }

    @Test
    public void driverMapKeepsCarAndRouteForMalformedOriginsAndStaysWithoutDriverPosition() throws Exception {
        // An origin list that does not parse must still leave the driver marker and one route
        // line. With no gps event, Backend answers success false, and the driver marker stays put
        // through the whole 5 s wait.
        driverMap("not a list", 50);
        runUntil(() -> false);
        assertEquals(List.of("司机 lat/lng: (31.2,121.4)"), titledMarkers());
        assertEquals(1, RecordingAMap.lines.size());
    }
}
