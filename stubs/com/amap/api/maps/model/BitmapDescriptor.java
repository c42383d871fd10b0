package com.amap.api.maps.model;

// Stand-in for the AMap map SDK's marker icon; the stand-in map draws no icons.

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
