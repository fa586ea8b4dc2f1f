/*
 * Public-field holder for one event's text, image and its list of spots.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.util.ArrayList;

public class EventData {
	
	public String id;
	public String brief;
	public String title;
	public String img;
	public String abridge;
	
	public ArrayList<ZndlSpot> spotList;
 
	
}
