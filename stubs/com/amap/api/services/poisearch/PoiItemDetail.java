package com.amap.api.services.poisearch;

// Stand-in for the AMap search SDK's POI detail; the stand-in search never returns one.

public class PoiItemDetail {
	private PoiItemDetail() {
	}
}
