// Stand-in for AMap's route search SDK (see README).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DriveRouteResult {
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;
    private final DrivePath path = new DrivePath();

    /**
     * Makes one step, the straight start-to-target line, where the SDK's paths follow roads in
     * many steps.
     */
    DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        this.startPos = startPos;
        this.targetPos = targetPos;
        DriveStep step = new DriveStep();
        step.polyline = Arrays.asList(startPos, targetPos);
        path.steps = Collections.singletonList(step);
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    public List<DrivePath> getPaths() {
        return Collections.singletonList(path);
    }
}
