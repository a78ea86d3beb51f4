// Stand-in for AMap's navigation SDK (see README).
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviLocation;

/**
 * Declares only four callbacks, where the SDK's listener has many more.
 */
public interface AMapNaviListener {
    void onCalculateRouteSuccess(int[] routeIds);

    void onLocationChange(AMapNaviLocation location);

    void onReCalculateRouteForYaw();

    void onArriveDestination();
}
