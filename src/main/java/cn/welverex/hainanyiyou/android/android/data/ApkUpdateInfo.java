/*
 * Holds the answer of one update check: the version name and code, the change text, the download
 * URL and a forced-update flag stored as a string.
 */
package cn.welverex.hainanyiyou.android.android.data;

/**
 * 升级信息, from version-zh.json: appName, appCode, updateContent, apkUrl, isUpdate.
 */
public class ApkUpdateInfo {

	private String appVersionName;
	private int appVersionCode;
	private String updateContent;
	private String downloadUrl;
	// "true" when the update is forced
	private String forcedUpdating;

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Returns the raw text, so callers compare strings rather than reading a boolean; it is null
	 * when the flag was never set.
	 */
	public String getForcedUpdating() {
		return forcedUpdating;
	}

	public void setForcedUpdating(String forcedUpdating) {
		this.forcedUpdating = forcedUpdating;
	}

}
