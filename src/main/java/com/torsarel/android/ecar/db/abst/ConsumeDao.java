/*
 * Persists Consume objects in the consume table, leaving member queries, batch saves and
 * single-record edits to subclasses. Each method first stores getTransactionDB() in the inherited
 * db field and then runs its query, insert, update or delete. Rows are addressed in two ways: add
 * tests for duplicates on the id column, which holds consumeId, while findById, update, delete and
 * deleteById match the _id column. Reads map cursor rows through DBUtils and close the cursor
 * before returning.
 */
package com.torsarel.android.ecar.db.abst;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.impl.AbstractBaseDao;
import com.torsarel.android.ecar.db.po.Consume;

import java.io.Serializable;
import java.util.List;

/**
 * 提供我的充值记录管理接口
 */
public abstract class ConsumeDao extends AbstractBaseDao<Consume> {
	
	public ConsumeDao(Context context) {
		super(context);
	}

	/**
	 * 获取我的充值记录
	 * @param memberId
	 * @return
	 */
	public abstract List<Consume> getMyConsumes(int memberId);

	/**
	 * 存储多条充值记录
	 * @param consume
	 * @return
	 */
	public abstract boolean saveMyConsumes(List<Consume> consume);

	/**
	 * 存储单条充值记录
	 * @param consume
	 * @return
	 */
	public int add(Consume consume) {
		db = getTransactionDB();

		// The duplicate check matches consumeId against the id column. A hit skips the insert and
		// returns -1.
		Consume con = findByAttr("id", consume.getConsumeId() + "");

		if(con == null){
			ContentValues cv = new ContentValues();

			cv.put("id", consume.getConsumeId());
			cv.put("business_event_code", consume.getBusinessEventCode());
			cv.put("target_user_id", consume.getTargetUserId());
			cv.put("create_time", consume.getCreateTime());
			cv.put("fund_flow", consume.getFundFlow());
			cv.put("memeber_id", consume.getMemberId());
			cv.put("money", consume.getMoney());
			cv.put("state", consume.getState());
			cv.put("sub_trans_code", consume.getSubTransCode());
			cv.put("target_user_type", consume.getTargetUserType());
			cv.put("trans_code", consume.getTransCode());

			// The value returned by insert is not read. The method reports getMaxId() instead,
			// which is the highest _id plus one; a new row stored at _id 5 makes add return 6.
			db.insert("consume", null, cv);

			return getMaxId();
		}

		return -1;
	}

	/**
	 * 删除一条充值记录
	 * @param consumeId
	 * @return
	 */
	public abstract int deleteConsume(int consumeId);

	/**
	 * 修改一条充值记录
	 * @param consume
	 * @return
	 */
	public abstract int updateConsume(Consume consume);
	
	/**
	 * 获取一条充值记录
	 * @param consumeId
	 * @return
	 */
	public abstract Consume getConsume(int consumeId);
	
	/**
	 * 获取所有的充值记录
	 * @return
	 */
	public List<Consume> findAll() {
		db = getTransactionDB();

		String sql = "SELECT * FROM consume";

		Cursor cursor = db.rawQuery(sql, null);

		List<Consume> list = DBUtils.getConsumes(cursor);

		cursor.close();

		return list;
	}

	/**
	 * 获取单条充值记录
	 * @param attr
	 * @param value
	 * @return
	 */
	public Consume findByAttr(String attr, String value) {
		db = getTransactionDB();

		// attr is joined into the where clause as a column name, and value is bound to the ?
		// placeholder. Only the first matching row is mapped, and no match returns null.
		Cursor cursor = db.query("consume", null, attr + "=?", new String[] { value }, null, null, null);

		Consume consume = null;

		if (cursor.moveToFirst()) {
			consume = DBUtils.getConsume(cursor);
		}

		cursor.close();

		return consume;
	}

	/**
	 * 获取单条充值记录
	 * @param value
	 * @return
	 */
	public Consume findById(Serializable value) {
		// The lookup is by the _id column, not by consumeId.
		return findByAttr("_id", value + "");
	}
	
	/**
	 * 修改单条充值记录
	 * @param consume
	 * @return
	 */
	public int update(Consume consume) {
		db = getTransactionDB();

		ContentValues cv = new ContentValues();
		cv.put("id", consume.getConsumeId());
		cv.put("business_event_code", consume.getBusinessEventCode());
		cv.put("target_user_id", consume.getTargetUserId());
		cv.put("create_time", consume.getCreateTime());
		cv.put("fund_flow", consume.getFundFlow());
		cv.put("memeber_id", consume.getMemberId());
		cv.put("money", consume.getMoney());
		cv.put("state", consume.getState());
		cv.put("sub_trans_code", consume.getSubTransCode());
		cv.put("target_user_type", consume.getTargetUserType());
		cv.put("trans_code", consume.getTransCode());

		// Every mapped column, including id, is overwritten on the row whose _id equals getId().
		// The result is the changed-row count, which is 0 when no row matches.
		return db.update("consume", cv, "_id=?", new String[] { consume.getId() + "" });
	}
	
	/**
	 * 删除一条充值记录
	 * @param consume
	 * @return
	 */
	public int delete(Consume consume) {
		// Only getId() is used, so the other fields of the argument play no part in choosing the
		// row.
		return deleteById(consume.getId());
	}
	
	/**
	 * 删除单条充值记录
	 * @param id
	 * @return
	 */
	public int deleteById(int id) {
		db = getTransactionDB();

		return db.delete("consume", "_id=?", new String[] { id + "" });
	}
	
	/**
	 * 清空数据库
	 * @return
	 */
	public int clear() {
		db = getTransactionDB();

		// A null where clause removes every row, and the method returns how many were removed.
		return db.delete("consume", null, null);
	}
	
	/**
	 * 获取数据库索引值
	 * @return
	 */
	public int getMaxId() {
		int max = 0;

		db = getTransactionDB();

		// The max aggregate returns one row, and the method adds one to it; a highest _id of 7
		// gives 8.
		Cursor cursor = db.rawQuery("SELECT max(_id) FROM consume", null);
		
		if (cursor.moveToNext()) {
			max = cursor.getInt(0);
		}

		cursor.close();

		return max + 1;
	}
}
