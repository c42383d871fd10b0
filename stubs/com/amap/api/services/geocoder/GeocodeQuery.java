package com.amap.api.services.geocoder;

// Stand-in for the AMap search SDK's geocode query: a place name within a city ("" = nationwide).

public class GeocodeQuery {
	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
