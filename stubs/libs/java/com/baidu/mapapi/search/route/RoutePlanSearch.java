// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): route search needs Baidu's servers, which are not reachable, so every search answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        final OnGetRoutePlanResultListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onGetWalkingRouteResult(result);
                }
            });
        }
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
