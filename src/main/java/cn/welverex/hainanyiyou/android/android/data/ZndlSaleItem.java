/*
 * A sale record that can be serialized; initPrice and price are strings, so they must be parsed
 * before any arithmetic.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

public class ZndlSaleItem implements Serializable {
    public String id;
    public String title;
    public String content;
    public int discount;
    public String initPrice;

    public String price;
    public int cityCode;
    public String imgFile;
    public String phone;

}
