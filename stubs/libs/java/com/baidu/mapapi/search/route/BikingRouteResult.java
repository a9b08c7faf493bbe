// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): a route search answer.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
