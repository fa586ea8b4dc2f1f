/*
 * Downloads an XML document over HTTP GET from the address given at construction and turns each
 * trip element into a Trip holding its id, vender_id and name attributes. getAllData does the
 * whole request and parse in one blocking call.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TripListDataHelper {
	
	private String mUri;
	
	public TripListDataHelper(String uri) {
		mUri = uri;
	}
	
	/**
	 * Returns an empty list when the server answers with any status other than 200, and null when
	 * connecting, reading or parsing throws, so callers can tell an empty answer from a failed
	 * one.
	 */
	public ArrayList<Trip> getAllData() {
		
		XmlPullParser parser = Xml.newPullParser();
		ArrayList<Trip> tripList = new ArrayList<Trip>();
		InputStream inputStream = null;
		
		try {
			URL url = new URL(mUri);
			HttpURLConnection conn  = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				inputStream = conn.getInputStream();
				parser.setInput(inputStream, null);
				Trip trip = null;
				int evtType = parser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_TAG:
						// Tag names match ignoring case, so Trip or TRIP elements are read too; an
						// absent attribute leaves its field null.
						if ("trip".equalsIgnoreCase(parser.getName())) {
							trip = new Trip();
							trip.id = parser.getAttributeValue(null, "id");
							trip.vender_id = parser.getAttributeValue(null, "vender_id");
							trip.name = parser.getAttributeValue(null, "name");
						} 
						break;
						
					case XmlPullParser.END_TAG:
						if ("trip".equalsIgnoreCase(parser.getName()) && trip != null) {
							tripList.add(trip);
							trip = null;
						}
						break;
					}
					
					evtType = parser.next();
				}
				
				inputStream.close();
			}
		} catch (Exception e) {
			tripList = null;
		}		
		
		return tripList;
	}
}
