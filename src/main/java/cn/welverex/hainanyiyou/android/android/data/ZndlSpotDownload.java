/*
 * A plain holder of howmany, code and name, with no checks.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlSpotDownload {

	public int howmany;
	public String code;
	public String name;

}
