/*
 * Holds the database name and the table and column names that DBHelper uses to build the schema
 * and DBUtils uses to read cursor columns, so a name here must match in both places. onCreate runs
 * only when the database file is first created, so changing a name here does not alter a table
 * that already exists on a device.
 */
package com.torsarel.android.ecar.db;

public class DBConst {
	//数据库名称
	public static final String DB_NAME = "torsarel_ecar";
	
	//订单表名称
	public static final String TABLE_ORDER_STATE = "order_state";
	
	//字段
	public static final String ORDER_FIELD_ID = "_id";//行程id 
	/**
	 * DBEngine.addOrder stores its id argument in this column.
	 */
	public static final String ORDER_FIELD_RECORD_ID = "record_id";
	public static final String ORDER_FIELD_STATE  = "state";
	/**
	 * Stored as an integer that defaults to 0. DBUtils reads 0 as false and any other value as
	 * true.
	 */
	public static final String ORDER_FIELD_UPDATE = "is_update";
	/**
	 * DBEngine.addOrder writes -1 here when no user is logged in.
	 */
	public static final String ORDER_FIELD_MEMBER_ID = "member_id";//用户id

	//消费记录表名称
	public static final String TABLE_CONSUME = "consume";
	
	//消费字段
	public static final String CONSUME_FIELD_ID = "_id";
	public static final String CONSUME_FIELD_BUSINESS_EVENT_CODE = "business_event_code";
	/**
	 * This is the record's own id, separate from "_id". The column is declared integer, but
	 * Consume carries it as a string, and DBUtils.convertConsumes parses it back with
	 * Integer.parseInt.
	 */
	public static final String CONSUME_FIELD_CONSUME_ID = "id";
	/**
	 * The consume and trip tables both use "memeber_id", while order_state uses "member_id".
	 * Always go through these constants rather than retyping the strings.
	 */
	public static final String CONSUME_FIELD_MEMBER_ID = "memeber_id";
	public static final String CONSUME_FIELD_CREATE_TIME = "create_time";
	public static final String CONSUME_FIELD_FUND_FLOW = "fund_flow";
	public static final String CONSUME_FIELD_MONEY = "money";
	public static final String CONSUME_FIELD_STATE = "state";
	public static final String CONSUME_FIELD_SUB_TRANS_CODE = "sub_trans_code";
	public static final String CONSUME_FIELD_TARGET_USER_ID = "target_user_id";
	public static final String CONSUME_FIELD_TARGET_USER_TYPE = "target_user_type";
	public static final String CONSUME_FIELD_TRANS_CODE= "trans_code";
	
	//行程表
	public static final String TABLE_TRIP = "trip";
	//行程字段
	public static final String TRIP_FIELD_ID = "_id";
	/**
	 * DBUtils maps this column to Trip.tripId, not to Trip.id.
	 */
	public static final String TRIP_FIELD_DATA_ID = "id";
	/**
	 * DBUtils writes this as "1" or "0" from a boolean and reads it back as true only when the
	 * value equals "1".
	 */
	public static final String TRIP_FIELD_CAR_IN_ELECPLIE = "car_in_elecpile";
	public static final String TRIP_FIELD_CAR_NUMBER = "car_number";
	public static final String TRIP_FIELD_CREATE_TIME = "create_time";
	public static final String TRIP_FIELD_DISTANCE = "distance";
	public static final String TRIP_FIELD_END_CYCLES = "end_cycles";
	public static final String TRIP_FIELD_IN_ELECPILE_NUMBER = "in_elecpile_number";
	public static final String TRIP_FIELD_IN_SITE_NAME = "in_site_name";
	public static final String TRIP_FIELD_IN_SITE_NUMBER = "in_site_number";
	public static final String TRIP_FIELD_IN_TIEM = "in_time";
	public static final String TRIP_FIELD_MEMBER_ID = "memeber_id";
	public static final String TRIP_FIELD_MODIFY_TIME = "modify_time";
	public static final String TRIP_FIELD_MONEY = "money";
	public static final String TRIP_FIELD_OUT_ELECPILE_NUMBER = "out_elecpile_number";
	public static final String TRIP_FIELD_OUT_SITE_NAME = "out_site_name";
	public static final String TRIP_FIELD_OUT_SITE_NUMBER = "out_site_number";
	public static final String TRIP_FIELD_OUT_TIEM = "out_time";
	public static final String TRIP_FIELD_PAY_STATE = "pay_state";
	public static final String TRIP_FIELD_START_CYCLES = "start_cycles";
}
