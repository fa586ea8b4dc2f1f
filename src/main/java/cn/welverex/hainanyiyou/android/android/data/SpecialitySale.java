/*
 * SaleData subtype that adds a current and an original price as strings.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class SpecialitySale extends SaleData {

	//现价
	public String salePrice;
	
	//原价
	public String listPrice ;


}
