/*
 * Wraps the AMap geocoding and POI search services behind one callback interface. Name-to-address
 * and point-to-address lookups go through a single GeocodeSearch, while each POI search builds a
 * fresh PoiSearch with this object as its listener. Mutable fields hold the defaults (city, point,
 * radius, type list, paging) that the short overloads fill in, plus the latest query objects used
 * to drop stale answers. Each answer is checked and then either passed on or mapped to a FAIL_
 * code, and the dispatch methods deliver it to the one registered OnGeoResultListener. A keyword
 * search that finds nothing in the city is retried once nationwide before it fails.
 */
package com.torsarel.android.ecar.engine.map;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.torsarel.android.ecar.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索/逆地址搜索/POI搜索
 */
public class GeoEngine
		implements PoiSearch.OnPoiSearchListener {

	/**
	 * These are the codes passed to OnGeoResultListener.onFail. Every callback turns service code
	 * 27 into FAIL_NET_ERROR, 32 into FAIL_KEY_ERROR and any other non-zero code into FAIL_OTHER,
	 * and a success without usable data into FAIL_NO_RESULT.
	 */
	public final static int FAIL_NET_ERROR = 0;
	public final static int FAIL_NO_RESULT = 1;
	public final static int FAIL_KEY_ERROR = 2;
	public final static int FAIL_OTHER = 3;

	public static final String TAG = "GeoService";
	/**
	 * Shared by name lookups and reverse lookups. It is built once in the constructor with its
	 * listener attached and set to null by destory, so search and reSearch must not run after
	 * that.
	 */
	private GeocodeSearch mGeocodeSearch;
	private Context mContext;
	/** 经纬坐标转地址查询 */
	private RegeocodeQuery mRegeoQuery;
	/** 逆地址搜索范围 */
	private int mRegeoSearchRadius = 200;
	/** 地址查询 */
	private Query mCurrentQuery;
	/** POI搜索范围 */
	private int mPoiSearchRadius = 500;
	/** 业务类型 */
	private String mDeepType = "公司企业|商务住宅|餐饮服务|公共设施";
	/** POI查询 */
	private PoiSearch mPoiSearch;
	/**
	 * Centre used by reSearch() and by the bound-search overloads that take no point; it stays
	 * null until setmCurrentPoint is called.
	 */
	private LatLonPoint mCurrentPoint;
	/** 当前搜索城市，默认杭州 */
	private String mCity = "0571";
	/**
	 * Defaults for the bound-search overloads that take no size or page: 10 results per page,
	 * starting at page 0.
	 */
	private int mCurrentPageSize = 10;
	private int mCurrentPage = 0;
	/**
	 * Keyword of the last poiSearch call, kept so the nationwide retry in onPoiSearched can repeat
	 * it.
	 */
	private String mSearchKey;
	/** 关键字搜索结果未将全国检索时，进行一次全国检索 */
	private boolean isKeySearch = false;
	/**
	 * Set by poiSearchInChina and cleared only by poiSearch, so a keyword search falls back to the
	 * whole country at most once.
	 */
	private boolean isSearchInChina = false;

	/**
	 * 自定义搜索结果回调接口
	 */
	public interface OnGeoResultListener {

		/**
		 * Each method is called on the listener given to setOnGeoResultListener; onFail receives
		 * one of the FAIL_ constants above.
		 */
		public void onPoiSearched(PoiResult result);
		public void onRegeocodeSearched(RegeocodeResult result);
		public void onGeocodeSearched(GeocodeResult result);

		public void onFail(int errorCode);
	}

	/**
	 * Keeps the application context rather than the one passed in, and registers the shared
	 * geocode listener once, so every geocode answer lands in getGeocodeSearchListener.
	 */
	public GeoEngine(Context context) {
		mContext = context.getApplicationContext();
		mGeocodeSearch = new GeocodeSearch(mContext);
		mGeocodeSearch.setOnGeocodeSearchListener(getGeocodeSearchListener());
	}

	/**
	 * Detaches both search objects and clears both listener references. Since every dispatch
	 * method checks for a null listener, answers still in flight reach no OnGeoResultListener.
	 */
	public void destory() {
		if (mGeocodeSearch != null) {
			mGeocodeSearch.setOnGeocodeSearchListener(null);
			mGeocodeSearch = null;
		}
		mGeocodeSearchListener = null;
		mOnGeoResultListener = null;
		if (mPoiSearch != null) {
			mPoiSearch.setOnPoiSearchListener(null);
			mPoiSearch = null;
		}
	}

	/**
	 * 通过名称查询
	 */
	public void search(final String name, String city) {
		// Geocode answers are not matched against a stored query, so each answer from overlapping
		// name searches is forwarded.
		GeocodeQuery query = new GeocodeQuery(name, city);
		mGeocodeSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * 通过名称查询,默认当前城市
	 */
	public void search(final String name) {
		// Uses mCity, which is "0571" until setCity changes it.
		search(name, mCity);
	}

	/**
	 * 逆地址搜索
	 */
	public void reSearch(LatLonPoint point, int radius) {
		// Stored so onRegeocodeSearched can compare by reference and ignore answers to any earlier
		// reverse lookup.
		mRegeoQuery = new RegeocodeQuery(point, radius, "autonavi");
		mGeocodeSearch.getFromLocationAsyn(mRegeoQuery);
	}

	public void reSearch() {
		// Needs setmCurrentPoint first; the radius is mRegeoSearchRadius, 200 unless changed.
		reSearch(mCurrentPoint, mRegeoSearchRadius);
	}

	/**
	 * 关键字POI查询
	 */
	public void poiSearch(String searchKey) {
		// These flags arm the nationwide retry: with isKeySearch on and isSearchInChina off, the
		// first empty answer for mSearchKey triggers poiSearchInChina.
		isKeySearch = true;
		isSearchInChina = false;
		mSearchKey = searchKey;
		poiSearchInLocCity(mSearchKey, mCity);
	}

	/**
	 * 关键字POI查询
	 */
	public void poiSearchInHangzhou(String searchKey) {
		Logger.d("杭州区域搜索");
		// Hangzhou only: an empty result must not fall back to a nationwide search for an earlier key.
		isKeySearch = false;
		poiSearchInLocCity(searchKey, "0571");
	}

	/**
	 * 定位所在城市关键字POI搜索
	 */
	public void poiSearchInLocCity(final String key, String currentCity) {
		// A null, empty or blank city, such as "  ", falls back to "0571".
		if (currentCity == null || currentCity.trim().equals("")) {
			currentCity = "0571";
		}
		// Replacing mCurrentQuery makes onPoiSearched ignore answers to any earlier POI query.
		// This search always asks for page 0 with 20 results and no type filter.
		mCurrentQuery = new Query(key, "", currentCity);
		mCurrentQuery.setPageNum(0);
		mCurrentQuery.setPageSize(20);
		PoiSearch locCityPoi = new PoiSearch(mContext, mCurrentQuery);
		locCityPoi.setOnPoiSearchListener(this);
		locCityPoi.searchPOIAsyn();
	}

	/**
	 * 全国搜索
	 */
	public void poiSearchInChina(final String key) {
		Logger.d("全国搜索");
		// Set before the request, so an empty nationwide answer ends in FAIL_NO_RESULT instead of
		// another retry.
		isSearchInChina = true;
		// An empty city asks the service for the whole country.
		mCurrentQuery = new Query(key, "", "");
		mCurrentQuery.setPageNum(0);
		mCurrentQuery.setPageSize(20);
		mPoiSearch = new PoiSearch(mContext, mCurrentQuery);
		mPoiSearch.setOnPoiSearchListener(this);
		mPoiSearch.searchPOIAsyn();
	}

	/**
	 * 区域POI搜索,搜索周围searchBound范围内的
	 */
	public void boundSearch(LatLonPoint point, String searchKey,
			String currentDeepType, String currentCity, int searchBound,
			int currentPageSize, int page) {
		// Bound searches never trigger the nationwide retry, even right after a keyword search.
		isKeySearch = false;
		mCurrentQuery = new Query(searchKey, currentDeepType, currentCity);
		mCurrentQuery.setPageSize(currentPageSize);
		mCurrentQuery.setPageNum(page);
		mPoiSearch = new PoiSearch(mContext, mCurrentQuery);
		mPoiSearch.setOnPoiSearchListener(this);
		// Limits results to a radius of searchBound around point.
		mPoiSearch.setBound(new SearchBound(point, searchBound, true));
		mPoiSearch.searchPOIAsyn();
	}

	/**
	 * 周边业务类型POI搜索
	 */
	public void boundSearch(String currentDeepType, String currentCity) {
		// Runs with an empty keyword, the given type list, and the default radius, page size and
		// page.
		boundSearch(mCurrentPoint, "", currentDeepType, currentCity,
				mPoiSearchRadius, mCurrentPageSize, mCurrentPage);
	}

	/**
	 * 周边业务类型POI搜索
	 */
	public void boundSearch(String currentDeepType) {
		boundSearch(currentDeepType, mCity);
	}

	/**
	 * 周围POI搜索
	 */
	public void boundSearch(int currentPageSize, int page) {
		// Example: with the defaults, boundSearch(10, 2) searches within 500 around mCurrentPoint
		// for the mDeepType categories in mCity, 10 per page, page 2.
		boundSearch(mCurrentPoint, "", mDeepType, mCity, mPoiSearchRadius,
				currentPageSize, page);
	}

	/**
	 * 周围POI搜索
	 */
	public void boundSearch(int page) {
		boundSearch(mCurrentPageSize, page);
	}

	public void nextPage() {
		// With mCurrentPage at its default 0, this requests page 1 with mCurrentPageSize results;
		// mCurrentPage itself is read, not changed, here.
		boundSearch(mCurrentPage + 1);
	}

	public void boundSearch(LatLonPoint point) {
		// Uses the same defaults as boundSearch(int, int) but centres on the given point, without
		// storing it in mCurrentPoint.
		boundSearch(point, "", mDeepType, mCity, mPoiSearchRadius,
				mCurrentPageSize, mCurrentPage);
	}

	/**
	 * 自定义的解析回调
	 */
	private OnGeocodeSearchListener mGeocodeSearchListener;

	/**
	 * Created lazily and then reused, so the constructor and any later caller get the same
	 * instance; destory clears it.
	 */
	private OnGeocodeSearchListener getGeocodeSearchListener() {
		if (mGeocodeSearchListener == null) {
			mGeocodeSearchListener = new OnGeocodeSearchListener() {

				@Override
				public void onRegeocodeSearched(RegeocodeResult regeoResult,
						int rCode) {
					if (rCode == 0) {
						// The reference comparison with the latest mRegeoQuery drops answers to
						// earlier reverse lookups without any callback, whether or not they hold
						// data.
						if (regeoResult.getRegeocodeQuery() == mRegeoQuery) {
							if (regeoResult != null
									&& regeoResult.getRegeocodeAddress() != null
									&& regeoResult.getRegeocodeAddress()
											.getFormatAddress() != null) {
								dispatchRegeoResult(regeoResult);
							} else {
								dispatchFail(FAIL_NO_RESULT);
							}
						}
					} else if (rCode == 27) {
						dispatchFail(FAIL_NET_ERROR);
					} else if (rCode == 32) {
						dispatchFail(FAIL_KEY_ERROR);
					} else {
						dispatchFail(FAIL_OTHER);
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult,
						int rCode) {
					// Success needs at least one address in the list; a null or empty list reports
					// FAIL_NO_RESULT.
					if (rCode == 0) {
						if (geocodeResult != null
								&& geocodeResult.getGeocodeAddressList() != null
								&& geocodeResult.getGeocodeAddressList()
										.size() > 0) {
							dispatchGeoResult(geocodeResult);
						} else {
							dispatchFail(FAIL_NO_RESULT);
						}
					} else if (rCode == 27) {
						dispatchFail(FAIL_NET_ERROR);
					} else if (rCode == 32) {
						dispatchFail(FAIL_KEY_ERROR);
					} else {
						dispatchFail(FAIL_OTHER);
					}
				}
			};
		}
		return mGeocodeSearchListener;
	}

	/**
	 * No detail lookup is started by this class, so this callback does nothing.
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail item, int rCode) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Answers whose query does not equal mCurrentQuery belong to a replaced search and
				// are dropped silently, even when they hold no POIs.
				if (result.getQuery().equals(mCurrentQuery)) {// 是否是同一条

					ArrayList<PoiItem> poiItems = result.getPois();// 取得当前页的poiitem数据
					List<SuggestionCity> suggestionCities = result
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有一些搜索城市的建议
					// Trace: poiSearch("x") finds nothing in the city, so poiSearchInChina("x")
					// runs; if that also finds nothing, isSearchInChina is true and FAIL_NO_RESULT
					// is sent. An answer carrying only suggested cities is treated the same as one
					// with no data.
					if (poiItems != null && poiItems.size() > 0) {
						dispatchPoiResult(result);
					}
					else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						if (isKeySearch && !isSearchInChina) {
							poiSearchInChina(mSearchKey);
						} else {
							dispatchFail(FAIL_NO_RESULT);
						}
					} else {
						if (isKeySearch && !isSearchInChina) {
							poiSearchInChina(mSearchKey);
						} else {
							dispatchFail(FAIL_NO_RESULT);
						}
					}

				}
			} else {
				// A null result or null query leads to the same retry-or-fail choice as an empty
				// page.
				if (isKeySearch && !isSearchInChina) {
					poiSearchInChina(mSearchKey);
				} else {
					dispatchFail(FAIL_NO_RESULT);
				}
			}
		} else if (rCode == 27) {
			dispatchFail(FAIL_NET_ERROR);
		} else if (rCode == 32) {
			dispatchFail(FAIL_KEY_ERROR);
		} else {
			dispatchFail(FAIL_OTHER);
		}
	}

	public String getCity() {
		return mCity;
	}

	/**
	 * Affects only later calls that use the default city; requests already sent keep the city they
	 * were built with.
	 */
	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public int getmSearchBound() {
		return mPoiSearchRadius;
	}

	public void setmSearchBound(int mSearchBound) {
		this.mPoiSearchRadius = mSearchBound;
	}

	public String getmDeepType() {
		return mDeepType;
	}

	public void setmDeepType(String mDeepType) {
		this.mDeepType = mDeepType;
	}

	public LatLonPoint getmCurrentPoint() {
		return mCurrentPoint;
	}

	public void setmCurrentPoint(LatLonPoint mCurrentPoint) {
		this.mCurrentPoint = mCurrentPoint;
	}

	public int getmCurrentPageSize() {
		return mCurrentPageSize;
	}

	public void setmCurrentPageSize(int mCurrentPageSize) {
		this.mCurrentPageSize = mCurrentPageSize;
	}

	public int getmCurrentPage() {
		return mCurrentPage;
	}

	public void setmCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	/**
	 * There is a single receiver, so setting a new one means earlier callers stop getting results;
	 * every dispatch method does nothing while it is null.
	 */
	private OnGeoResultListener mOnGeoResultListener;

	public void setOnGeoResultListener(OnGeoResultListener l) {
		mOnGeoResultListener = l;
	}

	public void removeOnGeoResultListener() {
		mOnGeoResultListener = null;
	}

	private void dispatchFail(int errorCode) {
		if (mOnGeoResultListener != null) {
			mOnGeoResultListener.onFail(errorCode);
		}
	}

	private void dispatchRegeoResult(RegeocodeResult regeoResult) {
		if (mOnGeoResultListener != null) {
			mOnGeoResultListener.onRegeocodeSearched(regeoResult);
		}
	}

	private void dispatchPoiResult(PoiResult poiResult) {
		if (mOnGeoResultListener != null) {
			mOnGeoResultListener.onPoiSearched(poiResult);
		}
	}

	private void dispatchGeoResult(GeocodeResult geocodeResult) {
		if (mOnGeoResultListener != null) {
			mOnGeoResultListener.onGeocodeSearched(geocodeResult);
		}
	}

}
