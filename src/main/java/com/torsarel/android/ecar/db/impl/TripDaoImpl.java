/*
 * Stores a member's trips in the trip table through the base DAO's shared connection. It lists
 * them newest first by create_time and saves a batch atomically through add. Update, delete and
 * fetch each address one row by its id column.
 */
package com.torsarel.android.ecar.db.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torsarel.android.ecar.db.DBUtils;
import com.torsarel.android.ecar.db.abst.TripDao;
import com.torsarel.android.ecar.db.po.Trip;

import java.util.List;

public class TripDaoImpl extends TripDao {

	public TripDaoImpl(Context cxt) {
		super(cxt);
	}

	@Override
	public List<Trip> getMyTrips(int memberId) {
		db = getTransactionDB();
		
		// The column name memeber_id matches the one that updateTrip writes.
		String sql = "SELECT * FROM trip WHERE memeber_id=? ORDER BY create_time DESC";
		
		Cursor cursor = db.rawQuery(sql, new String[]{memberId+""});
		List<Trip> trips = DBUtils.getTrips(cursor);
		cursor.close();
		return trips;
	}

	@Override
	public boolean saveMyTrips(List<Trip> trips) {
		db = getTransactionDB();
		try {
			// One failing add makes the catch roll back every trip in the batch and return false;
			// an empty list commits and returns true.
			beginTransaction();
			for (Trip t : trips) {
				add(t);
			}
			endTransaction();
			return true;
		} catch (Exception e) {
			rollback();
		}
		return false;
	}
	
	@Override
	public int updateTrip(Trip trip) {
		db = getTransactionDB();
		// Every listed column is overwritten from the Trip, so unset fields write their Java
		// defaults, 0 or null, over the stored values; the id field itself is not written.
		ContentValues values = new ContentValues();
		values.put("car_in_elecpile", trip.getCarInElecpile());
		values.put("car_number", trip.getCarNumber());
		values.put("in_elecpile_number", trip.getInElecpileNumber());
		values.put("in_site_name", trip.getInSiteName());
		values.put("in_site_number", trip.getInSiteNumber());
		values.put("out_elecpile_number", trip.getOutElecpileNumber());
		values.put("out_site_name", trip.getOutSiteName());
		values.put("out_site_number", trip.getOutSiteNumber());
		
		values.put("create_time", trip.getCreateTime());
		values.put("distance", trip.getDistance());
		values.put("end_cycles", trip.getEndCycles());
		values.put("in_time", trip.getInTime());
		values.put("memeber_id", trip.getMemberId());
		values.put("modify_time", trip.getModifyTime());
		values.put("money", trip.getMoney());
		values.put("out_time", trip.getOutTime());
		values.put("pay_state", trip.getPayState());
		values.put("start_cycles", trip.getStartCycles());
		
		// The row is chosen by tripId rather than the id field, and the return value is the count
		// of rows changed, which is 0 if none matched.
		return db.update("trip", values, "id=?", new String[] {trip.getTripId()+""});
	}

	@Override
	public int deleteTrip(int tripId) {
		db = getTransactionDB();
		return db.delete("trip", "id=?", new String[] {tripId+""});
	}
	
	@Override
	public Trip getTrip(int tripId) {
		// Looks the row up through the base DAO's findByAttr, with the id passed as a string.
		return findByAttr("id", tripId+"");
	}

}
