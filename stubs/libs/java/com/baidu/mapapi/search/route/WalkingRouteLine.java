// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): a walking route made of steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteLine {
    public static class WalkingStep {
        final List<LatLng> wayPoints = new ArrayList<>();

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }

    final List<WalkingStep> steps = new ArrayList<>();

    public List<WalkingStep> getAllStep() {
        return steps;
    }
}
