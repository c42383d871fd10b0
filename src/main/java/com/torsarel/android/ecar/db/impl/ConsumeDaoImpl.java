/*
 * Reads and writes consumption rows in the consume table through the base DAO's shared connection.
 * Lists come from a rawQuery mapped by DBUtils, and batch saves call add inside one transaction.
 * Update, delete and lookup each address a single row by its id column.
 */
package com.torsarel.android.ecar.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.abst.ConsumeDao;
import com.torsarel.android.ecar.db.po.Consume;

import java.util.List;

public class ConsumeDaoImpl extends ConsumeDao {

	public ConsumeDaoImpl(Context cxt) {
		super(cxt);
	}
	
	@Override
	public List<Consume> getMyConsumes(int memberId) {
		db = getTransactionDB();
		// The column is spelled memeber_id, the same as in updateConsume. Rows come newest first
		// by create_time, as the wallet lists them online.
		String sql = "SELECT * FROM consume WHERE memeber_id=? ORDER BY create_time DESC";
		
		// The int id is bound as a string argument, and the cursor is closed once DBUtils has
		// built the list.
		Cursor cursor = db.rawQuery(sql, new String[]{memberId+""});
		List<Consume> consumes = DBUtils.getConsumes(cursor);
		
		cursor.close();
		return consumes;
	}
	
	@Override
	public boolean saveMyConsumes(List<Consume> consumes) {
		db = getTransactionDB();
		try {
			// If any add throws, the catch rolls back the whole batch and the method returns
			// false; an empty list commits nothing and returns true.
			beginTransaction();
			for (Consume c : consumes) {
				add(c);
			}
			endTransaction();
			return true;
		} catch (Exception e) {
			rollback();
		}
		return false;
	}
	
	@Override
	public int updateConsume(Consume consume) {
		db = getTransactionDB();
		ContentValues values = new ContentValues();
		values.put("business_event_code", consume.getBusinessEventCode());
		values.put("target_user_id", consume.getTargetUserId());
		values.put("create_time", consume.getCreateTime());
		values.put("fund_flow", consume.getFundFlow());
		values.put("memeber_id", consume.getMemberId());
		values.put("money", consume.getMoney());
		values.put("state", consume.getState());
		values.put("sub_trans_code", consume.getSubTransCode());
		values.put("target_user_type", consume.getTargetUserType());
		values.put("trans_code", consume.getTransCode());
		
		// Returns the number of rows changed, which is 0 when no row matches. The where argument
		// is the consumeId string, not the id field.
		return db.update("consume", values, "id=?", new String[] {consume.getConsumeId()+""});
	}

	@Override
	public int deleteConsume(int consumeId) {
		db = getTransactionDB();
		return db.delete("consume", "id=?", new String[] {consumeId+""});
	}
	
	@Override
	public Consume getConsume(int consumeId) {
		return findByAttr("id", consumeId+"");
	}


}
