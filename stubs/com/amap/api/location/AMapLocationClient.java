package com.amap.api.location;

// Stand-in for the AMap location SDK's client, acting as the device: each fix is the last fix of
// Android's own LocationManager (GPS provider), with the address of the nearest place the search
// stand-in knows. Without a fix it reports error code 2. Fixes are posted to the main looper: once,
// or every interval until stopLocation.

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class AMapLocationClient {
	/** 高德错误码: 定位失败 / 缺少定位权限 */
	private static final int ERROR_FAILED = 2, ERROR_NO_PERMISSION = 12;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Kept, not copied: a caller may change it after setting it. */
	private AMapLocationClientOption mOption = new AMapLocationClientOption();
	private AMapLocationListener mListener;
	private boolean mStarted;

	private final Runnable mLocate = new Runnable() {
		@Override
		public void run() {
			if (mOption.isOnceLocation()) {
				mStarted = false;
			} else {
				mHandler.postDelayed(this, mOption.getInterval());
			}
			if (mListener != null) {
				mListener.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setLocationOption(AMapLocationClientOption option) {
		mOption = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		mListener = listener;
	}

	public void startLocation() {
		mHandler.removeCallbacks(mLocate);
		mStarted = true;
		mHandler.post(mLocate);
	}

	public void stopLocation() {
		mHandler.removeCallbacks(mLocate);
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	private AMapLocation locate() {
		AMapLocation result = new AMapLocation(LocationManager.GPS_PROVIDER);
		Location fix;
		try {
			LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			result.setError(ERROR_NO_PERMISSION, "缺少定位权限");
			return result;
		}
		if (fix == null) {
			result.setError(ERROR_FAILED, "定位失败，GPS当前不可用");
			return result;
		}
		result.set(fix);
		if (mOption.isNeedAddress()) {
			RegeocodeAddress address = new GeocodeSearch(mContext).getFromLocation(
					new RegeocodeQuery(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 200, "autonavi"));
			result.setAddress(address.getFormatAddress());
			result.setCity(address.getCity());
		}
		return result;
	}
}
