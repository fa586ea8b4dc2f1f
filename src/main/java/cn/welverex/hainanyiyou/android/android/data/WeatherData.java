/*
 * A serializable holder of city names and one day's weather and temperature strings.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

public class WeatherData implements Serializable {
	public String cityName;
	public String cityEnName;
	
	public String date;
	public String weather1;
	public String temp1;
	public String lowTemp;
	public String highTemp;
	public String weatherCode;
}
