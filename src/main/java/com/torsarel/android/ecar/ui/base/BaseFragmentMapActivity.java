/*
 * Adds a fixed map layout on top of the base activity: a title bar, a holder that receives the
 * subclass's getContentLayout(), a loading overlay and an AMap MapView. init finds these views,
 * passes the saved state to the map, then calls initView, initData and initEvent in that order.
 * Each lifecycle override calls super first and then forwards the event to the MapView, which
 * needs its own lifecycle calls.
 */
package com.torsarel.android.ecar.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;
import com.torsarel.android.ecar.view.common.TitleView;

public abstract class BaseFragmentMapActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	protected LinearLayout llContentHolder;
	protected TitleView tlvTitle;

	protected FrameLayout flContentHolder;

	protected LinearLayout llLoading;

	protected TextView tvLoading;

	protected FrameLayout flFullHolder;

	protected MapView mvMapView;
	protected AMap mAMap;

	@Override
	protected int getLayout() {
		return R.layout.activity_base_map;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		tlvTitle = findView(R.id.tlv_title);
		llContentHolder = findView(R.id.ll_content_holder);
		flContentHolder = findView(R.id.fl_content_holder);
		llLoading = findView(R.id.ll_loading);
		tvLoading = findView(R.id.tv_loading);
		flFullHolder = findView(R.id.fl_full_holder);
		mvMapView = findView(R.id.mv_map);
		// The map is fetched before initView runs, so subclasses can use mAMap from there.
		mAMap = mvMapView.getMap();
		// The subclass layout is attached into llContentHolder, while the two frame holders are
		// emptied of any children from the base layout.
		LayoutInflater.from(mContext).inflate(getContentLayout(),
				llContentHolder, true);
		flFullHolder.removeAllViews();
		flContentHolder.removeAllViews();
		mvMapView.onCreate(savedInstanceState);
		tlvTitle.setOnViewClickListener(getTitleViewClickListener());
		initView(savedInstanceState);
		initData();
		initEvent();
	}

	protected BaseLinearLayout.OnViewClickListener getTitleViewClickListener() {
		return new BaseLinearLayout.OnViewClickListener() {
			@Override
			public void onViewClick(int type) {
				switch (type) {
				case TitleView.EVENT_BACK:
					// Back finishes the activity unless onTitleLeftClick returns true to handle
					// the event itself.
					if (!onTitleLeftClick()) {
						finish();
					}
					break;
				case TitleView.EVENT_RIGHT:
					onTitleRightClick();
					break;
				}
			}
		};
	}

	protected abstract int getContentLayout();

	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void initData();

	protected abstract void initEvent();

	@Override
	public void onClick(View v) {
	}

	protected void onTitleRightClick() {

	}

	protected boolean onTitleLeftClick() {
		return false;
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mvMapView.onSaveInstanceState(outState);
	}

	/**
	 * Shows the overlay as a spinner only by hiding its text; the text overloads below make the
	 * text visible again.
	 */
	protected void showLoading() {
		if (llLoading.getVisibility() == View.GONE) {
			llLoading.setVisibility(View.VISIBLE);
		}
		if (tvLoading.getVisibility() == View.VISIBLE) {
			tvLoading.setVisibility(View.GONE);
		}
	}

	protected void showLoading(String text) {
		if (llLoading.getVisibility() == View.GONE) {
			llLoading.setVisibility(View.VISIBLE);
		}
		if (tvLoading.getVisibility() == View.GONE) {
			tvLoading.setVisibility(View.VISIBLE);
		}
		tvLoading.setText(text);
	}

	protected void showLoading(int res) {
		if (llLoading.getVisibility() == View.GONE) {
			llLoading.setVisibility(View.VISIBLE);
		}
		if (tvLoading.getVisibility() == View.GONE) {
			tvLoading.setVisibility(View.VISIBLE);
		}
		tvLoading.setText(res);
	}

	/**
	 * Only the overlay is hidden; the text keeps its last value and visibility.
	 */
	protected void hideLoading() {
		if (llLoading.getVisibility() == View.VISIBLE) {
			llLoading.setVisibility(View.GONE);
		}
	}

	protected void hideTitle() {
		tlvTitle.setVisibility(View.GONE);
	}

}
