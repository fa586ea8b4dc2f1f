package cn.welverex.hainanyiyou.android.util;

import cn.welverex.hainanyiyou.android.android.data.ZndlSubSpot;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.InputStream;
import java.util.List;

/**
 * 魔智通景点数据解析 (the files of li.zip under ZNDL/MZT/spots/), in XmlParserUtils' record form.
 */
public class MztXmlParserUtils {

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
	 * spot_audio_<city><spot>.xml: the listening points of one spot, every record with the given
	 * cityCode, positions as read.
	 */
	public static List<ZndlSubSpot> getSubSpotData(InputStream is, String cityCode) {
		return XmlParserUtils.getSubSpotData(is, cityCode);
	}
}
