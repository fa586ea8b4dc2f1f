/* Stand-in for the Baidu map SDK's GeoCodeResult: the point found for an address. The app never
 * asks for one, so none is ever delivered. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private GeoCodeResult() {
	}
}
