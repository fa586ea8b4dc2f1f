/* Stand-in for the Baidu map SDK's MapPoi: a point of interest of the base map. This stand-in
 * draws no base map, so none is ever clicked. */
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
