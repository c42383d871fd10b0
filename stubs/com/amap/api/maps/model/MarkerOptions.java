package com.amap.api.maps.model;

// Stand-in for the AMap map SDK's MarkerOptions. Only the position is kept: the stand-in map draws
// no icon, anchor or title.

public final class MarkerOptions {
	LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}
}
