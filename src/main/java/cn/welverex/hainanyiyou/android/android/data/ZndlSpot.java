package cn.welverex.hainanyiyou.android.android.data;

import java.io.Serializable;

/**
 * 景点. Filled by the parsers from the spot XML files (tags Code Name Lat Lng Type Price OpenTime
 * Addr Tel Radius Minutes Grade, plus HasAudio and Description in the MZT files) and from the
 * scenics JSON (CityCode Name Lat Lng Radius Addr Type Price OpenTime Tel Grade ScenicCode).
 */
public class ZndlSpot implements Serializable {

	private static final long serialVersionUID = 1L;

	public String code;
	public String cityCode;
	public String name;
	public String type;
	public String price;
	public String opentime;
	public String address;
	public String phone;
	public String minutes;
	public String grade;
	// 6位城市代码 + 景点代码
	public String scenicCode;
	// "yes": the spot has guide audio (sub-spots), "no": it has none. Read from HasAudio where a
	// spot file has it (li.zip); every other spot list is of guided scenic spots, so "yes" unless told.
	public String hasAudio = "yes";
	public String description;
	public int radius;
	// All parsed entries are scenic spots; a plain place would clear it.
	public boolean isSpot = true;
	public double latitude;
	public double longitude;

	public ZndlSpot() {
	}

	public String getCode() {
		return code;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getOpentime() {
		return opentime;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getMinutes() {
		return minutes;
	}

	public String getGrade() {
		return grade;
	}

	public String getHasAudio() {
		return hasAudio;
	}

	public String getDescription() {
		return description;
	}

	public int getRadius() {
		return radius;
	}

}
