/*
 * Stores OrderState objects in the order_state table and leaves failed-order queries and
 * updateOrder to subclasses. Each method first stores getTransactionDB() in the inherited db
 * field. Single rows are addressed by the _id column, and reads map cursor rows through DBUtils.
 */
package com.torsarel.android.ecar.db.abst;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.impl.AbstractBaseDao;
import com.torsarel.android.ecar.db.po.OrderState;

import java.io.Serializable;
import java.util.List;

/**
 * 提供订单管理接口
 */
public abstract class OrderStateDao extends AbstractBaseDao<OrderState>{
	
	public OrderStateDao(Context context){
		super(context);
	}
	
	/**
	 * 获取所有充值失败的订单
	 * @return
	 */
	public abstract List<OrderState> getFailedOrders();
	
	/**
	 * 获取当前用户所有充值失败的订单
	 */
	public abstract List<OrderState> getFailedOrders(int memberId);
	
	/**
	 * 替换已经补单的订单
	 */
	public abstract boolean updateOrder(int order);

	public int add(OrderState t) {
		// Unlike the trip and consume adds, this one has no duplicate check, so repeated calls
		// with the same recordId create separate rows.
		db = getTransactionDB();
		
		ContentValues cv = new ContentValues();
		cv.put("record_id", t.getRecordId());
		cv.put("state", t.getState());
		cv.put("member_id", t.getMemberId());
		// The boolean is stored as the integer 1 or 0, and update writes it the same way.
		cv.put("is_update", (t.isUpdate() ? 1 : 0));

		db.insert("order_state", null, cv);
		
		// The method returns getMaxId(), which is the highest _id plus one rather than the _id of
		// the inserted row.
		return getMaxId();
	}

	@Override
	public List<OrderState> findAll() {
        db = getTransactionDB();

        String sql = "SELECT * FROM order_state";

        Cursor cursor = db.rawQuery(sql, null);

        List<OrderState> list = DBUtils.getOrderStates(cursor);

        cursor.close();

        return list;
	}

	@Override
	public OrderState findByAttr(String attr, String value) {
		db = getTransactionDB();

		// The column name in attr is concatenated into the clause, while the value is bound. The
		// first match is mapped, or null is returned when nothing matches.
		Cursor cursor = db.query("order_state", null, attr + "=?", new String[] { value }, null, null, null);

		OrderState os = null;

		if (cursor.moveToFirst()) {
			os = DBUtils.getOrderState(cursor);
		}

		cursor.close();

		return os;
	}

	@Override
	public OrderState findById(Serializable id) {
		return findByAttr("_id", id + "");
	}

	@Override
	public int update(OrderState t) {
		db = getTransactionDB();

		ContentValues cv = new ContentValues();
		cv.put("record_id", t.getRecordId());
		cv.put("state", t.getState());
		cv.put("member_id", t.getMemberId());
		cv.put("is_update", (t.isUpdate() ? 1 : 0));

		// The row is chosen by getId() against _id, and all four columns are rewritten.
		return db.update("order_state", cv, "_id=?", new String[] {t.getId() + ""});
	}

	@Override
	public int delete(OrderState t) {
		return deleteById(t.getId());
	}

	@Override
	public int deleteById(int id) {
		db = getTransactionDB();

		return db.delete("order_state", "_id=?", new String[] { id + "" });
	}

	@Override
	public int clear() {
		db = getTransactionDB();

		// With no where clause, every order row is deleted and the count is returned.
		return db.delete("order_state", null, null);
	}

	@Override
	public int getMaxId() {
        int max = 0;

        db = getTransactionDB();

        // The single aggregate row gives the highest _id, which is returned plus one; 9 gives 10.
        Cursor cursor = db.rawQuery("SELECT max(_id) FROM order_state", null);

        if (cursor.moveToNext()) {
            max = cursor.getInt(0);
        }

        cursor.close();

        return max + 1;
	}
}
