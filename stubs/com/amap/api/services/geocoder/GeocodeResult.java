package com.amap.api.services.geocoder;

// Stand-in for the AMap search SDK's geocode result; it carries the query that was passed.

import java.util.List;

public class GeocodeResult {
	private final GeocodeQuery mQuery;
	private final List<GeocodeAddress> mAddresses;

	GeocodeResult(GeocodeQuery query, List<GeocodeAddress> addresses) {
		mQuery = query;
		mAddresses = addresses;
	}

	public GeocodeQuery getGeocodeQuery() {
		return mQuery;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return mAddresses;
	}
}
