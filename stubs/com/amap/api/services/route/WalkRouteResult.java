// Stand-in for AMap's route search SDK (see README).
package com.amap.api.services.route;

/**
 * Empty here, unlike the SDK's result, which carries the found paths.
 */
public class WalkRouteResult {
}
