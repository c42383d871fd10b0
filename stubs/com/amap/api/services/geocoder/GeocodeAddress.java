package com.amap.api.services.geocoder;

// Stand-in for the AMap search SDK's geocoded address.

import com.amap.api.services.core.LatLonPoint;

/**
 * Only the address and point are kept, unlike the SDK.
 */
public class GeocodeAddress {
	private final String mFormatAddress;
	private final LatLonPoint mLatLonPoint;

	GeocodeAddress(String formatAddress, LatLonPoint latLonPoint) {
		mFormatAddress = formatAddress;
		mLatLonPoint = latLonPoint;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return mLatLonPoint;
	}
}
