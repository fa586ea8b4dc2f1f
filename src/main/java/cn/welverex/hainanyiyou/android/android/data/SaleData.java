package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

/**
 * Serializable base for sale listings. Every field, coordinates included, is kept as a string.
 */
public class SaleData implements Serializable{
	
	
	//名称
	public String title;
	
	//评分
	public String evaluation ;//(如浏览加星级)
	
	//详情页链接
	public String detailHref;
	
	//列表页封面
	public String pic;
	
	//详情页封面链接
	public String picHref;
	
	public String id;
    
	//位置信息
	public String lon;
	public String lat;
	
	//电话
	public String phone;
	
	//简介
	public String brief;

}
