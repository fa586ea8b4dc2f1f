/*
 * Holds one location value that is passed between components as a Parcelable: coordinates,
 * heading, accuracy radius and six address strings. writeToParcel and CREATOR.createFromParcel
 * must use the same order of two doubles, two floats and six strings, because a Parcel is read
 * back by position, not by name.
 */
package cn.welverex.hainanyiyou.android.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 当前定位位置, sent to the screens as a broadcast extra. Same fields as ZndlLocation, which is
 * Serializable; this one is Parcelable only, so putExtra picks one overload.
 */
public class MztLocation implements Parcelable {

	public double latitude;
	public double longitude;

	public float direction;
	public float radius;

	public String province;
	public String city;
	public String cityCode;
	public String district;
	public String street;
	public String streetNumber;

	public MztLocation() {
	}

	/**
	 * Only the coordinates are set; the other number fields stay 0 and the strings stay null.
	 */
	public MztLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getDirection() {
		return direction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here must match the order of reads in createFromParcel; adding a
		// field means adding it at the same place in both.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(direction);
		dest.writeFloat(radius);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(cityCode);
		dest.writeString(district);
		dest.writeString(street);
		dest.writeString(streetNumber);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild the object from a Parcel.
	 */
	public static final Parcelable.Creator<MztLocation> CREATOR = new Parcelable.Creator<MztLocation>() {

		@Override
		public MztLocation createFromParcel(Parcel source) {
			// The no-argument constructor is used so that every field can be filled straight from
			// the parcel.
			MztLocation location = new MztLocation();
			location.latitude = source.readDouble();
			location.longitude = source.readDouble();
			location.direction = source.readFloat();
			location.radius = source.readFloat();
			location.province = source.readString();
			location.city = source.readString();
			location.cityCode = source.readString();
			location.district = source.readString();
			location.street = source.readString();
			location.streetNumber = source.readString();
			return location;
		}

		@Override
		public MztLocation[] newArray(int size) {
			return new MztLocation[size];
		}
	};

}
