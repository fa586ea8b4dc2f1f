/*
 * Fetches an XML route document from a full URI and maps each placemark name to its coordinates
 * text. A pull parser walks the stream. The last name seen is remembered and used as the key when
 * a coordinates element follows. The connection is closed in every case, and errors are logged
 * rather than thrown.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TripRouteDataHelper {
	private static final String LOG_TAG = SaleDataHelper.class.getName();
	private String mUri;
	
	public TripRouteDataHelper(String uri) {
		mUri = uri;
	}
	
	public Map<String, String> getData() {
		XmlPullParser xmlParser = Xml.newPullParser();
		Map<String, String> routeMap = new HashMap<String, String>();
		HttpURLConnection conn=null;
		try {
			URL url = new URL(mUri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod ("GET");
			int status = conn.getResponseCode();
			if (status == 200) {
				InputStream is = conn.getInputStream();
				xmlParser.setInput(is, null);
				// The key starts as a single space, so coordinates that come before any name
				// element are stored under " ".
				String name = " ";
				for (int eventType = xmlParser.getEventType();
						 eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("Placemark".equalsIgnoreCase(xmlParser.getName())) {
							 //do nothing
						} else if ("name".equalsIgnoreCase(xmlParser.getName())) {
							name = xmlParser.nextText();
						} else if ("coordinates".equalsIgnoreCase(xmlParser.getName())) {
							String coordinate = xmlParser.nextText();
							// A repeated name replaces the earlier coordinates, because HashMap
							// keeps one value per key.
							routeMap.put(name, coordinate);
						}
						break;
					case XmlPullParser.END_TAG:
						if ("Placemark".equalsIgnoreCase(xmlParser.getName())) {
						}
						break;
					default:
						break;
					}
				}
				is.close();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "----geting trip route list encounter error: " + e.getMessage());
		} finally { 
			// The connection is released on success, on a non-200 status, and after an exception;
			// the returned map may be empty or partial.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return routeMap;
	}
}
