// Stand-in for AMap's route search SDK (see README).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    List<DriveStep> steps;

    public List<DriveStep> getSteps() {
        return steps;
    }
}
