package com.amap.api.services.poisearch;

// Stand-in for the AMap search SDK's POI search, over the small data file com/amap/api/services/pois.json
// (places in Hangzhou). A place matches when its title or snippet holds the keyword, its type is one
// of the categories ("a|b"), its city is the query's (name or city code; "" = nationwide) and, with a
// bound, it lies within the radius (haversine). Pages start at 0. Success is rCode 0.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String mKeyword;
		private final String mCategory;
		private final String mCity;
		private int mPageNum;
		private int mPageSize = 20;

		public Query(String query, String ctgr, String city) {
			mKeyword = query;
			mCategory = ctgr;
			mCity = city;
		}

		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			mPageSize = pageSize;
		}
	}

	public static class SearchBound {
		private final LatLonPoint mCenter;
		private final int mRadius;
		private final boolean mDistanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			mCenter = center;
			mRadius = radiusInMeters;
			mDistanceSort = isDistanceSort;
		}
	}

	/** 数据文件中的地点 */
	private static final class Place {
		String title, snippet, province, city, cityCode, district, type;
		double lat, lng;
	}

	private static List<Place> sPlaces;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Query mQuery;
	private SearchBound mBound;
	private OnPoiSearchListener mListener;

	/**
	 * The context is ignored in this stub, while AMap's PoiSearch uses it to reach its online
	 * service.
	 */
	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	/**
	 * The result is posted to the main looper, to the listener set at that time.
	 */
	public void searchPOIAsyn() {
		// The whole search runs on the calling thread before this method returns, and only the
		// delivery is posted. AMap's searchPOIAsyn searches on a worker thread and returns at
		// once.
		final PoiResult result = searchPOI();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					// rCode is always 0 here, so listeners never see a failure such as the network
					// errors the AMap service can report.
					mListener.onPoiSearched(result, 0);
				}
			}
		});
	}

	public PoiResult searchPOI() {
		List<Place> found = new ArrayList<Place>();
		List<String> types = Arrays.asList(isEmpty(mQuery.mCategory) ? new String[0] : mQuery.mCategory.split("\\|"));
		for (Place place : places()) {
			if ((isEmpty(mQuery.mKeyword) || place.title.contains(mQuery.mKeyword) || place.snippet.contains(mQuery.mKeyword))
					&& (types.isEmpty() || types.contains(place.type))
					&& (isEmpty(mQuery.mCity) || place.city.startsWith(mQuery.mCity) || mQuery.mCity.equals(place.cityCode))
					&& (mBound == null || distance(place) <= mBound.mRadius)) {
				found.add(place);
			}
		}
		if (mBound != null && mBound.mDistanceSort) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return Double.compare(distance(a), distance(b));
				}
			});
		}
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		int from = mQuery.mPageNum * mQuery.mPageSize;
		for (int i = from; i < found.size() && i < from + mQuery.mPageSize; i++) {
			Place place = found.get(i);
			PoiItem item = new PoiItem(new LatLonPoint(place.lat, place.lng), place.title, place.snippet);
			item.setProvinceName(place.province);
			item.setCityName(place.city);
			item.setAdName(place.district);
			pois.add(item);
		}
		return new PoiResult(mQuery, pois);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Meters from the bound's centre (haversine).
	 */
	private double distance(Place place) {
		double lat1 = Math.toRadians(mBound.mCenter.getLatitude());
		double lat2 = Math.toRadians(place.lat);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(place.lng - mBound.mCenter.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static synchronized List<Place> places() {
		if (sPlaces == null) {
			try {
				InputStream in = PoiSearch.class.getResourceAsStream("/com/amap/api/services/pois.json");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				JSONArray array = new JSONObject(bytes.toString("UTF-8")).getJSONArray("pois");
				List<Place> places = new ArrayList<Place>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					Place place = new Place();
					place.title = json.getString("title");
					place.snippet = json.getString("snippet");
					place.province = json.getString("province");
					place.city = json.getString("city");
					place.cityCode = json.getString("citycode");
					place.district = json.getString("district");
					place.type = json.getString("type");
					place.lat = json.getDouble("lat");
					place.lng = json.getDouble("lng");
					places.add(place);
				}
				sPlaces = places;
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("pois.json", e);
			}
		}
		return sPlaces;
	}
}
