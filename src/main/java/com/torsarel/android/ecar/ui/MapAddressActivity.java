/*
 * Lets the user pick an address by dragging the map under a fixed centre pin, then returns that
 * address to the caller. The camera starts at ConstData.HANGZHOU. When a location fix arrives, the
 * camera moves to it, unless the user has already moved the map. Each finished camera move stores
 * the centre in mCurrentPoint and reverse-geocodes it. The geocode callback posts to mHandler, and
 * handMsg shows the address and starts a nearby POI search that fills avAddressView. isLoc and
 * isSelect together tell camera moves caused by the location fix apart from moves made by the
 * user.
 */
package com.torsarel.android.ecar.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.engine.map.CurrentAMapLocation;
import com.torsarel.android.ecar.engine.map.LocationAMapEngine;
import com.torsarel.android.ecar.engine.map.PoiEngine;
import com.torsarel.android.ecar.ui.base.BaseActivity;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.address.AddressView;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.common.TitleView;

/**
 * 地址选择页面
 */
public class MapAddressActivity extends BaseActivity implements View.OnClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,
		AMap.OnMapTouchListener {

	/**
	 * Codes posted through mHandler. handMsg acts on LOCATION_FAILED, SELECT_SUCCESS and
	 * SELECT_FAILED and passes over the others.
	 */
	private static final int MESSAGE_LOCATION_SUCCESS = 1101;
	private static final int MESSAGE_LOCATION_FAILED = 1102;
	private static final int MESSAGE_NEAR_SUCCESS = 1103;
	private static final int MESSAGE_NEAR_FAILED = 1104;
	private static final int MESSAGE_SELECT_SUCCESS = 1105;
	private static final int MESSAGE_SELECT_FAILED = 1106;


	protected MapView mvMapView;
	protected AMap mAMap;
	private TitleView tlvTitle;
	private ImageView ivCenter;
	private AddressView avAddressView;
	private ImageView ivLoc;

	/**
	 * City passed to the nearby search; each successful reverse geocode replaces it with its own
	 * city.
	 */
	private String city = "杭州";
	/**
	 * Map centre after the last finished camera move. startSearch, updateSelect and changeCenter()
	 * read it, and searchNear does nothing while it is null.
	 */
	private LatLonPoint mCurrentPoint;
	private Marker mLocMarker;
	/**
	 * Distance in pixels a touch must travel on at least one axis, between down and up, before the
	 * pin animation plays.
	 */
	private static final int MIN_MOVE_DIS = 10;

	/**
	 * Latest location fix. It stays null until the first fix arrives, and the locate button checks
	 * it.
	 */
	private Location mLocation;
	/**
	 * Set when a camera move finishes while isLoc is false, so the move did not come from the
	 * location fix. After that, later fixes only move the marker and no longer recentre the map.
	 */
	private boolean isSelect = false;
	/**
	 * True while the next finished camera move is expected to come from the code rather than the
	 * user, so that move is not taken as a selection. It starts true to cover the moveCamera call
	 * in init.
	 */
	private boolean isLoc = true;

	/**
	 * Plain address and a JSON-style string of address, latitude and longitude. backToReport
	 * returns both.
	 */
	private String locAddress;
	private String locReportAddress;

	@Override
	protected int getLayout() {
		return R.layout.activity_map_address;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		mvMapView = findView(R.id.mv_map);
		mAMap = mvMapView.getMap();
		// MapView gets onCreate with the saved state here; the lifecycle overrides below forward
		// onResume, onPause, onSaveInstanceState and onDestroy.
		mvMapView.onCreate(savedInstanceState);
		tlvTitle = findView(R.id.tlv_title);
		ivCenter = findView(R.id.iv_center);
		avAddressView = findView(R.id.av_address);
		ivLoc = findView(R.id.iv_loc);

		mAMap.setOnMapLoadedListener(this);
		mAMap.setOnMapTouchListener(this);
		mAMap.setOnCameraChangeListener(this);

		ivLoc.setOnClickListener(this);

		avAddressView.setOnViewClickListener(getAddressClickListener());

		mAMap.getUiSettings().setZoomControlsEnabled(false);

		// isLoc starts true, so if this first move reports a finished camera change, it is not
		// taken as a user selection.
		mAMap.moveCamera(CameraUpdateFactory.changeLatLng(ConstData.HANGZHOU));

		tlvTitle.show(R.string.title_address, R.drawable.back, TitleView.NONE, TitleView.NONE);
		tlvTitle.setOnViewClickListener(getTitleViewClickListener());


		// Marker for the device's own position; the 0.5/0.5 anchor centres the icon on its point.
		// It starts without a position, and each fix places it.
		mLocMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loc_all)))
				.anchor(0.5f, 0.5f).position(null));

		// Without a network no fix is requested, so mLocation stays null and the locate button
		// only shows a toast.
		if (NetUtils.isNetworkAvailable(mContext)) {
			LocationAMapEngine.getInstance(mContext).getDynamicCurrentLocation(new LocationAMapEngine.OnGetCurrentLocListener() {
				@Override
				public void onGetCurrentLocation(AMapLocation aMapLocation) {
					if (aMapLocation != null) {
						LatLng latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
						mLocation = new Location("");
						mLocation.setLatitude(aMapLocation.getLatitude());
						mLocation.setLongitude(aMapLocation.getLongitude());
						// Only while the user has not chosen a point does the fix recentre the map
						// and become the returned address; isLoc marks the coming camera move as
						// not the user's.
						if (!isSelect) {
							isLoc = true;
							mAMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
							locAddress = aMapLocation.getAddress();
							// For example, address A at 30.1, 120.2 gives
							// {"address":"A","latitude":30.1,"longitude":120.2}.
							StringBuilder builder = new StringBuilder();
							builder.append("{\"address\":\"").append(aMapLocation.getAddress()).append("\",");
							builder.append("\"latitude\":").append(aMapLocation.getLatitude()).append(",");
							builder.append("\"longitude\":").append(aMapLocation.getLongitude()).append("}");
							Logger.d(builder.toString());
							locReportAddress = builder.toString();
						}
						// The marker follows every fix, even after the user has made a selection.
						mLocMarker.setPosition(latlng);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_loc:
				// Recentres on the last fix. isLoc is not set here, so the camera move that
				// follows counts as a user selection.
				if (mLocation != null) {
					LatLng latlng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
					mAMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
				} else {
					ToastUtil.showShort(mContext, "定位中，请稍后");
				}
				break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLng target = cameraPosition.target;
		mCurrentPoint = new LatLonPoint(target.latitude, target.longitude);
		Logger.d("move finish");
		// Order matters: isSelect is decided from isLoc before isLoc is cleared, so only the move
		// right after a location-driven one is exempt. Every finished move, whoever caused it,
		// still starts a reverse geocode.
		if (!isLoc) {
			isSelect = true;
		}
		startSearch();
		isLoc = false;
	}

	@Override
	public void onMapLoaded() {


	}

	private int xOrigin, yOrigin;

	@Override
	public void onTouch(MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_UP:
				// Compares the up point with the down point. For example, down at (100,100) and up
				// at (105,112) give xDis 5 and yDis 12; y reaches 10, so the pin animates.
				int xDis = (int) Math.abs(motionEvent.getX() - xOrigin);
				int yDis = (int) Math.abs(motionEvent.getY() - yOrigin);
				if (xDis < MIN_MOVE_DIS && yDis < MIN_MOVE_DIS) {
					return;
				}
				startLocAnimation();
				break;
			case MotionEvent.ACTION_DOWN:
				// Stores where the gesture starts, for the distance check on ACTION_UP.
				xOrigin = (int) motionEvent.getX();
				yOrigin = (int) motionEvent.getY();
				break;
		}
	}

	private BaseLinearLayout.OnViewClickListener getAddressClickListener() {
		return new BaseLinearLayout.OnViewClickListener() {
			@Override
			public void onViewClick(int type) {
				switch (type) {
					case AddressView.EVENT_BACK:
						// Takes the address view's current address and report string over the ones
						// set by the geocode, then returns them to the caller.
						locAddress = avAddressView.getAddress();
						locReportAddress = avAddressView.getReportAddress();
						backToReport();
                        break;
					case AddressView.EVENT_NEAR_RETRY:
						// A nearby retry searches the same centre again; a full retry also redoes
						// the reverse geocode.
						searchNear();
                        break;
					case AddressView.EVENT_FULL_RETRY:
						startSearch();
                        break;
					default:
						break;
				}
			}
		};
	}

	private BaseLinearLayout.OnViewClickListener getTitleViewClickListener() {
		return new BaseLinearLayout.OnViewClickListener() {
			@Override
			public void onViewClick(int type) {
				switch (type) {
					case TitleView.EVENT_BACK:
						finish();
                        break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * 开始移动动画
	 */
	private void startLocAnimation() {
		// Relative to self, so -0.5f means half the pin's own height upward.
		TranslateAnimation tranAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
		tranAnim.setDuration(400);
		tranAnim.setFillAfter(true);
		tranAnim.setInterpolator(new DecelerateInterpolator());
		TranslateAnimation reserveAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		reserveAnim.setStartOffset(400);
		reserveAnim.setDuration(400);
		reserveAnim.setFillAfter(true);
		reserveAnim.setInterpolator(new AccelerateInterpolator());
		// false lets each part keep its own interpolator. The second part starts when the first
		// ends and their offsets add up: the pin rises to -0.5 at 400 ms and is back at 0 at 800 ms.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(tranAnim);
		set.addAnimation(reserveAnim);
		ivCenter.startAnimation(set);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mvMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mvMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mvMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mvMapView.onSaveInstanceState(bundle);
	}

	@Override
	protected void handMsg(Message msg) {
		// Runs the UI updates for results the search callbacks post. Both failure codes show the
		// text as a toast and offer a full retry.
		switch (msg.what) {
            case MESSAGE_LOCATION_FAILED:
				ToastUtil.showShort(mContext, (String) msg.obj);
				avAddressView.showFullRetry();
				break;
            case MESSAGE_SELECT_SUCCESS:
				updateSelect((String) msg.obj);
				break;
            case MESSAGE_SELECT_FAILED:
				ToastUtil.showShort(mContext, (String) msg.obj);
				avAddressView.showFullRetry();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the fix's address as the title and takes its city, then recentres on mCurrentPoint
	 * (not on the fix) and searches nearby.
	 */
	private void updateLocation(CurrentAMapLocation location) {
		avAddressView.showNearLoading();
		avAddressView.changeTitle(location.getLocation().getAddress());
		city = location.getLocation().getCity();
		changeCenter();
		searchNear();
	}

	private void updateSelect(String address) {
		avAddressView.showNearLoading();
		// The title gets the geocoded address with the centre's coordinates, and the nearby list
		// is reloaded for the same point.
		avAddressView.changeTitle(address, mCurrentPoint.getLatitude(), mCurrentPoint.getLongitude());
		searchNear();
	}

	/**
	 * 根据location改变地图中心点
	 */
	private void changeCenter(LatLng latlng) {
		CameraUpdate changeLatLng = CameraUpdateFactory.changeLatLng(latlng);
		mAMap.animateCamera(changeLatLng);
	}

	private void changeCenter() {
		// Animated recentre on mCurrentPoint.
		LatLng latLng = new LatLng(mCurrentPoint.getLatitude(), mCurrentPoint.getLongitude());
		changeCenter(latLng);
	}

	private void startSearch() {
		// Empties the list and shows the full loading state, then reverse-geocodes mCurrentPoint
		// with 200 as the radius argument.
		avAddressView.clear();
		avAddressView.showFullLoading();
		PoiEngine.getInstance(mContext).getResearch(new LatLonPoint(mCurrentPoint.getLatitude(), mCurrentPoint.getLongitude()), 200, new PoiEngine.OnRegeoResult() {
			@Override
			public void onResult(RegeocodeResult regeocodeResult) {
				if (regeocodeResult == null) {
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SELECT_FAILED, "无当前位置信息"));
				} else {
					// city, locAddress and locReportAddress are set here in the callback. The
					// title update happens later, when handMsg handles MESSAGE_SELECT_SUCCESS
					// carrying the formatted address.
					city = regeocodeResult.getRegeocodeAddress().getCity();
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SELECT_SUCCESS, regeocodeResult.getRegeocodeAddress().getFormatAddress()));
					locAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
					StringBuilder builder = new StringBuilder();
					builder.append("{\"address\":\"").append(locAddress).append("\",");
					builder.append("\"latitude\":").append(mCurrentPoint.getLatitude()).append(",");
					builder.append("\"longitude\":").append(mCurrentPoint.getLongitude()).append("}");
					Logger.d(builder.toString());
					locReportAddress = builder.toString();
				}
			}

			@Override
			public void onFail(int errCode) {
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SELECT_FAILED, "获取选择位置信息失败"));
			}
		});
	}

	private void searchNear() {
		// Does nothing until a camera move has set a centre.
		if (mCurrentPoint != null) {
			Logger.d("start poi search");
			// The categories go to the search as one string joined by |, together with the current
			// city.
			String ctgr = "公司企业|商务住宅|风景名胜|公共设施";
			PoiEngine.getInstance(mContext).getBoundSearch(mCurrentPoint, "", ctgr, city, 500, 10, 0, new PoiEngine.OnPoiResult() {
				@Override
				public void onResult(PoiResult result) {
					// A null or empty POI list shows the no-result text instead of an empty list.
					if (result.getPois() != null && !result.getPois().isEmpty()) {
						avAddressView.changeData(result.getPois());
					} else {
						avAddressView.showNearInfo("附近搜索无结果");
					}
				}

				@Override
				public void onFail(int error) {
					// Error code 1 is shown as no results. Any other code offers a retry of the
					// nearby search only.
					if (error == 1) {
						avAddressView.showNearInfo("附近搜索无结果");
					} else {
						avAddressView.showNearRetry();
					}
				}
			});
		}

	}

	/**
	 * Returns through the launching intent with result code 0 and the extras address and
	 * report_address. Either may be null if neither a fix nor a geocode has set it.
	 */
	private void backToReport() {
		Intent intent = getIntent();
		intent.putExtra("address", locAddress);
		intent.putExtra("report_address", locReportAddress);
		setResult(0, intent);
		finish();
	}



}
