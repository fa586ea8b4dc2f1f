/* Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: thrown by
 * BaiduMapNavigation when no app on the device takes the navigation intent. */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
