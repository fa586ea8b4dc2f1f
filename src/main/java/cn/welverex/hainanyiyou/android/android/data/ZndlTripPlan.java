package cn.welverex.hainanyiyou.android.android.data;

/**
 * Inherits latitude, longitude and Serializable from ZndlPoint.
 */
public class ZndlTripPlan extends ZndlPoint {

	public String spotTitle;
	public String spotName;
	public String minutes;
	public String content;
	public String startTime;
	public int radius;
	public String date;
	public int priority;


}
