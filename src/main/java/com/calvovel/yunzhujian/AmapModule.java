/*
 * Bridges React Native JavaScript to two native AMap screens. startNavigation launches
 * SingleRouteActivity and startDriverMap launches DriverMapActivity, each by copying its arguments
 * into Intent extras under fixed keys. JavaScript reaches both methods through the name returned
 * by getName. startNavigation also stores its callback in a static field, which is state shared
 * across calls and with any native code that reads it later.
 */
package com.calvovel.yunzhujian;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AmapModule extends ReactContextBaseJavaModule {

    /**
     * Holds the JavaScript callback from the latest startNavigation call. Being static, it
     * outlives this module instance so other native code can reach it, and each new call replaces
     * the previous one. It stays null until startNavigation first runs.
     */
    public static Callback exitNavigationCallback = null;

    AmapModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void startNavigation(int transportationId,
                                double originlng,
                                double originlat,
                                double destinationlng,
                                double destinationlat,
                                int updateFrequency,
                                String userToken,
                                String eventUrl,
                                String rerouteEventUrl,
                                Callback callback
    ) {
        // Stored before the activity launch; the callback itself is not invoked anywhere in this
        // method.
        exitNavigationCallback = callback;

        // Requires a current activity, because the Intent is built from it and started on it; a
        // call made while no activity is attached cannot open the screen.
        Activity currentActivity = getCurrentActivity();
        Intent nativeIntent = new Intent(currentActivity, SingleRouteActivity.class);

        Log.e("", "Calling navigation module" + originlat + ", " + originlng + "; " + destinationlat + ", " + destinationlng);

        // Extra keys are case-sensitive and must match, letter for letter, the names the target
        // activity reads back.
        nativeIntent.putExtra("transportationId", transportationId);
        nativeIntent.putExtra("originLng", originlng);
        nativeIntent.putExtra("originlat", originlat);
        nativeIntent.putExtra("destinationLng", destinationlng);
        nativeIntent.putExtra("destinationLat", destinationlat);
        nativeIntent.putExtra("gpsFrequency", updateFrequency);
        nativeIntent.putExtra("userToken", userToken);
        nativeIntent.putExtra("gpsEventUrl", eventUrl);
        nativeIntent.putExtra("rerouteEventUrl", rerouteEventUrl);
        currentActivity.startActivity(nativeIntent);
    }

    @ReactMethod
    public void startDriverMap(int transportationId, double driverlat, double driverlng, double destinationlat, double destinationlng, String originAddressList, String destinationAddressList, int updateFrequency, String userToken, String latestDriverLocationUrl) {

        Activity currentActivity = getCurrentActivity();
        Intent nativeIntent = new Intent(currentActivity, DriverMapActivity.class);

        // These keys match exactly what DriverMapActivity.onCreate reads. For example,
        // updateFrequency becomes the polling period in milliseconds there, and falls back to 5000
        // only if the extra is absent.
        nativeIntent.putExtra("transportationId", transportationId);
        nativeIntent.putExtra("driverLat", driverlat);
        nativeIntent.putExtra("driverLng", driverlng);
        nativeIntent.putExtra("destinationLat", destinationlat);
        nativeIntent.putExtra("destinationLng", destinationlng);
        nativeIntent.putExtra("originAddressList", originAddressList);
        nativeIntent.putExtra("destinationAddressList", destinationAddressList);
        nativeIntent.putExtra("updateFrequency", updateFrequency);
        nativeIntent.putExtra("userToken", userToken);
        nativeIntent.putExtra("latestDriverLocationUrl", latestDriverLocationUrl);
        currentActivity.startActivity(nativeIntent);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this exact string, so changing it breaks every caller
        // on the JavaScript side.
        return "AmapModule";
    }
}
