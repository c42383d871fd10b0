package com.amap.api.services.geocoder;

// Stand-in for the AMap search SDK's geocoder, over the POI search stand-in's places: a reverse
// geocode gives the address of the nearest place, a geocode the places whose title or address
// holds the name. Results are posted to the main looper with rCode 0.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
		mContext = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/**
	 * Unlike the SDK's, this declares no AMapException, and the query's radius is unused: the
	 * bound below reaches any distance.
	 */
	public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
		PoiSearch.Query nearest = new PoiSearch.Query("", "", "");
		nearest.setPageSize(1);
		PoiSearch search = new PoiSearch(mContext, nearest);
		search.setBound(new PoiSearch.SearchBound(query.point, Integer.MAX_VALUE, true));
		List<PoiItem> pois = search.searchPOI().getPois();
		if (pois.isEmpty()) {
			return new RegeocodeAddress(null, null, null);
		}
		PoiItem poi = pois.get(0);
		return new RegeocodeAddress(format(poi), poi.getProvinceName(), poi.getCityName());
	}

	/**
	 * The SDK searches off the calling thread; here the search runs on the caller's thread and
	 * only the callback is posted.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(query, getFromLocation(query));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		PoiSearch.Query byName = new PoiSearch.Query(query.locationName, "", query.city);
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		for (PoiItem poi : new PoiSearch(mContext, byName).searchPOI().getPois()) {
			addresses.add(new GeocodeAddress(format(poi), poi.getLatLonPoint()));
		}
		final GeocodeResult result = new GeocodeResult(query, addresses);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	/**
	 * e.g. "浙江省杭州市西湖区文三路90号"
	 */
	private static String format(PoiItem poi) {
		return poi.getProvinceName() + poi.getCityName() + poi.getAdName() + poi.getSnippet();
	}
}
