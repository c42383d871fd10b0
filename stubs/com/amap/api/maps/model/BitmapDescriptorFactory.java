package com.amap.api.maps.model;

// Stand-in for the AMap map SDK's BitmapDescriptorFactory; the bitmap is not drawn, so it may be null.

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}
}
