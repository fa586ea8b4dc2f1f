/*
 * Fetches an HTML page with Jsoup from a base URL plus a relative href, using a 30 second timeout.
 * It also offers a static helper that creates a directory path. Subclasses such as SaleDataHelper
 * read mBaseUrl directly.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlDataHelper {
	protected String mBaseUrl;
	private int mTimeout = 30000;
	private Document mDocument = null;
	
	public HtmlDataHelper(String url) {
		mBaseUrl = url;
	}
	
	public Document getDocument(String href) {
		String resource = mBaseUrl + href;
		try {
			// The href is appended to the base URL with nothing added in between, so it must carry
			// its own leading slash.
			mDocument = Jsoup.connect(resource).timeout(mTimeout).get();
		} catch (IOException e) {
			// A failed fetch also clears the document kept from an earlier call, so callers must
			// treat null as "no page".
			mDocument = null;
			Log.e("Jsoup: connect error:  ", "Exception :" + e.getMessage() + ", Url=" + resource);
		}
		return mDocument;		
	}	

	public static void createCacheDir (String path) {
		File dir = new File (path);
		dir.mkdirs();
	}
}
