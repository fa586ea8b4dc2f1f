/*
 * Downloads one plan XML document and stores it in a single database transaction: a plans element
 * creates or replaces the plan-name row under its numeric id, each trip_plan element adds its date
 * row once, and each item element, filled from its name, start_time, spot_id and content children,
 * becomes one item row when it closes. Coordinates come from the spot map, looked up by the
 * spot_id text. The transaction is marked successful only after the whole document parses, so a
 * failure part-way leaves none of this import's writes.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TripPlanItemDataHelper {
	
	private String mUri;
	private TripPlanDao mTripPlanDao;
	private Map<String, ZndlSpot> mSpotMap;
	
	public TripPlanItemDataHelper(String uri, TripPlanDao tripPlanDao, Map<String, ZndlSpot> spotMap) {
		mUri = uri;
		mTripPlanDao = tripPlanDao;
		mSpotMap = spotMap;
	}
	
	public boolean getData() {
		XmlPullParser parser = Xml.newPullParser();
		// id stays -1 until a plans tag is read and date stays null outside a trip_plan element,
		// so elements met before those are stored with these values.
		int id = -1;
		String date = null;
		TripPlanInfo tripPlanInfo = null;
		// Counts items across the whole document, not per date: the first item gets 0, the next 1,
		// and so on over all days, so item queries ordered by priority follow file order.
		int priority = 0;
		InputStream inputStream = null;
		
		try {
			mTripPlanDao.beginTransaction();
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
						if ("plans".equalsIgnoreCase(parser.getName())) {
							String tripPlanName = parser.getAttributeValue(null, "name");
							String idStr = parser.getAttributeValue(null, "id");
							// parseInt throws on a missing or non-numeric id, which ends the
							// import through the catch with nothing committed.
							id = Integer.parseInt(idStr);
							if (!mTripPlanDao.tripPlanIdExists(idStr)) {
								mTripPlanDao.addTripPlanName(tripPlanName, id);
							} else {
								// An existing plan is replaced only when update equals "true" in
								// any letter case; otherwise the method returns false and the
								// finally block ends the transaction uncommitted.
								String isUpdate = parser.getAttributeValue(null, "update");
								if (isUpdate == null) {
									return false;
								}
								
								if (!"true".equalsIgnoreCase(isUpdate)) {
									return false;
								}
								
								// The name row is replaced under the same id. The schema cascades,
								// so the plan's dates and items go with it and the import adds them again.
								mTripPlanDao.deleteTripPlanById(idStr);
								mTripPlanDao.addTripPlanName(tripPlanName, id);
							}
						} else if ("trip_plan".equalsIgnoreCase(parser.getName())) {
							date = parser.getAttributeValue(null, "date");
							if (!mTripPlanDao.tripPlanDateExists(String.valueOf(id), date)) {
								mTripPlanDao.addTripPlanDate(String.valueOf(id), date);
							}
						} else if ("item".equalsIgnoreCase(parser.getName())) {
							tripPlanInfo = new TripPlanInfo();
							tripPlanInfo.date = date;
							tripPlanInfo.priority = priority++;
						} else if ("name".equalsIgnoreCase(parser.getName())) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the END_TAG case below never sees these child tags.
							tripPlanInfo.spotTitle = parser.nextText();
						} else if ("start_time".equalsIgnoreCase(parser.getName())) {
							tripPlanInfo.startTime = parser.nextText();
						} else if ("spot_id".equalsIgnoreCase(parser.getName())) {
							String spot_id = parser.nextText();
							tripPlanInfo.spotName = spot_id;
							// A null map, or a spot_id not in it, leaves latitude and longitude at
							// whatever TripPlanInfo starts with.
							if (mSpotMap != null) {
								ZndlSpot zndlSpot = mSpotMap.get(spot_id);
								if (zndlSpot != null) {
									tripPlanInfo.latitude = zndlSpot.latitude;
									tripPlanInfo.longitude = zndlSpot.longitude;
								}
							}
						} else if ("content".equalsIgnoreCase(parser.getName())) {
							tripPlanInfo.content = parser.nextText();
						}
						
						break;
						
					case XmlPullParser.END_TAG:
						if ("item".equalsIgnoreCase(parser.getName())) {
							// The item is written only at its closing tag, after its child
							// elements have filled it.
							mTripPlanDao.addTripPlanItem(id, tripPlanInfo);
							tripPlanInfo = null;
						} else if ("trip_plan".equalsIgnoreCase(parser.getName())) {
							date = null;
						}
						
						break;
					}
					
					evtType = parser.next();
				}
				mTripPlanDao.setTransactionSuccessful();
				inputStream.close();
			}
		} catch (Exception e) {
			// Returns true here too; since setTransactionSuccessful was not reached,
			// endTransaction in the finally block rolls the import back.
			return true;
		} finally {
			mTripPlanDao.endTransaction();
		}
		
		return true;
	}
}
