/* Stand-in for the Baidu map SDK's TransitRouteResult: the app makes no transit search, so none is
 * ever delivered. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {

	private TransitRouteResult() {
	}
}
