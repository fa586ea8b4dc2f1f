/*
 * Parses JSON text and returns the object under the given root key; getJSONObject throws
 * JSONException when that key is missing or not an object.
 */
package cn.welverex.hainanyiyou.android.android.data;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataHelper {
	protected static JSONObject parseJSONStr(String jsonStr, String rootNodeName) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		return jsonObj.getJSONObject(rootNodeName);
	}
}
