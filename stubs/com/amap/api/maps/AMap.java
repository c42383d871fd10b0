package com.amap.api.maps;

// Stand-in for the AMap map SDK's AMap: keeps the camera, the markers and the listeners, and draws
// nothing. Every camera change ends in onCameraChangeFinish, posted to the main looper. Touches on
// the MapView behave as on the real map: a drag pans the camera, a tap on a marker clicks it.

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	/** 高德地图最小/最大缩放级别 */
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	/** 默认中心: 北京, 与真实地图一样 */
	private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(39.90923, 116.397428), 10);
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapTouchListener mMapTouchListener;
	private OnCameraChangeListener mCameraChangeListener;
	private float mLastX, mLastY;
	private boolean mDragging;

	AMap(View view) {
		mView = view;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			mCamera = fit(update.bounds, update.padding);
		} else {
			mCamera = CameraPosition.fromLatLngZoom(update.target, Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom);
		}
		final CameraPosition position = mCamera;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraChangeListener != null) {
					mCameraChangeListener.onCameraChange(position);
					mCameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	/**
	 * Nothing is animated: the camera moves at once.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/**
	 * Meters per pixel at the camera target.
	 */
	public float getScalePerPixel() {
		return (float) (lngPerPixel() * 111319.49 * Math.cos(Math.toRadians(mCamera.target.latitude)));
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/**
	 * Info windows are not drawn, so the adapter is never asked.
	 */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mMapTouchListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	double lngPerPixel() {
		return 360 / (256 * Math.pow(2, mCamera.zoom));
	}

	int width() {
		return mView.getWidth();
	}

	int height() {
		return mView.getHeight();
	}

	/**
	 * The camera that shows the bounds inside the view less the padding. Before the view has a size
	 * only the target changes.
	 */
	private CameraPosition fit(LatLngBounds bounds, int padding) {
		LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		float zoom = mCamera.zoom;
		int w = width() - 2 * padding;
		int h = height() - 2 * padding;
		if (w > 0 && h > 0) {
			double lngPerPx = Math.max((bounds.northeast.longitude - bounds.southwest.longitude) / w,
					(bounds.northeast.latitude - bounds.southwest.latitude) / h / Math.cos(Math.toRadians(centre.latitude)));
			double fitZoom = Math.log(360 / (256 * lngPerPx)) / Math.log(2);
			zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitZoom));
		}
		return CameraPosition.fromLatLngZoom(centre, zoom);
	}

	/**
	 * Touches on the MapView: each one goes to the touch listener; a drag past the touch slop pans
	 * the camera, and on release a drag finishes the camera change while a tap clicks the marker
	 * under it.
	 */
	void onTouch(MotionEvent event) {
		if (mMapTouchListener != null) {
			mMapTouchListener.onTouch(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				drag(event);
				break;
			case MotionEvent.ACTION_UP:
				drag(event);
				if (mDragging) {
					moveCamera(CameraUpdateFactory.changeLatLng(mCamera.target));
				} else {
					click(event.getX(), event.getY());
				}
				break;
			default:
				break;
		}
	}

	private void drag(MotionEvent event) {
		float dx = event.getX() - mLastX;
		float dy = event.getY() - mLastY;
		int slop = ViewConfiguration.get(mView.getContext()).getScaledTouchSlop();
		if (!mDragging && Math.abs(dx) < slop && Math.abs(dy) < slop) {
			return;
		}
		mDragging = true;
		mLastX = event.getX();
		mLastY = event.getY();
		Point centre = new Point((int) (width() / 2 - dx), (int) (height() / 2 - dy));
		mCamera = CameraPosition.fromLatLngZoom(getProjection().fromScreenLocation(centre), mCamera.zoom);
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
		}
	}

	/**
	 * Clicks the topmost marker within 24dp of the tap.
	 */
	private void click(float x, float y) {
		float radius = 24 * mView.getResources().getDisplayMetrics().density;
		Projection projection = getProjection();
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			if (marker.getPosition() == null) {
				continue;
			}
			Point point = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(point.x - x) <= radius && Math.abs(point.y - y) <= radius) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
	}
}
