/* Stand-in for the Baidu map SDK's PoiDetailResult: the details of one POI. No detail search is
 * made by this stand-in, so none is ever delivered. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private PoiDetailResult() {
	}
}
