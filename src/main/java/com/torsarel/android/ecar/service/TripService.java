/*
 * Background service that polls the server once a minute for the logged-in member's current rental
 * while a trip is under way. Each result broadcasts a "trip_state" intent. If the car is not at a
 * charging pile, the intent carries an update with the running cost and the car number is saved.
 * Once the car is back at a pile, it broadcasts a finish and the service stops itself. The polling
 * thread, the retry callback and the close receiver share the isRunning flag; clearing it ends the
 * loop after the current sleep.
 */
package com.torsarel.android.ecar.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.torsarel.android.ecar.bean.RentInfo;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.CarEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.RentInfoCallback;
import com.torsarel.android.ecar.util.ConstData;

public class TripService extends Service {

	/**
	 * Count of immediate retries since the last success or the last exhausted retry.
	 */
	private int mRetryTime = 0;
	/**
	 * Volatile because the polling thread reads it while the main thread, the callback or the
	 * close receiver clears it.
	 */
	private volatile boolean isRunning = true;
	private boolean isPolling = false;
	private CloseBroadcast mCloseReceiver;
	/**
	 * With 1, a failed poll is retried once at once. If that also fails, the counter resets and
	 * the next minute's poll starts fresh.
	 */
	private static final int MAX_RETRY_TIMES = 1;
	/**
	 * String form of the user id, set in onCreate only when a user is logged in.
	 */
	private String memberId;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		User user = UserManager.getInstance().getLoginUser();
		// No logged-in user means nothing to poll, so the loop flag is cleared before stopping.
		if (user == null) {
			isRunning = false;
			this.stopSelf();
		}
		else {
			memberId = user.getId() + "";
			// Lets another component end monitoring by broadcasting the trip_monitor_close action.
			mCloseReceiver = new CloseBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.torsarel.android.ecar.broadcast.trip_monitor_close");
			registerReceiver(mCloseReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling loop. The thread may still be asleep and exits when it wakes and
		// rechecks the flag.
		isRunning = false;
		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
			mCloseReceiver = null;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// One polling thread per service: a second start (the map's onResume during a ride) adds none.
		if (!isPolling) {
			isPolling = true;
			new Thread() {
				public void run() {
					while(isRunning) {
						// Sleeps before each request, so the first poll comes a minute after start;
						// a service stopped meanwhile polls no more.
						SystemClock.sleep(60 * 1000);
						if (isRunning) {
							CarEngine.requestRentInfo(memberId, mRentCallback);
						}
					}
				};
			}.start();
		}
		
		// Returns the base class's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private RentInfoCallback mRentCallback = new RentInfoCallback(){
		
		@Override
		public void onSucceed(RentInfo result, String msg) {
			// Any success resets the retry budget, even when the result is null.
			mRetryTime = 0;
			if (result != null) {
				// A null result changes nothing and polling continues.
				if (result.isCarInElecpile() == false) {
					UserManager.getInstance().setCarNumber(result.getCarNumber());
					Intent intent = new Intent("com.torsarel.android.ecar.broadcast.trip_state");
					intent.putExtra("trip_type", ConstData.TRIP_TYPE_UPDATE);
					intent.putExtra("trip_cost", result.getMoney());
					sendBroadcast(intent);
				}
				else {
					Intent intent = new Intent("com.torsarel.android.ecar.broadcast.trip_state");
					intent.putExtra("trip_type", ConstData.TRIP_TYPE_FINISH);
					sendBroadcast(intent);
					// Cleared before stopSelf so the polling thread issues no further request
					// after the finish broadcast.
					isRunning = false;
					TripService.this.stopSelf();
				}
			}
		}
		
		@Override
		public void onFailed(int errorCode, String msg) {
			// Example: the first failure sees 0 < 1, so it retries and sets the count to 1. A
			// second failure sees 1, resets to 0 and waits for the next scheduled poll.
			if (mRetryTime < MAX_RETRY_TIMES) {
				CarEngine.requestRentInfo(memberId, mRentCallback);
				mRetryTime++;
			}
			else {
				mRetryTime = 0;
			}
		}
	};
	
	private class CloseBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isRunning = false;
			TripService.this.stopSelf();
		}
	}
}
