package com.amap.api.services.geocoder;

// Stand-in for the AMap search SDK's reverse-geocode query. The radius and coordinate type change
// nothing: the nearest known place answers.

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
