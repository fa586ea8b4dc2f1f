/*
 * A point with a trip plan name; its coordinates start at 0.0.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlTripName extends ZndlPoint {
	public String tripPlanName;

}
