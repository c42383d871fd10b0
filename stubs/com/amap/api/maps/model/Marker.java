package com.amap.api.maps.model;

// Stand-in for the AMap map SDK's Marker: keeps its position and object; nothing is drawn, so the
// icon, title and info window change nothing.

import java.util.List;

public final class Marker {
	private final List<Marker> mMarkers;
	private LatLng mPosition;
	private Object mObject;

	/**
	 * Made by the map, which keeps its markers in the given list.
	 */
	public Marker(List<Marker> markers, MarkerOptions options) {
		mMarkers = markers;
		mPosition = options.mPosition;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public Object getObject() {
		return mObject;
	}

	public void setObject(Object object) {
		mObject = object;
	}

	public void setIcon(BitmapDescriptor icon) {
	}

	public void setTitle(String title) {
	}

	public void showInfoWindow() {
	}

	public void hideInfoWindow() {
	}

	public void remove() {
		mMarkers.remove(this);
	}

	public void destroy() {
		remove();
	}
}
