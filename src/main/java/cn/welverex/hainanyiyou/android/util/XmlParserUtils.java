/*
 * Turns JSON strings and UTF-8 XML streams into the app's model objects: spots, sub-spots, cities,
 * trip plans, Daogou items, events, banners and a weather city map. The XML methods each run their
 * own pull-parser loop. A start tag for a chosen leading field creates a new object, later field
 * tags fill it, and a closing record tag (Which, Item, spot, event, Items) appends it to the
 * result. The JSON methods read arrays under a "res" object and convert each GPS position with the
 * Baidu map converter. All methods are static and share no state; getWeatherCityMap builds on
 * getCityData.
 */
package cn.welverex.hainanyiyou.android.util;

import android.util.Log;
import android.util.Xml;

import cn.welverex.hainanyiyou.android.android.data.EventData;
import cn.welverex.hainanyiyou.android.android.data.WeatherData;
import cn.welverex.hainanyiyou.android.android.data.ZndlBanner;
import cn.welverex.hainanyiyou.android.android.data.ZndlCity;
import cn.welverex.hainanyiyou.android.android.data.ZndlDaogou;
import cn.welverex.hainanyiyou.android.android.data.ZndlDaogouDetail;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSpotDownload;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlTripPlan;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserUtils {
	
	/**
	 * Maps null or "" to 0 so a missing XML field gives a zero coordinate instead of an exception;
	 * any other non-numeric text still throws NumberFormatException.
	 */
	private static double parseDoubleOrZero(String str){
		return str == null||str.equals("") ? 0 : Double.parseDouble(str);
	}
	
	/**
	 * Integer counterpart of parseDoubleOrZero: "25" gives 25 and "" gives 0, while text such as
	 * "2.5" still throws NumberFormatException.
	 */
	private static int parseIntOrZero(String str){
		return str == null||str.equals("") ? 0 : Integer.parseInt(str);
	}
	
	/**
	 * Reads the array at res.scenics and returns one ZndlSpot per element, in array order. If
	 * "scenics" is absent the list is empty. On a JSONException the spots built so far are
	 * returned.
	 */
	public static ArrayList<ZndlSpot> jsonGetSpotData(String jsonData) {
		System.out.println("zzq jsonGetSpotData name = "+jsonData);
        Log.i("zzq", jsonData);
		ArrayList<ZndlSpot> spotList = new ArrayList<ZndlSpot>();
		 try {
			JSONArray spotArray = new JSONObject(jsonData).optJSONObject("res").optJSONArray("scenics");
			 
			if(spotArray != null){
				for(int i = 0; i < spotArray.length(); i++){
			 		ZndlSpot spot = new ZndlSpot();
					JSONObject spotJsonObject = spotArray.optJSONObject(i);
					spot.cityCode = spotJsonObject.optString("CityCode");
					spot.name = spotJsonObject.optString("Name");
					// optString yields "" for an absent key, and Double.parseDouble rejects "", so
					// Lat, Lng and Radius must be present as numeric text. The
					// NumberFormatException this raises is not caught by the JSONException handler
					// below.
					spot.latitude = Double.parseDouble(spotJsonObject.optString("Lat"));
					spot.longitude = Double.parseDouble(spotJsonObject.optString("Lng"));
					
					// 转换坐标系
					CoordinateConverter converter  = new CoordinateConverter();
					// The source values are taken as GPS coordinates. convert() returns them in
					// the Baidu map's own system, and these converted values replace the raw ones
					// on the spot.
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(new LatLng(spot.latitude, spot.longitude));
					LatLng desLatLng = converter.convert();
					spot.latitude = desLatLng.latitude;
					spot.longitude = desLatLng.longitude;
					
					// Radius is parsed only after the coordinate conversion, so a bad Radius value
					// fails after the converter has already run for this element.
					spot.radius = Integer.parseInt(spotJsonObject.optString("Radius"));
					spot.address = spotJsonObject.optString("Addr");
					spot.type = spotJsonObject.optString("Type");
					spot.price = spotJsonObject.optString("Price");
					spot.opentime = spotJsonObject.optString("OpenTime");
					spot.phone = spotJsonObject.optString("Tel");
					spot.grade = spotJsonObject.optString("Grade");
					spot.scenicCode = spotJsonObject.optString("ScenicCode");
					System.out.println("zzq "+spot.name+" "+spot.cityCode+" "+spot.scenicCode);

					spotList.add(spot);
			 	}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return spotList;
	}
	
	/**
	 * Each record must open with a Code tag, because that tag creates the ZndlSpot. Any field tag
	 * seen before the first Code would write into a null reference. cityCode is not read from the
	 * XML; the caller's value is stamped onto every spot.
	 */
	public static ArrayList<ZndlSpot> getSpotData(InputStream is, String cityCode) {
		ArrayList<ZndlSpot> spotList = new ArrayList<ZndlSpot>();
		ZndlSpot spot = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Code".equals(name)) {
						spot = new ZndlSpot();
						spot.cityCode = cityCode;
						// nextText returns the element's text and leaves the parser on that
						// element's END_TAG. The next parser.next() then moves past it, so field
						// end tags never reach the END_TAG branch below.
						spot.code = parser.nextText();
					} else if ("Name".equals(name)) {
						spot.name = parser.nextText();
					} else if ("Lat".equals(name)) {
						spot.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("Lng".equals(name)) {
						spot.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("Type".equals(name)) {
						spot.type = parser.nextText();
					} else if ("Price".equals(name)) {
						spot.price = parser.nextText();
					} else if ("OpenTime".equals(name)) {
						spot.opentime = parser.nextText();
					} else if ("Addr".equals(name)) {
						spot.address = parser.nextText();
					} else if ("Tel".equals(name)) {
						spot.phone = parser.nextText();
					} else if ("Radius".equals(name)) {
						spot.radius = parseIntOrZero(parser.nextText());
					} else if ("Minutes".equals(name)) {
						spot.minutes = parser.nextText();
					} else if ("HasAudio".equals(name)) {
						// HasAudio is the only field trimmed here, so surrounding whitespace or
						// line breaks in that element do not reach hasAudio.
						spot.hasAudio = parser.nextText().trim();
					} else if ("Description".equals(name)) {
						spot.description = parser.nextText();
					} else if ("Grade".equals(name)){
                        spot.grade = parser.nextText();
                    }
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					// The record is added only when its enclosing Which element closes. If Which
					// closes with no new Code tag since the last add, the previous spot object is
					// added again.
					if ("Which".equals(endName)) {
						spotList.add(spot);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return spotList;
	}
	
	
	/**
	 * Reads res.explains and keeps only the entries whose ScenicCode equals resCode, so the result
	 * is a filtered subset. For example, three entries of which two carry resCode produce two
	 * sub-spots. resCode must be non-null, because equals is called on it.
	 */
	public static ArrayList<ZndlSubSpot> jsonGetSubSpotData(String jsonData,
			String resCode) {
		
		ArrayList<ZndlSubSpot> subSpotList = new ArrayList<ZndlSubSpot>();
		
		try {
			JSONArray subSpotArray = new JSONObject(jsonData).optJSONObject("res").optJSONArray("explains");
			if(subSpotArray != null){
				for (int i = 0; i < subSpotArray.length(); i++) {
					// A ZndlSubSpot is created for every element, but only matching ones are
					// filled and added; the others are discarded.
					ZndlSubSpot subSpot = new ZndlSubSpot();
					JSONObject subSpotObject = subSpotArray.optJSONObject(i);
					
					if(resCode.equals(subSpotObject.optString("ScenicCode"))){
						subSpot.name = subSpotObject.optString("SubName");
						subSpot.code = subSpotObject.optString("SubCode");
						// Like jsonGetSpotData, SubLat, SubLng and SubRadius must be numeric text.
						// Empty or absent values throw NumberFormatException, which escapes this
						// method.
						subSpot.latitude = Double.parseDouble(subSpotObject.optString("SubLat"));
						subSpot.longitude = Double.parseDouble(subSpotObject.optString("SubLng"));
						
						// 坐标转换
						CoordinateConverter converter  = new CoordinateConverter();
						converter.from(CoordinateConverter.CoordType.GPS);
						converter.coord(new LatLng(subSpot.latitude, subSpot.longitude));
						LatLng desLatLng = converter.convert();
						subSpot.latitude = desLatLng.latitude;
						subSpot.longitude = desLatLng.longitude;
						
						subSpot.radius = Integer.parseInt(subSpotObject.optString("SubRadius"));
						subSpotList.add(subSpot);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return subSpotList;
	}

	/**
	 * A SubName tag starts each record and must precede SubCode, SubLat, SubLng and SubRadius
	 * within it. Unlike the JSON variant, these coordinates are stored as read, with no
	 * conversion.
	 */
	public static ArrayList<ZndlSubSpot> getSubSpotData(InputStream is, String cityCode) {
		ArrayList<ZndlSubSpot> subSpotList = new ArrayList<ZndlSubSpot>();
		ZndlSubSpot subSpot = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("SubName".equals(name)) {
						subSpot = new ZndlSubSpot();
						subSpot.cityCode = cityCode;
						subSpot.name = parser.nextText();
					} else if ("SubCode".equals(name)) {
						subSpot.code = parser.nextText();
					} else if ("SubLat".equals(name)) {
						subSpot.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("SubLng".equals(name)) {
						subSpot.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("SubRadius".equals(name)) {
						subSpot.radius = parseIntOrZero(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("Which".equals(endName)) {
						subSpotList.add(subSpot);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return subSpotList;
	}
	
	/**
	 * A Name tag starts each download record, so Code and Howmany must follow it. A missing or
	 * empty Howmany gives 0.
	 */
	public static ArrayList<ZndlSpotDownload> getSpotDownloadData(InputStream is) {
		ArrayList<ZndlSpotDownload> spotList = new ArrayList<ZndlSpotDownload>();
		ZndlSpotDownload spot = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Name".equals(name)) {
						spot = new ZndlSpotDownload();
						spot.name = parser.nextText();
					} else if ("Code".equals(name)) {
						spot.code = parser.nextText();
					} else if ("Howmany".equals(name)) {
						spot.howmany = parseIntOrZero(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("Which".equals(endName)) {
						spotList.add(spot);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return spotList;
	}
	
	/**
	 * Builds ZndlCity records from Name/Code pairs closed by Which. Name must come first, because
	 * it creates the object. getWeatherCityMap reuses this parser.
	 */
	public static ArrayList<ZndlCity> getCityData(InputStream is) {
		ArrayList<ZndlCity> cityList = new ArrayList<ZndlCity>();
		ZndlCity city = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Name".equals(name)) {
						city = new ZndlCity();
						city.name = parser.nextText();
					} else if ("Code".equals(name)) {
						city.code = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("Which".equals(endName)) {
						cityList.add(city);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return cityList;
	}
	
	/**
	 * Returns a map with two keys. "planname" holds the PlanName attribute of the last Spot start
	 * tag, or null if none was seen. "planlist" holds the ZndlTripPlan records in document order.
	 * Both keys are filled even after a parse error.
	 */
	public static Map<String, Object> getTripPlanData(InputStream is) {
		Map<String, Object> map = new HashMap<String, Object>();
		String planName = null;
		ArrayList<ZndlTripPlan> planList = new ArrayList<ZndlTripPlan>();
		ZndlTripPlan tripPlan = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Spot".equals(name)) {
						// getAttributeValue with a null namespace looks up the attribute by plain
						// name. A later Spot tag overwrites the value read from an earlier one.
						planName = parser.getAttributeValue(null, "PlanName");
					} else if ("Name".equals(name)) {
						// Name opens each trip-plan record, so the Lat, Lng, Priority, Minutes,
						// Radius, StartTime, SpotTitle and Content tags for that stop must follow
						// it.
						tripPlan = new ZndlTripPlan();
						tripPlan.spotName = parser.nextText();
					} else if ("Lat".equals(name)) {
						tripPlan.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("Lng".equals(name)) {
						tripPlan.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("Priority".equals(name)) {
						tripPlan.priority = parseIntOrZero(parser.nextText());
					} else if ("Minutes".equals(name)) {
						tripPlan.minutes = parser.nextText();
					} else if ("Radius".equals(name)) {
						tripPlan.radius = parseIntOrZero(parser.nextText());
					} else if ("StartTime".equals(name)) {
						tripPlan.startTime = parser.nextText();
					} else if ("SpotTitle".equals(name)) {
						tripPlan.spotTitle = parser.nextText();
					} else if ("Content".equals(name)) {
						tripPlan.content = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("Which".equals(endName)) {
						planList.add(tripPlan);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		map.put("planname", planName);
		map.put("planlist", planList);

		return map;
	}

	/**
	 * Each Daogou item starts at ProductName and is closed by an Item end tag rather than Which.
	 * All five fields are kept as raw strings.
	 */
	public static ArrayList<ZndlDaogou> getDaogouList(InputStream is) {
		ArrayList<ZndlDaogou> daogouList = new ArrayList<ZndlDaogou>();
		ZndlDaogou daogou = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("ProductName".equals(name)) {
						daogou = new ZndlDaogou();
						daogou.productName = parser.nextText();
					} else if ("TripTime".equals(name)) {
						daogou.tripTime = parser.nextText();
					} else if ("CityInOut".equals(name)) {
						daogou.cityInOut = parser.nextText();
					} else if ("ProductFeature".equals(name)) {
						daogou.productFeature = parser.nextText();
					} else if ("Price".equals(name)) {
						daogou.price = parser.nextText();
					} 
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("Item".equals(endName)) {
						daogouList.add(daogou);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return daogouList;
	}
	
	/**
	 * Groups detail records by day. Each Items element becomes one map whose "day" holds its name
	 * attribute and whose "planlist" holds the ZndlDaogouDetail records of the Item elements
	 * inside it. For example, two Items with three Item children each give two maps of three
	 * details apiece.
	 */
	public static ArrayList<Map<String, Object>> getDaogouDetailMapList(InputStream is) {
		ArrayList<Map<String, Object>> daogouDetailMapList = new ArrayList<Map<String, Object>>();    

		Map<String, Object> planMap = null;
		String day = null;
		
		ArrayList<ZndlDaogouDetail> detailList = null;
		ZndlDaogouDetail daogouDetail = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// A fresh list and map are created at each Items start, so day groups never
					// share a list. An Item closed outside any Items element would find detailList
					// null.
					if ("Items".equals(name)) {
						day = parser.getAttributeValue(null, "name");
						detailList = new ArrayList<ZndlDaogouDetail>();
						planMap = new HashMap<String, Object>();
					}else if ("PlanTime".equals(name)) {
						// PlanTime opens each detail record; Summary, Latitude and Longitude must
						// come after it.
						daogouDetail = new ZndlDaogouDetail();
						daogouDetail.planTime = parser.nextText();
					} else if ("Summary".equals(name)) {
						daogouDetail.summary = parser.nextText();
					} else if ("Latitude".equals(name)) {
						// Double.valueOf throws NumberFormatException on empty text, unlike
						// parseDoubleOrZero, and this is not caught here.
						daogouDetail.latitude = Double.valueOf(parser.nextText());
					} else if ("Longitude".equals(name)) {
						daogouDetail.longitude = Double.valueOf(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("Item".equals(endName)) {
						detailList.add(daogouDetail);
					}else if ("Items".equals(endName)) {
						planMap.put("day", day);
						planMap.put("planlist", detailList);
						daogouDetailMapList.add(planMap);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return daogouDetailMapList;
	}

	/**
	 * Builds EventData records, each with a nested list of ZndlSpot. Start tags are matched
	 * ignoring case. The whole-string comparison still tells "spots" from "spot", so the list
	 * container and each spot are handled separately.
	 */
	public static ArrayList<EventData> getEventData(InputStream inputStream) {

		ArrayList<EventData> eventList = new ArrayList<EventData>();
		EventData eventData = null;
		ArrayList<ZndlSpot> spotlist = null;
		ZndlSpot spot = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("event".equalsIgnoreCase(name)) {
						eventData = new EventData();
						// The event id comes from the id attribute on the event tag itself, not
						// from a child element.
						eventData.id = parser.getAttributeValue(null, "id");
					} else if ("title".equalsIgnoreCase(name)) {
						eventData.title = parser.nextText();
					} else if ("abridge".equalsIgnoreCase(name)) {
						eventData.abridge = parser.nextText();
					} else if ("image".equalsIgnoreCase(name)) {
						eventData.img = parser.nextText();
					} else if ("brief".equalsIgnoreCase(name)) {
						eventData.brief = parser.nextText();
					} else if ("spots".equalsIgnoreCase(name)) {
						// The same list object is stored on the event and kept in spotlist, so
						// later spot additions show up in eventData.spotList.
						spotlist = new ArrayList<ZndlSpot>();
						eventData.spotList = spotlist;
					} else if ("spot".equalsIgnoreCase(name)) {
						// Spot fields here mirror getSpotData but are parsed without cityCode or
						// coordinate conversion. HasAudio and Description are not read.
						spot = new ZndlSpot();
					} else if ("Code".equalsIgnoreCase(name)) {
						spot.code = parser.nextText();
					} else if ("Name".equalsIgnoreCase(name)) {
						spot.name = parser.nextText();
					} else if ("Lat".equalsIgnoreCase(name)) {
						spot.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("Lng".equalsIgnoreCase(name)) {
						spot.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("Type".equalsIgnoreCase(name)) {
						spot.type = parser.nextText();
					} else if ("Price".equalsIgnoreCase(name)) {
						spot.price = parser.nextText();
					} else if ("OpenTime".equalsIgnoreCase(name)) {
						spot.opentime = parser.nextText();
					} else if ("Addr".equalsIgnoreCase(name)) {
						spot.address = parser.nextText();
					} else if ("Tel".equalsIgnoreCase(name)) {
						spot.phone = parser.nextText();
					} else if ("Radius".equalsIgnoreCase(name)) {
						spot.radius = parseIntOrZero(parser.nextText());
					} else if ("Minutes".equalsIgnoreCase(name)) {
						spot.minutes = parser.nextText();
					} else if ("Grade".equalsIgnoreCase(name)){
                        spot.grade = parser.nextText();
                    }
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					// End tags are matched with case-sensitive equals, so only lowercase spot and
					// event close a record, even though the start tags accept any case.
					if ("spot".equals(endName)) {
						spotlist.add(spot);
					} else if ("event".equals(endName)) {
						eventList.add(eventData);
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return eventList;
	}

	/**
	 * Unlike the other parsers, the list is created at the START_DOCUMENT event, the first event
	 * of the loop. If setInput throws before that, the method returns null instead of an empty
	 * list.
	 */
	public static List<ZndlBanner> getBanner(InputStream inputStream) {

		List<ZndlBanner> bannerlist = null;
		ZndlBanner zndlBanner = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					bannerlist = new ArrayList<ZndlBanner>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("picName".equals(name)) {
						zndlBanner = new ZndlBanner();
						zndlBanner.setPicName(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String endName = parser.getName();
					if ("Which".equals(endName)) {
						bannerlist.add(zndlBanner);
						// The current banner is cleared after each add, so a Which element without
						// a preceding picName adds a null entry instead of repeating the last
						// banner.
						zndlBanner = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bannerlist;
	}

	/**
	 * 天气城市表 (raw weather_citys): records in the form of city.xml (getCityData), mapped by city
	 * name to a WeatherData holding cityName and weatherCode.
	 */
	public static HashMap<String, WeatherData> getWeatherCityMap(InputStream inputStream) {
		HashMap<String, WeatherData> cityMap = new HashMap<String, WeatherData>();
		// The map is keyed by name, so a repeated city name keeps only its last record. Any parse
		// failure inside getCityData yields whatever cities it completed.
		for (ZndlCity city : getCityData(inputStream)) {
			WeatherData weatherData = new WeatherData();
			weatherData.cityName = city.name;
			weatherData.weatherCode = city.code;
			cityMap.put(weatherData.cityName, weatherData);
		}
		return cityMap;
	}

}
