/*
 * Runs one demonstration end to end, sending Robolectric logs to standard output. It navigates
 * with reports every 500 ms through the same drive, with the exit callback logged. It then runs a
 * driver map polling each second for the full 5 s and prints where the driver marker ends.
 */
package com.calvovel.yunzhujian;

import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start (see README): only its own method runs, not the tests that it inherits. */
public class Example extends AmapModuleTest {
    public Example() throws Exception {
        ShadowLog.stream = System.out;
    }

    @Test
    public void navigateThenFollowTheDriver() throws Exception {
        navigate(500, args -> Log.i("JavaScript", "exitNavigationCallback invoked"));
        drive();

        driverMap("[{\"lat\":31.22,\"lng\":121.42},{\"lat\":31.24,\"lng\":121.44}]", 1000);
        runUntil(() -> false);
        System.out.println("Driver marker at " + RecordingAMap.markers.get(0).getPosition());
    }
}
