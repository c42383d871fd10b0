/*
 * Lists the logged-in user's trips in an XListView with pull-to-refresh and load-more. initData
 * first shows an empty list, then either requests page 1 from TripEngine when the network is up or
 * shows trips saved in DBEngine when it is not. Engine callbacks post their results with sendMsg,
 * and handMsg applies them: it updates the adapter, resets the loading flags and saves the list to
 * the database. mCurrentPage, mTrips, memberId and token are shared by all of these steps, and
 * mLoadState and mMoreState stop a second request of the same kind from starting while one is
 * pending.
 */
package com.torsarel.android.ecar.ui;

import android.os.Bundle;
import android.os.Message;

import com.torsarel.android.ecar.R;
import com.torsarel.android.ecar.adapter.MyTripAdapter;
import com.torsarel.android.ecar.bean.TripItinerary;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.db.DBEngine;
import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.po.Trip;
import com.torsarel.android.ecar.engine.TripEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.TripsCallback;
import com.torsarel.android.ecar.ui.base.BaseTitleActivity;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.NetUtils;
import com.torsarel.android.ecar.util.StringUtils;
import com.torsarel.android.ecar.util.ToastUtil;
import com.torsarel.android.ecar.view.common.TitleView;
import com.torsarel.android.ecar.view.xListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程
 */
public class MyTripActivity extends BaseTitleActivity {

	private XListView listView;
	private MyTripAdapter mTripAdapter;
	private List<TripItinerary> mTrips;
	/**
	 * 1-based page number, moved forward before each load-more request and moved back when that
	 * page fails or comes back empty, so the next attempt asks for the same page again.
	 */
	private int mCurrentPage = 1;
	private String memberId;
	private String token;
	/**
	 * Guards the first-page request; it is set in requestTrips and cleared by each of the three
	 * first-page results in handMsg.
	 */
	private int mLoadState = STATE_LOAD_PREPARED;
	/**
	 * Guards load-more in the same way; it is cleared by each of the three page results.
	 */
	private int mMoreState = STATE_MORE_PREPARED;
	private static final int STATE_LOAD_PREPARED = 0;
	private static final int STATE_LOAD_LOADING = 1;
	private static final int STATE_MORE_PREPARED = 0;
	private static final int STATE_MORE_LOADING = 1;
	/**
	 * what codes that carry callback results into handMsg; null, non-null and failure each get
	 * their own code for the first page and for later pages.
	 */
	private static final int MESSAGE_FIRST_SUCCESS = 1203;
	private static final int MESSAGE_FIRST_FAILED = 1204;
	private static final int MESSAGE_FIRST_SUCCESS_EMPTY = 1206;
	private static final int MESSAGE_PAGE_SUCCESS = 1301;
	private static final int MESSAGE_PAGE_FAILED = 1302;
	private static final int MESSAGE_PAGE_SUCCESS_EMPTY = 1305;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_mytrip_content;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		listView = (XListView) findViewById(R.id.refresh_lv);
	}

	@Override
	protected void initData() {
		tlvTitle.show(R.string.title_trip, R.drawable.back, TitleView.NONE, TitleView.NONE);
		// Load-more stays off until showData sees a full page of 10; a shorter one turns it off
		// again.
		listView.setPullLoadEnable(false);
		emptyData();

		if (NetUtils.isNetworkAvailable(mContext)) {
			memberId = UserManager.getInstance().getLoginUser().getId() + "";
			token = UserManager.getInstance().getLoginUser().getToken();
			// Any of the three first-page results in handMsg hides this indicator again.
			showLoading("数据加载中");
			requestTrips();
		} else {
			User user = UserManager.getInstance().getLoginUser();
			if (user != null) {
				// Reads rows that handMsg saved after earlier successful loads and turns them into
				// TripItinerary objects for the adapter.
				List<Trip> pos = DBEngine.getInstance().getTrips(user.getId());
				// Kept as the list and the request's user, so pages can follow once the network returns.
				mTrips = DBUtils.covertTrips(pos);
				memberId = user.getId() + "";
				token = user.getToken();
				showData(mTrips);
				Logger.d("show no net trips");
			}
		}

	}

	@Override
	protected void initEvent() {
		listView.setXListViewListener(getRefreshListener());
	}

	private XListView.IXListViewListener getRefreshListener() {
		return new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (NetUtils.isNetworkAvailable(mContext)) {
					// Refresh restarts at page 1; if a first-page request is still pending,
					// requestTrips returns at once and the header stops when that request's result
					// arrives.
					mCurrentPage = 1;
					requestTrips();
				} else {
					ToastUtil.showShort(mContext, R.string.net_disconnect);
					// Without this the refresh header would keep spinning, because no request was
					// made that could stop it.
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (NetUtils.isNetworkAvailable(mContext)) {
					requestMoreTrips(memberId, token);
				} else {
					ToastUtil.showShort(mContext, R.string.net_disconnect);
					// Stopping here resets the footer, because no page request was made.
					listView.stopLoadMore();
				}
			}
		};
	}

	/**
	 * 请求行程列表（第一次）
	 */
	private void requestTrips() {
		// A refresh made while the first-page request is still pending is dropped instead of
		// sending a second request.
		if (mLoadState == STATE_LOAD_LOADING) {
			return;
		}
		// The flag is set before the asynchronous call, so a refresh that arrives before the
		// callback already sees the loading state.
		mLoadState = STATE_LOAD_LOADING;
		TripEngine.getTrips(memberId, (mCurrentPage) + "", token,
				new TripsCallback() {
					@Override
					public void onSucceed(List<TripItinerary> trips,
							String msg) {
						// A null list only shows a toast and leaves the current list in place; an
						// empty but non-null list goes through MESSAGE_FIRST_SUCCESS and replaces
						// what is shown.
						if (trips == null) {
							sendMsg(MESSAGE_FIRST_SUCCESS_EMPTY, null);
						} else {
							sendMsg(MESSAGE_FIRST_SUCCESS, trips);
						}
					}

					@Override
					public void onFailed(int errorCode, String msg) {
						// Falls back to a fixed message when the server's message is null or
						// empty.
						String errorMsg = StringUtils.isNullOrEmpty(msg) ? "获取行程信息失败"
								: msg;
						sendMsg(MESSAGE_FIRST_FAILED, errorMsg);
					}
				});
	}

	/**
	 * 显示行程列表
	 * 
	 * @param trips
	 */
	private void showData(List<TripItinerary> trips) {
		// Callers must pass a non-null list, because size() is read before anything else.
		Logger.d("trip size:" + trips.size());
		// The first call, from emptyData in initData, creates and attaches the adapter; later
		// calls only swap its data.
		if (mTripAdapter == null) {
			mTripAdapter = new MyTripAdapter(mContext, trips);
			listView.setAdapter(mTripAdapter);
		} else {
			mTripAdapter.setTrips(trips);
			mTripAdapter.notifyDataSetChanged();
		}
		// Exactly 10 items counts as a full page, so more may follow. 10 items enable load-more; 7
		// turn it off.
		listView.setPullLoadEnable(trips != null && !trips.isEmpty() && trips.size() == 10);
	}

	/**
	 * 请求更多行程列表
	 * 
	 * @param memberId
	 * @param token
	 */
	private void requestMoreTrips(String memberId, String token) {
		if (mMoreState == STATE_MORE_LOADING) {
			return;
		}
		mMoreState = STATE_MORE_LOADING;
		// The page number moves forward before the request: for example, if page 2 fails, handMsg
		// sets it back to 1, so the next load-more asks for page 2 again.
		mCurrentPage++;
		requestPage();
	}

	/**
	 * 获取更多行程列表
	 */
	private void requestPage() {
		// Reads the memberId and token fields, not the parameters passed to requestMoreTrips.
		TripEngine.getTrips(memberId, mCurrentPage + "", token,
				new TripsCallback() {

					@Override
					public void onSucceed(List<TripItinerary> trips,
							String msg) {
						if (trips == null) {
							sendMsg(MESSAGE_PAGE_SUCCESS_EMPTY, trips);
						} else {
							sendMsg(MESSAGE_PAGE_SUCCESS, trips);
						}
					}

					@Override
					public void onFailed(int errorCode, String msg) {
						String errorMsg = StringUtils.isNullOrEmpty(msg) ? "获取信息失败"
								: msg;
						sendMsg(MESSAGE_PAGE_FAILED, errorMsg);
					}
				});
	}

	private void emptyData() {
		// A size of 0 attaches the adapter and turns load-more off before any data arrives.
		showData(new ArrayList<TripItinerary>());
	}

	@Override
	protected void handMsg(Message msg) {
		switch (msg.what) {
		case MESSAGE_FIRST_SUCCESS:
			hideLoading();
			List<TripItinerary> trips = (List<TripItinerary>) msg.obj;
			listView.stopRefresh();
			mLoadState = STATE_LOAD_PREPARED;
			if (trips == null) {
				ToastUtil.showShort(mContext, "当前没有行程记录");
			}
			// Later pages are appended to this same list object that the callback delivered.
			mTrips = trips;
			showData(trips);
			// Saves the first page as the copy that initData shows when there is no network.
			DBEngine.getInstance().saveTrips(DBUtils.covertTripItinerarys(mTrips));
			break;
		case MESSAGE_FIRST_FAILED:
			hideLoading();
			listView.stopRefresh();
			mLoadState = STATE_LOAD_PREPARED;
			ToastUtil.showShort(mContext, (String) msg.obj);
			break;
		case MESSAGE_FIRST_SUCCESS_EMPTY:
			hideLoading();
			listView.stopRefresh();
			mLoadState = STATE_LOAD_PREPARED;
			ToastUtil.showShort(mContext, "当前无行程");
			break;

		case MESSAGE_PAGE_SUCCESS:
			listView.stopLoadMore();
			mMoreState = STATE_MORE_PREPARED;
			List<TripItinerary> newtrips = (List<TripItinerary>) msg.obj;
			// An empty page means the previous page was the last one: the page number is set back
			// and nothing is added to the list.
			if (newtrips == null || newtrips.isEmpty()) {
				mCurrentPage--;
				ToastUtil.showShort(mContext, "没有更多数据了");
			} else {
				// showData is not called here, so load-more stays enabled, and a further pull asks
				// for the next page.
				mTrips.addAll(newtrips);
				mTripAdapter.setTrips(mTrips);
				mTripAdapter.notifyDataSetChanged();
				// Saves the whole merged list, not only the new page.
				DBEngine.getInstance().saveTrips(DBUtils.covertTripItinerarys(mTrips));
			}
			break;
		case MESSAGE_PAGE_FAILED:
			ToastUtil.showShort(mContext, (String) msg.obj);
			listView.stopLoadMore();
			mMoreState = STATE_MORE_PREPARED;
			mCurrentPage--;
			break;
		case MESSAGE_PAGE_SUCCESS_EMPTY:
			listView.stopLoadMore();
			mMoreState = STATE_MORE_PREPARED;
			mCurrentPage--;
			ToastUtil.showShort(mContext, "没有更多旅程信息");
			break;
		}
	}

}
