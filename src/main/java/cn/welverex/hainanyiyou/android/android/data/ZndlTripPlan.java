/*
 * One trip plan entry: a point, plus a title, name, duration, content, start time, radius, date
 * and priority. The fields are public, so the accessors and direct field use reach the same state.
 * The implicit constructor runs the no-argument ZndlPoint constructor, so coordinates start at
 * 0.0. minutes, startTime and date are kept as unparsed strings.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlTripPlan extends ZndlPoint {

	public String spotTitle;
	public String spotName;
	public String minutes;
	public String content;
	public String startTime;
	public int radius;
	public String date;
	public int priority;


	public String getSpotTitle() {
		return spotTitle;
	}

	public void setSpotTitle(String spotTitle) {
		this.spotTitle = spotTitle;
	}

	public String getSpotName() {
		return spotName;
	}

	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	/**
	 * There is no setter for content, so it is set through the public field.
	 */
	public String getContent() {
		return content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * These accessors expose the latitude and longitude fields inherited from ZndlPoint.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
