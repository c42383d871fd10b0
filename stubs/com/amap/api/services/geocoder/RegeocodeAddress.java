/*
 * Keeps only the formatted address, province and city in this stub, while AMap's RegeocodeAddress
 * also gives district, township, nearby POIs and more.
 */
package com.amap.api.services.geocoder;

// Stand-in for the AMap search SDK's reverse-geocoded address.

public class RegeocodeAddress {
	private final String mFormatAddress;
	private final String mProvince;
	private final String mCity;

	RegeocodeAddress(String formatAddress, String province, String city) {
		mFormatAddress = formatAddress;
		mProvince = province;
		mCity = city;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}
}
