package com.amap.api.maps;

// Stand-in for the AMap map SDK's MapView: a plain background holding one AMap; touches go to the map.

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap mMap = new AMap(this);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFF2EFE9);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF2EFE9);
	}

	public AMap getMap() {
		return mMap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMap.onTouch(event);
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
