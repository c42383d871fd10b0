/*
 * Tracks order_state rows not yet flagged as updated (is_update = 0). It lists them for one member
 * or for everyone, and flags one row by record_id once it has been handled.
 */
package com.torsarel.android.ecar.db.impl;

import android.content.Context;
import android.database.Cursor;

import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.abst.OrderStateDao;
import com.torsarel.android.ecar.db.po.OrderState;

import java.util.List;

public class OrderStateDaoImpl extends OrderStateDao {

	public OrderStateDaoImpl(Context cxt) {
		super(cxt);
	}

	@Override
	public List<OrderState> getFailedOrders (int memberId) {
		db = getTransactionDB();
		
		String sql = "SELECT * FROM order_state WHERE is_update = 0 AND member_id=" + memberId;
		
		Cursor cursor = db.rawQuery(sql, null);
		List<OrderState> orders = DBUtils.getOrderStates(cursor);
		cursor.close();
		return orders;
	}

	@Override
	public List<OrderState> getFailedOrders () {
		db = getTransactionDB();
		
		String sql = "SELECT * FROM order_state WHERE is_update = 0";
		
		Cursor cursor = db.rawQuery(sql, null);
		List<OrderState> orders = null;
		// If the shared connection is not open at this point, the list stays null, so callers must
		// handle null as well as an empty list.
		if (db.isOpen()) {
			orders = DBUtils.getOrderStates(cursor);
		}
		cursor.close();
		return orders;
	}

	@Override
	public boolean updateOrder(int id) {
		db = getTransactionDB();		
		// Returns true whether or not any row matched record_id.
		db.execSQL("UPDATE order_state SET is_update=? WHERE record_id=?", new Object[] {1, id});
		return true;
	}

}
