/*
 * SaleData subtype that adds an average price and an address as strings.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class RestaurantSale extends SaleData {
	
	//均价
	
	public String meanPrice ;//95元
	
	//地址
	public String address ;

}
