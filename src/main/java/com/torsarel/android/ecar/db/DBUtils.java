/*
 * Converts in both directions between SQLite rows, the po objects and the network beans. Each
 * single-row getter reads the cursor's current row by column name without moving it. Each list
 * getter calls moveToNext repeatedly and feeds every row to the matching single-row getter. The
 * cover/convert methods map whole lists, and the database-to-bean direction keeps at most the
 * first 10 items.
 */
package com.torsarel.android.ecar.db;

import android.database.Cursor;

import com.torsarel.android.ecar.bean.ConsumeRecord;
import com.torsarel.android.ecar.bean.ConsumeRecord.TransLogBean;
import com.torsarel.android.ecar.bean.TripItinerary;
import com.torsarel.android.ecar.db.po.Consume;
import com.torsarel.android.ecar.db.po.OrderState;
import com.torsarel.android.ecar.db.po.Trip;
import com.torsarel.android.ecar.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DBUtils {
	
	/**
	 * The cursor must be positioned on a row and must contain every column named here, as a SELECT
	 * * would. If a column is missing, getColumnIndex returns -1 and the following get call fails.
	 */
	public static OrderState getOrderState(Cursor cursor){
		OrderState order = new OrderState();
		int index = cursor.getColumnIndex(DBConst.ORDER_FIELD_ID);
		order.setId(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.ORDER_FIELD_RECORD_ID);
		order.setRecordId(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.ORDER_FIELD_STATE);
		order.setState(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.ORDER_FIELD_MEMBER_ID);
		order.setMemberId(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.ORDER_FIELD_UPDATE);
		// Any nonzero value counts as true. For example, 0 gives false and 1 gives true.
		order.setUpdate(cursor.getInt(index) == 0 ? false:true);
		return order;
	}
	
	public static List<OrderState> getOrderStates(Cursor cursor){
		List<OrderState> orders = new ArrayList<OrderState>();
		// Reading starts from the cursor's current position. A freshly queried cursor sits before
		// the first row, so every row is read. The cursor is left open for the caller to close.
		while(cursor.moveToNext()){
			orders.add(getOrderState(cursor));
		}
		return orders;
	}
	
	public static Trip getTrip(Cursor cursor){
		Trip trip = new Trip();
		int index;
		
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_ID);
		// This is the local autoincrement key. The server's trip id is read from "id" at the end
		// of this method.
		trip.setId(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_CAR_IN_ELECPLIE);
		// The column holds an integer but is read as a string, so a stored 1 becomes "1", which
		// covertTrips compares against.
		trip.setCarInElecpile(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_CAR_NUMBER);
		trip.setCarNumber(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_CREATE_TIME);
		trip.setCreateTime(cursor.getLong(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_DISTANCE);
		trip.setDistance(cursor.getLong(index));
		
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_END_CYCLES);
		trip.setEndCycles(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_IN_ELECPILE_NUMBER);
		trip.setInElecpileNumber(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_IN_SITE_NAME);
		trip.setInSiteName(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_IN_SITE_NUMBER);
		trip.setInSiteNumber(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_IN_TIEM);
		trip.setInTime(cursor.getLong(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_MEMBER_ID);
		trip.setMemberId(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_MODIFY_TIME);
		trip.setModifyTime(cursor.getLong(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_MONEY);
		// money is stored as text, and getFloat converts it. For example, "8.5" becomes 8.5f.
		trip.setMoney(cursor.getFloat(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_OUT_ELECPILE_NUMBER);
		trip.setOutElecpileNumber(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_OUT_SITE_NAME);
		trip.setOutSiteName(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_OUT_SITE_NUMBER);
		trip.setOutSiteNumber(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_OUT_TIEM);
		trip.setOutTime(cursor.getLong(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_PAY_STATE);
		trip.setPayState(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_START_CYCLES);
		trip.setStartCycles(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.TRIP_FIELD_DATA_ID);
		// The "id" column goes into tripId, which covertTrips turns into the bean's id.
		trip.setTripId(cursor.getInt(index));
		
		return trip;
	}
	
	public static List<Trip> getTrips(Cursor cursor){
		List<Trip> trips = new ArrayList<Trip>();
		while(cursor.moveToNext()){
			trips.add(getTrip(cursor));
		}
		return trips;
	}
	
	public static Consume getConsume(Cursor cursor){
		Consume consume = new Consume();
		int index;
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_ID);
		consume.setId(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_BUSINESS_EVENT_CODE);
		consume.setBusinessEventCode(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_CONSUME_ID);
		// The consume id is stored as an integer but read as a string. convertConsumes parses it
		// back with Integer.parseInt.
		consume.setConsumeId(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_CREATE_TIME);
		consume.setCreateTime(cursor.getLong(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_FUND_FLOW);
		consume.setFundFlow(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_MEMBER_ID);
		consume.setMemberId(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_MONEY);
		// The text money value is read as a float, so the default '0' becomes 0.0.
		consume.setMoney(cursor.getFloat(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_STATE);
		consume.setState(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_SUB_TRANS_CODE);
		consume.setSubTransCode(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_TARGET_USER_ID);
		consume.setTargetUserId(cursor.getString(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_TARGET_USER_TYPE);
		consume.setTargetUserType(cursor.getInt(index));
		index = cursor.getColumnIndex(DBConst.CONSUME_FIELD_TRANS_CODE);
		consume.setTransCode(cursor.getInt(index));
		return consume;
	}
	
	public static List<Consume> getConsumes(Cursor cursor){
		List<Consume> consumes = new ArrayList<Consume>();
		// Same cursor walk as getOrderStates: rows are read from the current position to the end,
		// and the caller closes the cursor.
		while(cursor.moveToNext()){
			consumes.add(getConsume(cursor));
		}
		return consumes;
	}
	
	/**
	 * 转换数据库里读取到的trip数据
	 * @param trips
	 * @return
	 */
	public static List<TripItinerary> covertTrips(List<Trip> trips){
		List<TripItinerary> tis = new ArrayList<TripItinerary>();
		// A null or empty input gives an empty list, never null.
		if(null == trips || trips.isEmpty()){
			return tis;
		}
		
		// Only the first 10 trips, in the order the list came in, are converted. For example, 25
		// trips give 10 beans, namely items 0 to 9.
		if(trips.size() > 10){
			List<Trip> temp = new ArrayList<Trip>();
			for (int i = 0; i < 10; i++) {
				temp.add(trips.get(i));
			}
			trips = temp;
		}
		TripItinerary ti;
		for (Trip trip : trips) {
			ti = new TripItinerary();
			ti.setCarNumber(trip.getCarNumber());
			// Numeric fields become strings through string concatenation. For example, createTime
			// 1500 becomes "1500".
			ti.setCreateTime(trip.getCreateTime()+"");
			// The long distance is narrowed to the bean's int.
			ti.setDistance((int)trip.getDistance());
			ti.setEndCycles(trip.getEndCycles());
			// The bean id comes from tripId, the server id, not from the local _id.
			ti.setId(trip.getTripId()+"");
			ti.setInElecpileNumber(trip.getInElecpileNumber());
			ti.setInSiteName(trip.getInSiteName());
			ti.setInSiteNumber(trip.getInSiteNumber());
			ti.setInTime(trip.getInTime());
			ti.setMemberId(trip.getMemberId()+"");
			ti.setModifyTime(trip.getModifyTime());
			ti.setMoney(trip.getMoney()+"");
			ti.setOutElecpileNumber(trip.getOutElecpileNumber());
			ti.setOutSiteName(trip.getOutSiteName());
			ti.setOutSiteNumber(trip.getOutSiteNumber());
			ti.setOutTime(trip.getOutTime());
			ti.setPayState(trip.getPayState());
			ti.setStartCycles(trip.getStartCycles());
			// Only the string "1" maps to true, so carInElecpile must be non-null here.
			ti.setCarInElecpile(trip.getCarInElecpile().equals("1"));
			tis.add(ti);
		}
		Logger.d("数据库获取行程："+tis.size());
		return tis;
	}
	
	/**
	 * 网络获取的行程保存到本地
	 * @param its
	 * @return
	 */
	public static List<Trip> covertTripItinerarys(List<TripItinerary> its){
		List<Trip> trips = new ArrayList<Trip>();
		// A null or empty input gives an empty list. Unlike covertTrips, this direction has no
		// 10-item cap.
		if(null == its || its.isEmpty()){
			return trips;
		}
		Trip trip;
		for (TripItinerary it : its) {
			trip = new Trip();
			trip.setCarNumber(it.getCarNumber());
			// createTime, id, memberId and money are parsed from strings. A value that is not
			// numeric throws NumberFormatException and aborts the whole conversion.
			trip.setCreateTime(Long.parseLong(it.getCreateTime()));
			trip.setDistance(it.getDistance());
			trip.setEndCycles(it.getEndCycles());
			// Only tripId is set, and setId is never called, because the local _id is assigned by
			// SQLite's autoincrement.
			trip.setTripId(Integer.parseInt(it.getId()));
			trip.setInElecpileNumber(it.getInElecpileNumber());
			trip.setInSiteName(it.getInSiteName());
			trip.setInSiteNumber(it.getInSiteNumber());
			trip.setInTime(it.getInTime());
			trip.setMemberId(Integer.parseInt(it.getMemberId()));
			trip.setModifyTime(it.getModifyTime());
			trip.setMoney(Float.parseFloat(it.getMoney()));
			trip.setOutElecpileNumber(it.getOutElecpileNumber());
			trip.setOutSiteName(it.getOutSiteName());
			trip.setOutSiteNumber(it.getOutSiteNumber());
			trip.setOutTime(it.getOutTime());
			trip.setPayState(it.getPayState());
			trip.setStartCycles(it.getStartCycles());
			// This is the reverse of covertTrips: true is stored as "1" and false as "0".
			trip.setCarInElecpile(it.isCarInElecpile() ? "1" :"0");
			trips.add(trip);
		}
		
		Logger.d("保存行程数量:"+trips.size());
		return trips;
	}
	
	/**
	 * 转换数据库里读取到的消费记录
	 * @param consumes
	 * @return
	 */
	public static List<ConsumeRecord> convertConsumes(List<Consume> consumes){
		List<ConsumeRecord> records = new ArrayList<ConsumeRecord>();
		// A null or empty input gives an empty list.
		if(null == consumes || consumes.isEmpty()){
			return records;
		}
		
		// As in covertTrips, at most the first 10 records are converted. For example, 12 records
		// give items 0 to 9.
		if(consumes.size() > 10){
			List<Consume> temp = new ArrayList<Consume>();
			for (int i = 0; i < 10; i++) {
				temp.add(consumes.get(i));
			}
			consumes = temp;
		}
		ConsumeRecord record;
		TransLogBean bean;
		for (Consume consume : consumes) {
			record = new ConsumeRecord();
			// Records rebuilt from the database carry only the trans log, with no borrowed log.
			record.setBorrowedLog(null);
			bean = new TransLogBean();
			bean.setBusinessEventCode(consume.getBusinessEventCode());
			bean.setCreateTime(consume.getCreateTime());
			bean.setFundFlow(consume.getFundFlow());
			// consumeId must hold an integer string. For example, "42" gives 42, while a
			// non-numeric value throws NumberFormatException.
			bean.setId(Integer.parseInt(consume.getConsumeId()));
			bean.setMemberId(consume.getMemberId());
			bean.setMoney(consume.getMoney());
			bean.setState(consume.getState());
			bean.setSubTransCode(consume.getSubTransCode());
			bean.setTargetUserId(consume.getTargetUserId());
			bean.setTargetUserType(consume.getTargetUserType());
			bean.setTransCode(consume.getTransCode());
			record.setTransLog(bean);
			records.add(record);
		}
		Logger.d("数据库获取消费记录数量:"+records.size());
		return records;
	}
	
	/**
	 * 网络获取的消费记录保存到本地
	 * @param records
	 * @return
	 */
	public static List<Consume> convertConsumeRecords(List<ConsumeRecord> records){
		List<Consume> consumes = new ArrayList<Consume>();
		// A null or empty input gives an empty list, and there is no 10-item cap in this
		// direction.
		if(null == records || records.isEmpty()){
			return consumes;
		}
		Consume consume;
		for (ConsumeRecord record : records) {
			consume = new Consume();
			// Every record must have a non-null trans log, because each field is read from it.
			consume.setBusinessEventCode(record.getTransLog().getBusinessEventCode());
			// The int id is stored as a string, for example 42 becomes "42". convertConsumes
			// parses it back.
			consume.setConsumeId(record.getTransLog().getId()+"");
			consume.setCreateTime(record.getTransLog().getCreateTime());
			consume.setFundFlow(record.getTransLog().getFundFlow());
			consume.setMemberId(record.getTransLog().getMemberId());
			consume.setMoney(record.getTransLog().getMoney());
			consume.setState(record.getTransLog().getState());
			consume.setSubTransCode(record.getTransLog().getSubTransCode());
			consume.setTargetUserId(record.getTransLog().getTargetUserId());
			consume.setTargetUserType(record.getTransLog().getTargetUserType());
			consume.setTransCode(record.getTransLog().getTransCode());
			consumes.add(consume);
		}
		Logger.d("保存消费记录数量："+consumes.size());
		return consumes;
	}
}
