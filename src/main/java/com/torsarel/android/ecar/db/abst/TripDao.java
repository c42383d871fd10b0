/*
 * Maps Trip objects to the trip table and leaves member queries, batch saves and single-trip edits
 * to subclasses. Each method first stores getTransactionDB() in the inherited db field. add checks
 * for duplicates on the id column, which holds tripId, whereas findById, update, delete and
 * deleteById match the surrogate _id column. Reads go through DBUtils, and each cursor is closed
 * before the method returns.
 */
package com.torsarel.android.ecar.db.abst;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.impl.AbstractBaseDao;
import com.torsarel.android.ecar.db.po.Trip;

import java.io.Serializable;
import java.util.List;

/**
 * 提供历史充电信息管理接口
 */
public abstract class TripDao extends AbstractBaseDao<Trip>{

	public TripDao(Context context){
		super(context);
	}
	
	/**
	 * 获取我的所有充电信息
	 * @param memberId
	 * @return
	 */
	public abstract List<Trip> getMyTrips(int memberId);

	/**
	 * 存储多条充电信息
	 * @param trip
	 * @return
	 */
	public abstract boolean saveMyTrips(List<Trip> trip);

	/**
	 * 存储单条充电信息
	 * @param trip
	 * @return
	 */
	public int add(Trip trip) {
		db = getTransactionDB();

		// Any stored row whose id column equals tripId blocks the insert, and the method returns
		// -1 without writing.
		Trip tp = findByAttr("id", trip.getTripId() + "");

		if (tp == null) {
			ContentValues cv = new ContentValues();
			
			// These column names must match the trip table and the reader in DBUtils.getTrip. The
			// update below writes the same set of columns.
			cv.put("car_in_elecpile", trip.getCarInElecpile());
			cv.put("car_number", trip.getCarNumber());
			cv.put("in_elecpile_number", trip.getInElecpileNumber());
			cv.put("in_site_name", trip.getInSiteName());
			cv.put("in_site_number", trip.getInSiteNumber());
			cv.put("out_elecpile_number", trip.getOutElecpileNumber());
			cv.put("out_site_name", trip.getOutSiteName());
			cv.put("out_site_number", trip.getOutSiteNumber());
			cv.put("create_time", trip.getCreateTime());
			cv.put("distance", trip.getDistance());
			cv.put("end_cycles", trip.getEndCycles());
			cv.put("in_time", trip.getInTime());
			cv.put("memeber_id", trip.getMemberId());
			cv.put("modify_time", trip.getModifyTime());
			cv.put("money", trip.getMoney());
			cv.put("out_time", trip.getOutTime());
			cv.put("pay_state", trip.getPayState());
			cv.put("start_cycles", trip.getStartCycles());
			cv.put("id", trip.getTripId());

			db.insert("trip", null, cv);

			// The result is the highest _id plus one. For example, a new row at _id 12 makes add
			// return 13, not the row's own _id.
			return getMaxId();
		}

		return -1;
	}

	/**
	 * 删除一条充电信息
	 * @param tripId
	 * @return
	 */
	public abstract int deleteTrip(int tripId);

	/**
	 * 修改一条充电信息
	 * @param trip
	 * @return
	 */
	public abstract int updateTrip(Trip trip);
	
	/**
	 * 获取单条充电信息
	 * @param tripId
	 * @return
	 */
	public abstract Trip getTrip(int tripId);
	
	
	/**
	 * 获取多条充电信息
	 * @return
	 */
	public List<Trip> findAll() {
        db = getTransactionDB();

        String sql = "SELECT * FROM trip";

        Cursor cursor = db.rawQuery(sql, null);

        List<Trip> list = DBUtils.getTrips(cursor);

        cursor.close();

        return list;
	}

	/**
	 * 获取单条充电信息
	 * @param attr
	 * @param value
	 * @return
	 */
	public Trip findByAttr(String attr, String value) {
		db = getTransactionDB();

		// attr is inserted as a column name and value is bound as a parameter. Only the first
		// matching row is mapped, and no match returns null.
		Cursor cursor = db.query("trip", null, attr + "=?", new String[] { value }, null, null, null);

		Trip trip = null;

		if (cursor.moveToFirst()) {
			trip = DBUtils.getTrip(cursor);
		}

		cursor.close();

		return trip;
	}

	/**
	 * 获取单条充电信息
	 * @param id
	 * @return
	 */
	public Trip findById(Serializable id) {
		// The id is converted to text and matched against _id, so a tripId passed here looks up a
		// different column than add uses.
		return findByAttr("_id", id + "");
	}
	
	/**
	 * 修改单条充电信息
	 * @param trip
	 * @return
	 */
	public int update(Trip trip) {
		db = getTransactionDB();

		ContentValues cv = new ContentValues();
		cv.put("car_in_elecpile", trip.getCarInElecpile());
		cv.put("car_number", trip.getCarNumber());
		cv.put("in_elecpile_number", trip.getInElecpileNumber());
		cv.put("in_site_name", trip.getInSiteName());
		cv.put("in_site_number", trip.getInSiteNumber());
		cv.put("out_elecpile_number", trip.getOutElecpileNumber());
		cv.put("out_site_name", trip.getOutSiteName());
		cv.put("out_site_number", trip.getOutSiteNumber());
		cv.put("create_time", trip.getCreateTime());
		cv.put("distance", trip.getDistance());
		cv.put("end_cycles", trip.getEndCycles());
		cv.put("in_time", trip.getInTime());
		cv.put("memeber_id", trip.getMemberId());
		cv.put("modify_time", trip.getModifyTime());
		cv.put("money", trip.getMoney());
		cv.put("out_time", trip.getOutTime());
		cv.put("pay_state", trip.getPayState());
		cv.put("start_cycles", trip.getStartCycles());
		cv.put("id", trip.getTripId());
		// All columns, including the tripId in id, are replaced on the row whose _id equals
		// getId(). The result is the changed-row count, which is 0 if no row matches.
		return db.update("trip", cv, "_id=?", new String[] { trip.getId() + "" });
	}

	public int delete(Trip trip) {
		// Deletion goes through deleteById using only getId(), so a Trip with an unset _id matches
		// whichever row has that value.
		return deleteById(trip.getId());
	}

	public int deleteById(int id) {
		db = getTransactionDB();

		return db.delete("trip", "_id=?", new String[] { id + "" });
	}
	
	public int clear() {
		db = getTransactionDB();

		// A null where clause clears the whole table, and the method returns the number of rows
		// removed.
		return db.delete("trip", null, null);
	}
	
	/**
	 * 获取数据库索引值
	 * @return
	 */
	public int getMaxId() {
		int max = 0;

		db = getTransactionDB();

		// max(_id) comes back as one row, which is read with getInt; the method returns that value
		// plus one, so a highest _id of 20 yields 21.
		Cursor cursor = db.rawQuery("SELECT max(_id) FROM trip", null);
		
		if (cursor.moveToNext()) {
			max = cursor.getInt(0);
		}

		cursor.close();

		return max + 1;
	}
}
