/*
 * Plain public-field holder for a spot id, start and end time, content, name and location, all as
 * strings.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class TripPlan {
	
	public String spot_id;
	public String start_time;
	public String end_time;
	public String content;
	public String name;
	public String location;
}
