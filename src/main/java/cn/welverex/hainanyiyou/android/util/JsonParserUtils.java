package cn.welverex.hainanyiyou.android.util;

import cn.welverex.hainanyiyou.android.android.data.BannerImageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner配置解析. The answer of guider_banner_url.json:
 * {"version": 3, "banners": [{"img": "http://...jpg", "link": "http://..."}, ...]}
 */
public class JsonParserUtils {

	private static final String TAG = JsonParserUtils.class.getSimpleName();

	/**
	 * The banner list's version, -1 when the text holds none.
	 */
	public static int getBannerVersion(String json) {
		try {
			return new JSONObject(json).getInt("version");
		} catch (JSONException e) {
			LogUtil.e(TAG, "getBannerVersion fail: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * The banners in their order; an entry without "img" is left out. Empty when the text holds
	 * no list.
	 */
	public static ArrayList<BannerImageInfo> doBannerImages2Bean(String json) {
		ArrayList<BannerImageInfo> list = new ArrayList<BannerImageInfo>();
		try {
			JSONArray banners = new JSONObject(json).optJSONArray("banners");
			if (banners != null) {
				for (int i = 0; i < banners.length(); i++) {
					JSONObject banner = banners.optJSONObject(i);
					if (banner == null || banner.optString("img").length() == 0) {
						continue;
					}
					BannerImageInfo info = new BannerImageInfo();
					info.setImg(banner.optString("img"));
					info.setLink(banner.optString("link"));
					list.add(info);
				}
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "doBannerImages2Bean fail: " + e.getMessage());
		}
		return list;
	}

}
