/*
 * Process-wide facade over one lazily created GeoEngine that turns its single OnGeoResultListener
 * into per-request callbacks. Each request stores the caller's listener in a static field for its
 * kind and then starts the search. The adapter from getGeoResultListener hands the first result of
 * that kind to the listener and clears the field, so each listener hears back at most once.
 * Because the fields and the GeoEngine are shared, a newer request of the same kind replaces the
 * pending listener, and GeoEngine's own stale-query checks drop the older answer.
 */
package com.torsarel.android.ecar.engine.map;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;

public class PoiEngine {

	/** 单例实例 */
	private static PoiEngine engine;
	/** 上下文对象 */
	private static Context context;
	/** Geo搜索实例 */
	private static GeoEngine geoEngine;

	/**
	 * Only the application context is kept; it is static and used when the GeoEngine is first
	 * built.
	 */
	private PoiEngine(Context con) {
		context = con.getApplicationContext();
	}

	/**
	 * Poi回调
	 */
	private static OnPoiResult poiListener;

	public interface OnPoiResult {
		public void onResult(PoiResult result);

		public void onFail(int errorCode);
	}

	/**
	 * 逆地址回调
	 */
	private static OnRegeoResult regeoListener;

	public interface OnRegeoResult {
		public void onResult(RegeocodeResult result);

		public void onFail(int errorCode);
	}

	/**
	 * Geo回调
	 */
	private static OnGeoResult geoListener;

	public interface OnGeoResult {
		public void onResult(GeocodeResult result);

		public void onFail(int errorCode);
	}

	/**
	 * Only the first call's context is stored; later ones are ignored.
	 */
	public static PoiEngine getInstance(Context con) {
		if (engine == null) {
			synchronized (PoiEngine.class) {
				if (engine == null) {
					engine = new PoiEngine(con);
				}
			}
		}
		return engine;
	}

	/**
	 * 关键字POI搜索
	 * 
	 * @param searchKey
	 *            搜索词
	 * @param listener
	 *            监听
	 */
	public void getSearchPois(final String searchKey, OnPoiResult listener) {
		// Overwriting poiListener means a previous POI caller still waiting gets no callback;
		// getBoundSearch shares the same field.
		poiListener = listener;
		// Whichever of the three request methods runs first creates the GeoEngine, with this
		// class's adapter as its only listener.
		if (geoEngine == null) {
			geoEngine = new GeoEngine(context);
			geoEngine.setOnGeoResultListener(getGeoResultListener());
		}
		// Goes through GeoEngine.poiSearch, so an empty answer for the city is retried nationwide
		// before onFail is reached.
		geoEngine.poiSearch(searchKey);
	}

	/**
	 * 逆地址搜索
	 * 
	 * @param searchPoint
	 *            搜索点
	 * @param searchRadius
	 *            搜索范围 单位/m
	 * @param listener
	 *            监听
	 */
	public void getResearch(LatLonPoint searchPoint, int searchRadius,
			OnRegeoResult listener) {
		// A reverse lookup started while another is pending replaces its listener, and GeoEngine
		// then ignores the older answer.
		regeoListener = listener;
		if (geoEngine == null) {
			geoEngine = new GeoEngine(context);
			geoEngine.setOnGeoResultListener(getGeoResultListener());
		}
		geoEngine.reSearch(searchPoint, searchRadius);
	}

	/**
	 * 范围Poi搜索
	 * 
	 * @param searchPoint
	 *            搜索中心点
	 * @param searchKey
	 *            搜索关键字
	 * @param currentDeepType
	 *            当前业务类型
	 * @param currentCity
	 *            定位当前城市
	 * @param searchRadius
	 *            搜索半径
	 * @param pageSize
	 *            页面显示数量
	 * @param curPage
	 *            当前页号
	 * @param listener
	 *            监听
	 */
	public void getBoundSearch(LatLonPoint searchPoint, String searchKey,
			String currentDeepType, String currentCity, int searchRadius,
			int pageSize, int curPage, OnPoiResult listener) {
		poiListener = listener;
		if (geoEngine == null) {
			geoEngine = new GeoEngine(context);
			geoEngine.setOnGeoResultListener(getGeoResultListener());
		}
		geoEngine.boundSearch(searchPoint, searchKey, currentDeepType,
				currentCity, searchRadius, pageSize, curPage);
	}

	/**
	 * 自定义的解析回调
	 */
	private GeoEngine.OnGeoResultListener getGeoResultListener() {
		// Returns a new adapter on each call, though it is only requested when geoEngine is built.
		return new GeoEngine.OnGeoResultListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result) {
				if (regeoListener != null) {
					regeoListener.onResult(result);
					regeoListener = null;
				}
			}

			@Override
			public void onPoiSearched(PoiResult result) {
				if (poiListener != null) {
					poiListener.onResult(result);
					poiListener = null;
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result) {
				if (geoListener != null) {
					geoListener.onResult(result);
					geoListener = null;
				}
			}

			@Override
			public void onFail(int errorCode) {
				// GeoEngine's onFail does not say which kind of request failed, so every pending
				// listener is told and cleared. For example, a POI failure with FAIL_NET_ERROR
				// also ends a pending reverse lookup, whose later answer then finds no listener.
				if (poiListener != null) {
					poiListener.onFail(errorCode);
					poiListener = null;
				}
				if (geoListener != null) {
					geoListener.onFail(errorCode);
					geoListener = null;
				}
				if (regeoListener != null) {
					regeoListener.onFail(errorCode);
					regeoListener = null;
				}
			}
		};
	}

}
