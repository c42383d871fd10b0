/*
 * Shows a title line for the current location, a list of nearby POIs, and two status areas (full
 * address and nearby) that each switch between loading, info text and retry. A tap on a non-empty
 * title or on a list row stores a plain address in mAddress and a JSON string in mReportAddress,
 * then dispatches EVENT_BACK. Retry taps show the matching loading state and dispatch a retry
 * event, leaving the actual request to the listener. changeTitle supplies the title and the
 * coordinates that a title tap reports, and changeData supplies the rows; their arrival hides
 * every status widget.
 */
package com.torsarel.android.ecar.view.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.view.base.BaseLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressView extends BaseLinearLayout implements AdapterView.OnItemClickListener {
	
	/**
	 * Event codes passed to dispatchViewClickEvent so the listener can tell which action happened.
	 */
	public static final int EVENT_BACK = 0;
	
	public static final int EVENT_NEAR_RETRY = 1;
	
	public static final int EVENT_FULL_RETRY = 2;
	
	private TextView tvTitle;
	
	private ListView lvAddress;
	
	private TextView tvFullInfo;
	
	private LinearLayout llFullFail;
	
	private LinearLayout llFullLoading;
	
	private TextView tvFullRetry;
	
	private TextView tvNearInfo;
	
	private LinearLayout llNearLoading;
	
	private LinearLayout llNearFail;

	private TextView tvNearRetry;
	
	private AddressAdapter mAdapter;
	
	private List<PoiItem> mPoiItems;
	
	private String mAddress;
	
	private String mReportAddress;
	
	/**
	 * Coordinates reported for a title tap; they stay 0.0 until the three-argument changeTitle is
	 * called.
	 */
	private double mLat;
	
	private double mLon;
	
	public AddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressView(Context context) {
		super(context);
	}
	
	public AddressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findView(R.id.tv_address_title);
		lvAddress = (ListView) findView(R.id.lv_address_list);
		tvFullInfo = (TextView) findView(R.id.tv_address_full_info);
		llFullFail = (LinearLayout) findView(R.id.ll_full_address_fail);
		llFullLoading = (LinearLayout) findView(R.id.ll_full_address_loading);
		tvFullRetry = (TextView) findView(R.id.tv_full_address_retry);
		tvNearInfo = (TextView) findView(R.id.tv_address_info);
		llNearLoading = (LinearLayout) findView(R.id.ll_address_loading);
		llNearFail = (LinearLayout) findView(R.id.ll_address_fail);
		tvNearRetry = (TextView) findView(R.id.tv_address_retry);
	}

	@Override
	protected void initEvent() {
		// These listeners rely on initView having already assigned the fields.
		tvTitle.setOnClickListener(this);
		lvAddress.setOnItemClickListener(this);
		tvFullRetry.setOnClickListener(this);
		tvNearRetry.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		tvTitle.setText("");
	}

	@Override
	protected int getLayout() {
		return R.layout.view_address;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address_title:
			// An empty title, as after initData or clear, makes the tap do nothing.
			String title = tvTitle.getText().toString();
			if(!StringUtils.isNullOrEmpty(title)) {
				mAddress = title;
				StringBuilder sb = new StringBuilder();
				sb.append("{\"address\":\"").append(title).append("\",");
				sb.append("\"latitude\":").append(mLat).append(",");
				// For title "A", lat 30.5 and lon 120.1 the result is
				// {"address":"A","latitude":30.5,"longitude":120.1}.
				sb.append("\"longitude\":").append(mLon).append("}");
				Logger.d(sb.toString());
				mReportAddress = sb.toString();
				dispatchViewClickEvent(EVENT_BACK);
			}
			break;
			
		case R.id.tv_address_retry:
			// The loading state is shown before dispatching, so the retry link becomes GONE at
			// once and cannot be tapped again while the listener works.
			showNearLoading();
			dispatchViewClickEvent(EVENT_NEAR_RETRY);
			break;
			
		case R.id.tv_full_address_retry:
			showFullLoading();
			dispatchViewClickEvent(EVENT_FULL_RETRY);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mPoiItems, which is the same list handed to the adapter in changeData.
		// The snippet, or province+city when it is empty, becomes the address, and mReportAddress
		// is rebuilt from it and the item's coordinates.
		mAddress = mPoiItems.get(position).getSnippet();
		if(StringUtils.isNullOrEmpty(mAddress)) {
			mAddress = new StringBuilder(String.valueOf(mPoiItems.get(position).getProvinceName())).append(mPoiItems.get(position).getCityName()).toString();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{\"address\":\"").append(mAddress).append("\",");
		// Unlike the title tap, the coordinates come from the tapped item rather than from mLat
		// and mLon.
		sb.append("\"latitude\":").append(mPoiItems.get(position).getLatLonPoint().getLatitude()).append(",");
		sb.append("\"longitude\":").append(mPoiItems.get(position).getLatLonPoint().getLongitude()).append("}");
		Logger.d(sb.toString());
		mReportAddress = sb.toString();
		dispatchViewClickEvent(EVENT_BACK);
	}

	/**
	 * Each show method first hides the other five status widgets, so at most one of the six is
	 * visible afterwards. Only GONE is switched to VISIBLE, so a widget left INVISIBLE elsewhere
	 * stays hidden.
	 */
	public void showFullLoading() {
		hideFullInfo();
		hideFullRetry();
		hideNearInfo();
		hideNearLoading();
		hideNearRetry();
		if(llFullLoading.getVisibility() == View.GONE) {
			llFullLoading.setVisibility(View.VISIBLE);
		}
	}
	
	public void showFullInfo(String text) {
		hideFullLoading();
		hideFullRetry();
		hideNearInfo();
		hideNearLoading();
		hideNearRetry();
		if(tvFullInfo.getVisibility() == View.GONE) {
			tvFullInfo.setVisibility(View.VISIBLE);
		}
		// The text is replaced even when the view was already visible, so repeated calls update it
		// in place.
		tvFullInfo.setText(text);
	}
	
	public void showFullRetry() {
		hideFullLoading();
		hideFullInfo();
		hideNearInfo();
		hideNearLoading();
		hideNearRetry();
		if(llFullFail.getVisibility() == View.GONE) {
			llFullFail.setVisibility(View.VISIBLE);
		}
	}
	
	public void showNearLoading() {
		hideFullLoading();
		hideFullInfo();
		hideFullRetry();
		hideNearInfo();
		hideNearRetry();
		if(llNearLoading.getVisibility() == View.GONE) {
			llNearLoading.setVisibility(View.VISIBLE);
		}
	}
	
	public void showNearInfo(String text) {
		hideFullLoading();
		hideFullInfo();
		hideFullRetry();
		hideNearLoading();
		hideNearRetry();
		if(tvNearInfo.getVisibility() == View.GONE) {
			tvNearInfo.setVisibility(View.VISIBLE);
		}
		tvNearInfo.setText(text);
	}
	
	public void showNearRetry() {
		hideFullLoading();
		hideFullInfo();
		hideFullRetry();
		hideNearInfo();
		hideNearLoading();
		if(llNearFail.getVisibility() == View.GONE) {
			llNearFail.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The hide helpers change only VISIBLE widgets to GONE and leave other states alone.
	 */
	private void hideFullLoading() {
		if(llFullLoading.getVisibility() == View.VISIBLE) {
			llFullLoading.setVisibility(View.GONE);
		}
	}
	
	private void hideFullInfo() {
		if(tvFullInfo.getVisibility() == View.VISIBLE) {
			tvFullInfo.setVisibility(View.GONE);
		}
	}
	
	private void hideFullRetry() {
		if(llFullFail.getVisibility() == View.VISIBLE) {
			llFullFail.setVisibility(View.GONE);
		}
	}
	
	private void hideNearLoading() {
		if(llNearLoading.getVisibility() == View.VISIBLE) {
			llNearLoading.setVisibility(View.GONE);
		}
	}
	
	private void hideNearInfo() {
		if(tvNearInfo.getVisibility() == View.VISIBLE) {
			tvNearInfo.setVisibility(View.GONE);
		}
	}
	
	private void hideNearRetry() {
		if(llNearFail.getVisibility() == View.VISIBLE) {
			llNearFail.setVisibility(View.GONE);
		}
	}
	
	private void hideAll() {
		hideFullLoading();
		hideFullInfo();
		hideFullRetry();
		hideNearInfo();
		hideNearLoading();
		hideNearRetry();
	}
	
	/**
	 * Null until a title tap or an item tap has set it.
	 */
	public String getAddress() {
		return mAddress;
	}
	
	/**
	 * Null until a title tap or an item tap has built it.
	 */
	public String getReportAddress() {
		return mReportAddress;
	}
	
	public void changeData(List<PoiItem> items) {
		// A null list is ignored, leaving the previous rows and status widgets as they were.
		if(items == null){
			return;
		}
		hideAll();
		mPoiItems = items;
		// The first call creates and attaches the adapter; later calls hand the same adapter the
		// new list and notify it.
		if(mAdapter == null) {
			mAdapter = new AddressAdapter(mContext, items);
			lvAddress.setAdapter(mAdapter);
		} else {
			mAdapter.setData(items);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void changeTitle(String title) {
		// A null or empty title leaves the previous text in place.
		if(!StringUtils.isNullOrEmpty(title)) {
			tvTitle.setText(title);
		}
	}
	
	public void changeTitle(String title, double lat, double lng) {
		if(!StringUtils.isNullOrEmpty(title)) {
			tvTitle.setText(title);
		}
		// The coordinates are stored even when the title was skipped.
		mLat = lat;
		mLon = lng;
	}
	
	/**
	 * Empties the rows and blanks the title, after which a title tap dispatches nothing; mAddress
	 * and mReportAddress keep their last values.
	 */
	public void clear() {
		if(mAdapter != null) {
			mAdapter.setData(new ArrayList<PoiItem>());
			mAdapter.notifyDataSetChanged();
		}
		tvTitle.setText("");
	}
}
