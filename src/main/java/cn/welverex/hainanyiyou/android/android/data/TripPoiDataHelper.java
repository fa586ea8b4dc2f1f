/*
 * Downloads a spot file over HTTP GET and builds a map from each Placemark's name to a ZndlSpot
 * holding that name and the coordinates parsed from its coordinates element. Any failure ends the
 * parse silently and returns what was collected so far, possibly an empty map, never null.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TripPoiDataHelper {
	
	private String mUri;
	
	public TripPoiDataHelper(String uri) {
		mUri = uri;
	}
	
	public Map<String, ZndlSpot> getData() {
		XmlPullParser parser = Xml.newPullParser();
		ZndlSpot spot = null;
		Map<String, ZndlSpot> spotMap = new HashMap<String, ZndlSpot>();
		InputStream inputStream = null;
		
		try {
			URL url = new URL(mUri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
				parser.setInput(inputStream, null);
				int evtType = parser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_TAG:
						if ("Placemark".equalsIgnoreCase(parser.getName())) {
							spot = new ZndlSpot();
						} else if ("name".equalsIgnoreCase(parser.getName()) && spot != null) {
							spot.name = parser.nextText();
						} else if ("coordinates".equalsIgnoreCase(parser.getName())) {
							// 坐标格式: 经度,纬度
							String[] geo = parser.nextText().split(",");
							spot.longitude = Double.parseDouble(geo[0]);
							spot.latitude = Double.parseDouble(geo[1]);
							System.out.println("dev spot.latitude = " + spot.latitude
									+ ";spot.longitude = " + spot.longitude);
						}
						
						break;
						
					case XmlPullParser.END_TAG:
						if ("Placemark".equalsIgnoreCase(parser.getName())) {
							// Placemarks sharing a name overwrite each other, the last one
							// winning; a missing name becomes a null key in the HashMap.
							spotMap.put(spot.name, spot);
							spot = null;
						}
						
						break;
					}
					
					evtType = parser.next();
				}
				
				inputStream.close();
			}
		} catch (Exception e) {
		}
		
		return spotMap;
	}
}
