/* Stand-in for Baidu location's LocationClientOption: the settings of a location request. They are
 * accepted and change nothing: the stand-in device has one fixed fix (see LocationClient), which
 * it reports in BD-09 with its address whatever these say. */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setTimeOut(int timeOutMillis) {
	}

	public void setScanSpan(int scanSpanMillis) {
	}

	public void setProdName(String prodName) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
