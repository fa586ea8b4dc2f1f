/*
 * Downloads a grouped sale list as XML from the base URL plus /tripnow/m/sale_list_hainan.php. It
 * turns each item into a SpecialitySale, RestaurantSale or HotelSale, depending on the group
 * element that encloses it. getAllData runs a pull parser with three pieces of local state. The
 * current group tag decides the subclass. The group's detail_url and pic_url are copied into every
 * item of that group. The item being filled is added to the list at its closing tag. Pictures are
 * downloaded through getAndSaveImage into ZNDL/sale, and getImage decodes them back. getSubject,
 * getProductUrl and getImage depend on data that getAllData has already read or saved.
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

public class SaleXmlDataHelper {
	private static final String LOG_TAG = SaleDataHelper.class.getName ();
	private static final String DIR = "/tripnow/m/";
	private static final String XML_NAME = "sale_list_hainan.php";
	
	private static String CACHE_DIR = FileUtils.getSDCardRootAbsolutePath() + "/" + "ZNDL/sale";
	
	private byte[] mDataBuf = new byte[1024];
	private String mSubject;
	private String mBaseUrl;

	public static String getCacheDir () {
		return CACHE_DIR;		
	}	

	public SaleXmlDataHelper (String baseUrl) {
		FileUtils.createCacheDir(CACHE_DIR);
		mBaseUrl = baseUrl + DIR;
	}

	/**
	 * Holds the subject attribute of the sales element, so it stays null until getAllData has
	 * parsed one.
	 */
	public String getSubject () {
		return mSubject;
	}

	public ArrayList<SaleData> getAllData() {
		XmlPullParser xmlParser = Xml.newPullParser();
		URL url;
		ArrayList<SaleData> saleDataList = new ArrayList<SaleData>();
		try {
			url = new URL(mBaseUrl + XML_NAME);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setRequestMethod ("GET");
			int status = conn.getResponseCode();
			if (status == 200) {
				InputStream is = conn.getInputStream();
				xmlParser.setInput(is, null);
				SaleData saleData = null;
				// These keep the current group's attributes until the next group element replaces
				// them; they are not cleared when a group closes.
				String detailHref = null;
				String picHref = null;
				String tag = null;
				for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("sales".equalsIgnoreCase(xmlParser.getName())) {
							mSubject = xmlParser.getAttributeValue(null, "subject");
						}
						else if ("speciality".equalsIgnoreCase(xmlParser.getName())) {
							detailHref = xmlParser.getAttributeValue(null, "detail_url");
							picHref = xmlParser.getAttributeValue(null, "pic_url");
							// The element's own name, not the lower-cased literal, is kept; the
							// END_TAG branch compares it case-sensitively.
							tag = xmlParser.getName();
						}
						else if ("restaurant".equalsIgnoreCase(xmlParser.getName())) {
							detailHref = xmlParser.getAttributeValue(null, "detail_url");
							picHref = xmlParser.getAttributeValue(null, "pic_url");
							tag = xmlParser.getName();
						}
						else if ("hotel".equalsIgnoreCase(xmlParser.getName())) {
							detailHref = xmlParser.getAttributeValue(null, "detail_url");
							picHref = xmlParser.getAttributeValue(null, "pic_url");
							tag = xmlParser.getName();
						}
						else if ("item".equalsIgnoreCase(xmlParser.getName())) {
							// An item outside any group, or under an unknown tag, leaves saleData
							// null, so its fields throw and parsing stops.
							if ("speciality".equalsIgnoreCase(tag)) {
								saleData = new SpecialitySale ();
								saleData.detailHref = detailHref;
								saleData.picHref = picHref;
							}
							else if ("restaurant".equalsIgnoreCase(tag)) {
								saleData = new RestaurantSale ();
								saleData.detailHref = detailHref;
								saleData.picHref = picHref;
							}
							else if ("hotel".equalsIgnoreCase(tag)) {
								saleData = new HotelSale ();
								saleData.detailHref = detailHref;
								saleData.picHref = picHref;
							}
						}						
						else if ("id".equalsIgnoreCase(xmlParser.getName())) {
							// A field element before any item leaves saleData null. The resulting
							// exception ends parsing, and the items collected so far are returned.
							saleData.id = xmlParser.nextText();
						}					
						else if ("title".equalsIgnoreCase(xmlParser.getName())) {
							saleData.title = xmlParser.nextText();
						}
						else if ("phone".equalsIgnoreCase(xmlParser.getName())) {
							saleData.phone = xmlParser.nextText();
						}
						else if ("pic".equalsIgnoreCase(xmlParser.getName())) {
							String picFileName = xmlParser.nextText();
							// The group's pic_url and the pic text together form the download URL.
							String fileName = getAndSaveImage(saleData.picHref, picFileName);
							saleData.pic = fileName;
						}
						else if ("evaluation".equalsIgnoreCase(xmlParser.getName())) {
							saleData.evaluation = xmlParser.nextText();
						}
						else if ("brief".equalsIgnoreCase(xmlParser.getName())) {
							saleData.brief = xmlParser.nextText();
						} 
						else if ("lat".equalsIgnoreCase(xmlParser.getName())) {
							saleData.lat = xmlParser.nextText();
						} 
						else if ("lon".equalsIgnoreCase(xmlParser.getName())) {
							saleData.lon = xmlParser.nextText();
						} 
						else if ("address".equalsIgnoreCase(xmlParser.getName())) {
							// Address and price are read only into hotel and restaurant items. The
							// star element casts to HotelSale, and list_price and sale_price cast
							// to SpecialitySale. So these elements inside another group throw, and
							// parsing stops with the partial list.
							if (saleData instanceof HotelSale) {
								((HotelSale)saleData).address = xmlParser.nextText();
							}
							else if (saleData instanceof RestaurantSale) {
								((RestaurantSale)saleData).address = xmlParser.nextText();
							}
						} 
						else if ("price".equalsIgnoreCase(xmlParser.getName())) {
							/* Common for restaurant and hotel */
							if (saleData instanceof HotelSale) {
								((HotelSale)saleData).meanPrice = xmlParser.nextText();
							}
							else if (saleData instanceof RestaurantSale) {
								((RestaurantSale)saleData).meanPrice = xmlParser.nextText();
							}
						} 						
						else if ("star".equalsIgnoreCase(xmlParser.getName())) {
							((HotelSale)saleData).star = xmlParser.nextText();
						} 	
						else if ("list_price".equalsIgnoreCase(xmlParser.getName())) {
							((SpecialitySale)saleData).listPrice = xmlParser.nextText();
						} 	
						else if ("sale_price".equalsIgnoreCase(xmlParser.getName())) {
							((SpecialitySale)saleData).salePrice = xmlParser.nextText();
						} 															
						break;
					case XmlPullParser.END_TAG:
						// The item is stored only at its own closing tag. That is why field
						// closing tags, already consumed by nextText, cannot end it early.
						if ( "item".equalsIgnoreCase(xmlParser.getName()) ) {
							if ( saleData != null) {
								saleDataList.add(saleData);
								saleData = null;
							}
						} else if (tag != null && tag.equals(xmlParser.getName())) {
							// Clearing the tag makes later items outside a group leave saleData
							// null.
							tag = null;
						}
						break;
					default:
						break;
					}
				}
				is.close();
			}
		} catch (Exception e) {
			// Unlike PromotionDataHelper, an error keeps the items parsed so far rather than
			// returning null.
			Log.w(LOG_TAG, "----Parser encounter error: " + e.getMessage());
		}
		return saleDataList;
	}	
	
	public String getProductUrl (SaleData saleData) {
		return mBaseUrl + "/" + saleData.detailHref + "/" + "?id=" + saleData.id;
	}

	private String getAndSaveImage (String picHrefUrl, String imageName) {
		try {
			File file = new File(CACHE_DIR, imageName);
			// The canonical path must start with the cache folder plus a separator. For example,
			// "b.jpg" passes, while "../promotion/b.jpg" resolves outside the folder and is
			// rejected.
			if (!isInCacheDir(file)) {
				throw new IOException("Invalid image name: " + imageName);
			}
			URL url = new URL(mBaseUrl + picHrefUrl + "/" + imageName);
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
		// The name is stored even when the download failed or was rejected, so getImage may return
		// null for it.
		return imageName;
	}

	private static boolean isInCacheDir (File file) throws IOException {
		String base = new File(CACHE_DIR).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	public static Bitmap getImage(String fileName) {
		return BitmapFactory.decodeFile(CACHE_DIR + "/" + fileName);
	}	
	
}
