package com.amap.api.maps;

// Stand-in for the AMap map SDK's Projection: linear around the camera target, which is the centre of
// the view. Pixels per degree grow as 2^zoom (256 px for 360 degrees at zoom 0, Mercator-like in y).

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
	private final AMap mMap;

	Projection(AMap map) {
		mMap = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		LatLng target = mMap.getCameraPosition().target;
		double lngPerPx = mMap.lngPerPixel();
		double latPerPx = lngPerPx * Math.cos(Math.toRadians(target.latitude));
		return new Point((int) Math.round(mMap.width() / 2.0 + (latLng.longitude - target.longitude) / lngPerPx),
				(int) Math.round(mMap.height() / 2.0 - (latLng.latitude - target.latitude) / latPerPx));
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng target = mMap.getCameraPosition().target;
		double lngPerPx = mMap.lngPerPixel();
		double latPerPx = lngPerPx * Math.cos(Math.toRadians(target.latitude));
		return new LatLng(target.latitude - (point.y - mMap.height() / 2.0) * latPerPx,
				target.longitude + (point.x - mMap.width() / 2.0) * lngPerPx);
	}
}
