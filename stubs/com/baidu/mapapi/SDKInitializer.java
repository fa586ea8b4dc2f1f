/* Stand-in for the Baidu map SDK's SDKInitializer: there is no native engine or key check to set
 * up, so initialize() does nothing; the broadcast actions are distinct strings that this stand-in
 * never sends. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "com.baidu.mapapi.stub.PERMISSION_CHECK_ERROR";
	public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "com.baidu.mapapi.stub.NETWORK_ERROR";

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
