package cn.welverex.hainanyiyou.android.util;

import android.util.Xml;

import cn.welverex.hainanyiyou.android.android.data.ZndlSpot;
import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 魔智通景点数据解析 (the files of li.zip under ZNDL/MZT/spots/). Same record form as
 * XmlParserUtils: one record per "Which", appended when Which closes; the streams are not closed
 * here.
 */
public class MztXmlParserUtils {

	private static double parseDoubleOrNull(String str) {
		return str == null || str.equals("") ? 0 : Double.parseDouble(str);
	}

	private static int parseIntOrNull(String str) {
		return str == null || str.equals("") ? 0 : Integer.parseInt(str);
	}

	/**
	 * GPS坐标转百度坐标 (WGS-84 to BD-09).
	 */
	public static LatLng convert(LatLng sourceLatLng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(sourceLatLng);
		return converter.convert();
	}

	/**
	 * spot_<city>.xml: the tags of XmlParserUtils.getSpotData (Code opens the record) plus
	 * HasAudio ("yes"/"no") and Description. Positions are kept as read (GPS); the map converts
	 * them when it draws.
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
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Code".equals(name)) {
						spot = new ZndlSpot();
						spot.cityCode = cityCode;
						spot.code = parser.nextText();
					} else if (spot == null) {
						break;
					} else if ("Name".equals(name)) {
						spot.name = parser.nextText();
					} else if ("Lat".equals(name)) {
						spot.latitude = parseDoubleOrNull(parser.nextText());
					} else if ("Lng".equals(name)) {
						spot.longitude = parseDoubleOrNull(parser.nextText());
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
						spot.radius = parseIntOrNull(parser.nextText());
					} else if ("Minutes".equals(name)) {
						spot.minutes = parser.nextText();
					} else if ("Grade".equals(name)) {
						spot.grade = parser.nextText();
					} else if ("HasAudio".equals(name)) {
						spot.hasAudio = parser.nextText().trim();
					} else if ("Description".equals(name)) {
						spot.description = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Which".equals(parser.getName()) && spot != null) {
						spotList.add(spot);
						spot = null;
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
	 * spot_audio_<city><spot>.xml, as XmlParserUtils.getSubSpotData (SubName opens the record,
	 * then SubCode SubLat SubLng SubRadius), every record with the given cityCode. Positions are
	 * converted from GPS to BD-09 here, as the map draws sub-spots as they come.
	 */
	public static List<ZndlSubSpot> getSubSpotData(InputStream is, String cityCode) {
		List<ZndlSubSpot> subSpotList = new ArrayList<ZndlSubSpot>();
		ZndlSubSpot subSpot = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("SubName".equals(name)) {
						subSpot = new ZndlSubSpot();
						subSpot.cityCode = cityCode;
						subSpot.name = parser.nextText();
					} else if (subSpot == null) {
						break;
					} else if ("SubCode".equals(name)) {
						subSpot.code = parser.nextText();
					} else if ("SubLat".equals(name)) {
						subSpot.latitude = parseDoubleOrNull(parser.nextText());
					} else if ("SubLng".equals(name)) {
						subSpot.longitude = parseDoubleOrNull(parser.nextText());
					} else if ("SubRadius".equals(name)) {
						subSpot.radius = parseIntOrNull(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Which".equals(parser.getName()) && subSpot != null) {
						LatLng desLatLng = convert(new LatLng(subSpot.latitude, subSpot.longitude));
						subSpot.latitude = desLatLng.latitude;
						subSpot.longitude = desLatLng.longitude;
						subSpotList.add(subSpot);
						subSpot = null;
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

}
