/*
 * Downloads a promotion list as XML from the base URL plus /tripnow/m/promotion.xml and turns each
 * promotion element into a PromotionItem. While parsing, the images of each item are saved into a
 * cache directory on the SD card. getAllData drives the work: a pull parser walks the stream, and
 * for img and thumbnail fields it calls getAndSaveImage, which builds its URL from the picture
 * root read off the promotions element. getImage later decodes a cached file by the name stored in
 * the item. The copy buffer and the mPicUrl field are instance state, so calls on one instance
 * must not overlap.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import cn.welverex.hainanyiyou.android.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PromotionDataHelper {
	private static final String LOG_TAG = SaleDataHelper.class.getName ();
	private static final String DIR = "/tripnow/m/";
	private static final String XML_NAME = "promotion.xml";
	private static final String LIST_HREF = "/tripnow/m/promotion_list.php";
	private static final String DETAIL_HREF = "specialty_detail.php";
	
	/**
	 * Computed once when the class loads, so getImage reads from the same folder that
	 * getAndSaveImage writes to.
	 */
	private static String CACHE_DIR = FileUtils.getSDCardRootAbsolutePath() + "/" + "ZNDL/promotion";
	
	private byte[] mDataBuf = new byte[1024];
	private String mHref;
	private String mPicUrl;
	private String mBaseUrl;

	public static String getCacheDir () {
		return CACHE_DIR;		
	}	

	public PromotionDataHelper (String baseUrl) {
		FileUtils.createCacheDir(CACHE_DIR);
		mBaseUrl = baseUrl + DIR;
	}

	public ArrayList<PromotionItem> getAllData() {
		XmlPullParser xmlParser = Xml.newPullParser();
		URL url;
		ArrayList<PromotionItem> promotionItems = new ArrayList<PromotionItem>();
		try {
			url = new URL(mBaseUrl + XML_NAME);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod ("GET");
			int status = conn.getResponseCode();
			// Any other status skips parsing and returns an empty list, while an exception returns
			// null.
			if (status == 200) {
				InputStream is = conn.getInputStream();
				xmlParser.setInput(is, null);
			    PromotionItem pi = null;
				for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("promotions".equalsIgnoreCase(xmlParser.getName())) {
							mHref = xmlParser.getAttributeValue(null, "href");
							// This must be read before any img or thumbnail element, because
							// getAndSaveImage puts it between the base URL and the file name.
							mPicUrl = xmlParser.getAttributeValue(null, "pic_root_url");
						}
						else if ("promotion".equalsIgnoreCase(xmlParser.getName())) {
							pi = new PromotionItem();
							pi.id = xmlParser.getAttributeValue(null, "product_id");
						}					
						else if ("title".equalsIgnoreCase(xmlParser.getName())) {
							// Field elements assume a promotion element opened first. If pi is
							// still null, this throws and the whole call returns null.
							pi.title = xmlParser.nextText();
						}
						else if ("img".equalsIgnoreCase(xmlParser.getName())) {
							String picFileName = xmlParser.nextText();
							// Only the file name is stored, and the item keeps it even when the
							// download failed.
							pi.bigImg = getAndSaveImage(picFileName);
						}
						else if ("thumbnail".equalsIgnoreCase(xmlParser.getName())) {
							String picFileName = xmlParser.nextText();
							pi.smallImg = getAndSaveImage(picFileName);
						}
						else if ("lat".equalsIgnoreCase(xmlParser.getName())) {
							pi.lat = xmlParser.nextText();
						} 
						else if ("lon".equalsIgnoreCase(xmlParser.getName())) {
							pi.lon = xmlParser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						// nextText leaves the parser on each field's closing tag, and the loop's
						// next() steps past it. So the first END_TAG seen here is normally the
						// promotion's own, which finishes the item.
						if ( pi != null) {
							promotionItems.add(pi);
							pi = null;
						}
						break;
					default:
						break;
					}
				}
				is.close();
			}
		} catch (Exception e) {
			// Callers must handle a null list, which is different from the empty list returned for
			// a non-200 response.
			promotionItems  = null;
			Log.w(LOG_TAG, "----getAllData encounter error: " + e.getMessage());
		}
		return promotionItems;
	}	
	
	public String getProductUrl (String id) {
		return mBaseUrl + DETAIL_HREF + "?id=" + id;
	}

	private String getAndSaveImage (String imageName) {
		try {
			File file = new File(CACHE_DIR, imageName);
			// The canonical path must sit under the cache folder. For example, "a.jpg" resolves to
			// ".../ZNDL/promotion/a.jpg" and passes, but "../sale/a.jpg" resolves to
			// ".../ZNDL/sale/a.jpg" and is rejected.
			if (!isInCacheDir(file)) {
				throw new IOException("Invalid image name: " + imageName);
			}
			URL url = new URL(mBaseUrl + mPicUrl + imageName);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setRequestMethod ("GET");
			int status = conn.getResponseCode();
			if (status == 200) {
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				int len = 0;
				while ((len = is.read(mDataBuf)) != -1) {
					fos.write(mDataBuf, 0, len);
				}
				fos.flush();
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			Log.e (LOG_TAG, "getAndSaveImage () encounter error: " + e.getMessage());
		}
		// The name is returned whether or not the file was written, so a later getImage may find
		// nothing.
		return imageName;
	}

	private static boolean isInCacheDir (File file) throws IOException {
		String base = new File(CACHE_DIR).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	public static Bitmap getImage(String fileName) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(CACHE_DIR + "/" + fileName);
	}	
	
}
