/*
 * Resends payment results that failed to reach the payment platform. When the intent arrives, it
 * reads the failed orders from the local database and, only if the network is up, sends one
 * callback request per order not yet marked updated. Each request waits a second before the next.
 * An order is marked updated in the database on success, or on error code 3.
 */
package com.torsarel.android.ecar.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.torsarel.android.ecar.db.DBEngine;
import com.torsarel.android.ecar.db.po.OrderState;
import com.torsarel.android.ecar.engine.PayEngine;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.NetUtils;

import java.util.List;

/**
 * 支付平台交互失败的订单的记录更新
 */

public class PayOrderUpdateService extends IntentService {

	public PayOrderUpdateService(String name) {
		super(name);
	}
	
	public PayOrderUpdateService () {
		this("PayUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		List<OrderState> orders = DBEngine.getInstance().getFailedOrders();
		if (orders != null && !orders.isEmpty() && NetUtils.isNetworkAvailable(this)) {
			for (OrderState order : orders) {
				// Effectively final copy of the record id so the anonymous callback can mark this
				// order.
				final int id = order.getRecordId();
				int recordId = order.getRecordId();
				int state = order.getState();
				// Orders already flagged as updated are skipped and incur no delay.
				if (!order.isUpdate()) {
					PayEngine.requestPayCallback(recordId + "", state + "", new StringCallback() {
						
						@Override
						public void onSucceed(String result, String msg) {
							DBEngine.getInstance().updateOrder(id);
						}
						
						@Override
						public void onFailed(int errorCode, String msg) {
							Logger.e("支付更新失败");
							// Error code 3 marks the order updated as a success does, so it is not
							// resent. Any other failure leaves it for the next run.
							if (errorCode == 3) {
								DBEngine.getInstance().updateOrder(id);
							}
						}
					});
					SystemClock.sleep(1000);		// 每个请求间隔一秒
				}
			}
		}
	}

}
