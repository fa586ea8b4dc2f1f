/* Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a point (see
 * GeoCoder). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private final AddressComponent mAddress = new AddressComponent();

	ReverseGeoCodeResult() {
	}

	public AddressComponent getAddressDetail() {
		return mAddress;
	}
}
