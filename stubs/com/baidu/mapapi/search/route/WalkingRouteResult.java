/* Stand-in for the Baidu map SDK's WalkingRouteResult: the app makes no walking search, so none is
 * ever delivered. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {

	private WalkingRouteResult() {
	}
}
