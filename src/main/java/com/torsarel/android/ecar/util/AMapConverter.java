package com.torsarel.android.ecar.util;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * The context parameter is not read. Callers get back exactly the lat and lon they passed.
 */
public class AMapConverter {
    // Coordinates are returned as given, without conversion
    public static LatLng getLatLngFromGps(Context context, double lat, double lon) {
        return new LatLng(lat, lon);
    }
}
