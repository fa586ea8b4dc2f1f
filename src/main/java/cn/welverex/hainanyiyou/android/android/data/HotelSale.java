package cn.welverex.hainanyiyou.android.android.data;

/**
 * Hotel listing that adds star rating, average price and address to the shared sale fields.
 */
public class HotelSale extends SaleData{
	
	
	
	//星级
	public String star ;//(如4星级)
	
	//均价
	public String meanPrice;
	
	//地址
	public String address;

}
