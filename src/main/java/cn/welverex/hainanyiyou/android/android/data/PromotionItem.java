/*
 * Serializable public-field holder for a promotion's id, string coordinates, title and images.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

public class PromotionItem implements Serializable {
	public String id;
	public String lon;
	public String lat;
	public String title;
	public String bigImg;
	public String smallImg;
	
}
