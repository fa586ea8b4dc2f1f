/*
 * A sub-spot: a point that also has codes, a name and a radius.
 */
package cn.welverex.hainanyiyou.android.android.data;

public class ZndlSubSpot extends ZndlPoint {

	private static final long serialVersionUID = 1L;

	public String code;
	public String cityCode;
	public String name;
	public int radius;

	public ZndlSubSpot() {
	};

	@Override
	public String toString() {
		// No separators are added: "A", "B", "C", 5 gives "ABC5", and a null field prints as null.
		return cityCode + code + name + radius;
	}
}
