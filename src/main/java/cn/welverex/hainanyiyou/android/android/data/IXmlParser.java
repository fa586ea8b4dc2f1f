/*
 * Contract for a parser that returns all its results as one untyped list.
 */
package cn.welverex.hainanyiyou.android.android.data;

import java.util.ArrayList;

public interface IXmlParser {
	public ArrayList<Object> getAllData();
}
