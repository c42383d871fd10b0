/*
 * Provides one process-wide AMap location client for one-shot and periodic position fixes. The
 * constructor sets high-accuracy, address-returning, single-shot options; each request method then
 * changes that shared option object, registers a new AMapLocationListener on the shared client and
 * starts it. Only the getCurrentLocation overloads use the static mState, which makes them refuse
 * a new request while one is loading and wrap the outcome in a CurrentAMapLocation.
 * getDynamicCurrentLocation and getOnceCurrentLocation ignore mState and pass on raw AMapLocation
 * fixes with error code 0. stopLocation and destroy stop the client and reset mState to NONE.
 */
package com.torsarel.android.ecar.engine.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.torsarel.android.ecar.util.Logger;

/**
 * 高德定位
 */
public class LocationAMapEngine {

	/** 单例实例 */
	private static LocationAMapEngine engine;

	/** 错误码数组 */
	private static final String[] ERRORS = { "定位成功", "参数错误", "定位失败", "请求失败",
			"网络连接错误", "解析失败", "返回错误", "权限错误", "通用错误", "初始化失败", "定位服务未配置",
			"基站信息错误", "缺少权限" };

	/**
	 * NONE before any request or after a stop, LOADING between startLocation and the first
	 * getCurrentLocation callback, FINISH after that callback.
	 */
	private enum STATE {
		NONE, LOADING, FINISH
	}

	/**
	 * Static and shared by both getCurrentLocation overloads, so a pending request from either one
	 * makes the other answer "busy" at once.
	 */
	private static STATE mState = STATE.NONE;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	/**
	 * 自定义定位结果回调接口
	 */
	public interface OnLocChangedListener {
		public void onResult(CurrentAMapLocation result);
	}

	/**
	 * 自定义定位结果回调接口
	 */
	public interface OnGetCurrentLocListener {
		public void onGetCurrentLocation(AMapLocation currentLocation);
	}

	private LocationAMapEngine(Context context) {
		locationClient = new AMapLocationClient(context.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		/** 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式 */
		locationOption
				.setLocationMode(AMapLocationMode.Hight_Accuracy);
		/** 设置是否需要显示地址信息 */
		locationOption.setNeedAddress(true);
		// 设置为单次定位
		locationOption.setOnceLocation(true);
		/** 设置定位参数 */
		locationClient.setLocationOption(locationOption);
	}

	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context they pass.
	 */
	public static LocationAMapEngine getInstance(Context context) {
		if (engine == null) {
			synchronized (LocationAMapEngine.class) {
				if (engine == null) {
					engine = new LocationAMapEngine(context);
				}
			}
		}
		Logger.e(engine.hashCode() + "");
		return engine;
	}

	/**
	 * 获取当前定位信息
	 */
	public void getCurrentLocation(final OnLocChangedListener listener) {
		locationOption.setOnceLocation(true);
		// While a request is pending no second one is started; the caller gets an immediate failed
		// result with an empty result text and no location.
		if (mState == STATE.LOADING) {
			CurrentAMapLocation result = new CurrentAMapLocation();
			result.setStatus(false);
			result.setErrorInfo("定位中,请稍后");
			result.setLocation(null);
			result.setResult("");
			listener.onResult(result);
		} else {
			locationClient.setLocationListener(new AMapLocationListener() {

				public void onLocationChanged(AMapLocation location) {
					// Stops the client and marks FINISH before calling the listener, so the
					// listener may start a new request from inside onResult.
					locationClient.stopLocation();
					mState = STATE.FINISH;
					// Success requires a non-null location with error code 0; anything else gives
					// status false and a null location.
					if (null != location
							&& location.getErrorCode() == 0) {
						CurrentAMapLocation result = new CurrentAMapLocation();
						result.setStatus(true);
						result.setErrorInfo("");
						result.setLocation(location);
						result.setResult("获取定位信息成功");
						listener.onResult(result);
					} else {
						CurrentAMapLocation result = new CurrentAMapLocation();
						result.setStatus(false);
						result.setErrorInfo("获取定位信息失败");
						result.setLocation(null);
						result.setResult("获取定位信息失败");
						listener.onResult(result);
					}
				}
			});
			// Set before startLocation, so a callback that arrives during the start still leaves
			// the state FINISH rather than LOADING.
			mState = STATE.LOADING;
			locationClient.startLocation();
		}
	}

	/**
	 * 获取当前定位信息
	 */
	public void getCurrentLocation(final String id,
			final OnLocChangedListener listener) {
		// Same flow as the overload above, but every result, including the busy answer, carries
		// the given id so the caller can match it to its request.
		locationOption.setOnceLocation(true);
		if (mState == STATE.LOADING) {
			CurrentAMapLocation result = new CurrentAMapLocation();
			result.setStatus(false);
			result.setErrorInfo("定位中,请稍后");
			result.setLocation(null);
			result.setResult("");
			result.setId(id);
			listener.onResult(result);
		} else {
			locationClient.setLocationListener(new AMapLocationListener() {

				@Override
				public void onLocationChanged(AMapLocation location) {
					locationClient.stopLocation();
					mState = STATE.FINISH;
					if (null != location
							&& location.getErrorCode() == 0) {
						CurrentAMapLocation result = new CurrentAMapLocation();
						result.setStatus(true);
						result.setErrorInfo("");
						result.setLocation(location);
						result.setId(id);
						result.setResult("获取定位信息成功");
						listener.onResult(result);
					} else {
						CurrentAMapLocation result = new CurrentAMapLocation();
						result.setStatus(false);
						result.setErrorInfo("获取定位信息失败");
						result.setLocation(null);
						result.setId(id);
						result.setResult("获取定位信息失败");
						listener.onResult(result);
					}
				}
			});
			mState = STATE.LOADING;
			locationClient.startLocation();
		}
	}
	
	/**
	 * 获取动态定位信息
	 */
	public void getDynamicCurrentLocation(final OnGetCurrentLocListener listener) {
		// Periodic mode: a fix every 10000 ms until stopLocation or destroy. mState is not
		// touched, so getCurrentLocation's busy check does not see this request.
		locationOption.setOnceLocation(false);
		locationOption.setInterval(10000);
		locationClient.setLocationListener(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation currentLocation) {
				if (null != currentLocation) {
					// Every non-null fix is logged with its error code; only code 0 reaches the
					// listener, and other fixes are dropped silently.
					Log.e("高德定位",""+currentLocation.getErrorCode());
					if (currentLocation.getErrorCode() == 0) {
						listener.onGetCurrentLocation(currentLocation);
					}
				}
			}
		});
		locationClient.startLocation();
	}
	
	
	public void getOnceCurrentLocation(final OnGetCurrentLocListener listener) {
		locationOption.setOnceLocation(true);
		locationClient.setLocationListener(new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation currentLocation) {
				if (null != currentLocation) {
					if (currentLocation.getErrorCode() == 0) {
						// The listener runs before stopLocation, which also resets mState to NONE.
						listener.onGetCurrentLocation(currentLocation);
						stopLocation();
					}
				}
			}
		});
		locationClient.startLocation();
	}

	public void stopLocation(){
		// A stopped request answers no more, so it no longer blocks the next one.
		mState = STATE.NONE;
		if (locationClient != null && locationClient.isStarted() ) {
			Log.e("locationClient", "仍在定位中");
			locationClient.stopLocation();
		}
	}
	
	/**
	 * Works like stopLocation but without the log line; the client object is kept, so the
	 * singleton can be used again.
	 */
	public void destroy() {
		mState = STATE.NONE;
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stopLocation();
		}
	}

}
