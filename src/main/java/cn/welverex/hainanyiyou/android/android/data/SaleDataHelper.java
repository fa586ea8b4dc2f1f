/*
 * Scrapes the Hainan sale list as HTML through HtmlDataHelper and builds a ZndlSaleItem for each
 * li element. Each item's picture is cached under ZNDL/sale on the SD card, the same folder
 * SaleXmlDataHelper uses. getAllData fetches the page and reads the id, image and prices from
 * fixed positions inside each li. It passes the image URL to getAndSaveImage, which names the
 * local file with convertUrlToFileName.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.util.Log;

import cn.welverex.hainanyiyou.android.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SaleDataHelper extends HtmlDataHelper {
	private static final String LOG_TAG = SaleDataHelper.class.getName ();
	private static final String LIST_HREF = "/tripnow/m/sale_list_hainan.php";
	private static final String DETAIL_HREF = "/tripnow/m/specialty_detail.php";
	private String mCacheDir = "";
	private byte[] mDataBuf = new byte[1024];

	public SaleDataHelper (String baseUrl) {
		super (baseUrl);		
		mCacheDir = FileUtils.getSDCardRootAbsolutePath() + "/" + "ZNDL/sale";
		createCacheDir(mCacheDir);
	}

	public ArrayList<ZndlSaleItem> getAllData () {
		Log.d (LOG_TAG, "----start to read sale data from server...url=" + mBaseUrl);
		Document doc = getDocument(LIST_HREF);
		ArrayList<ZndlSaleItem> saleItems = new ArrayList<ZndlSaleItem> ();
		// A failed fetch yields an empty list, not null.
		if (doc != null) {			
			Elements list = doc.getElementsByTag ("li");
			for ( Element e : list) {
				ZndlSaleItem saleItem = new ZndlSaleItem();
				Elements a = e.select("a[href]");
				// An href of "?id=1" splits into ["?id", "1"], so index 1 is taken as the id.
				String[] aHref = a.get(0).attr("href").split("="); //?id=1
				saleItem.id = aHref[1];
				
				Elements img = e.select("IMG[src]");
				// src must be an absolute URL, because new URL in getAndSaveImage rejects a
				// relative one. In that case the error is logged and the file name is still
				// returned.
				String imgurl = img.get(0).attr("src"); 
				String imgFileName = this.getAndSaveImage(imgurl);
				saleItem.imgFile = imgFileName;
				
				Elements spans = e.getElementsByTag("span");
				// Each li needs an a[href], an IMG[src] and at least three spans. Otherwise get()
				// throws, and nothing in this method catches it.
				saleItem.title = spans.get(0).text();
				saleItem.price = spans.get(1).text();
				saleItem.initPrice = spans.get(2).text();
						
				saleItems.add(saleItem);
			}
		} else {
			Log.d (LOG_TAG, "----error to read sale data from server...url = " + mBaseUrl);
		}
		return saleItems;
	}
	
	public String getProductUrl (String id) {
		return mBaseUrl + DETAIL_HREF + "?id=" + id;
	}

	private String getAndSaveImage (String imageUrl) {
		String fileName = convertUrlToFileName (imageUrl);
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod ("GET");
			int status = conn.getResponseCode();
			if (status == 200) {
				InputStream is = conn.getInputStream();
				File file = new File(mCacheDir, fileName);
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
			Log.e ("SaleDataHelper.getAndSaveImage () encounter error: ", e.getMessage());
		}
		return fileName;
		
	}

	private static String convertUrlToFileName (String url) {
		String fileName = "";
		if (url != null && !"".equals (url)) {
			int idx = url.lastIndexOf("/");
			fileName = url.substring(idx + 1, url.length());
		}
		return fileName.trim();
	}

}
