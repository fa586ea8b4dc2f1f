package cn.welverex.hainanyiyou.android.android.data;

/**
 * 下载任务信息: where a file comes from and where it is saved.
 */
public class SiteInfoBean {

	private String sSiteURL;
	private String sFilePath;
	private String sFileName;
	// parts asked for; SiteFileFetch fetches the file as one part
	private int nSplitter;

	public SiteInfoBean(String sURL, String sPath, String sName, int nSplitter) {
		sSiteURL = sURL;
		sFilePath = sPath;
		sFileName = sName;
		this.nSplitter = nSplitter;
	}

	public String getSSiteURL() {
		return sSiteURL;
	}

	public String getSFilePath() {
		return sFilePath;
	}

	public String getSFileName() {
		return sFileName;
	}

}
