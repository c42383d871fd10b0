/*
 * Keeps one process-wide SQLiteOpenHelper, created on the application context. SQLiteOpenHelper
 * calls onCreate the first time the database file is created, and that is where all three tables
 * are built from DBConst names. onUpgrade has no body, so the schema only comes from onCreate.
 */
package com.torsarel.android.ecar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsarel.android.ecar.util.Logger;

/**
 * Opens the torsarel_ecar database and creates the trip, consume and order_state tables on first
 * open.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate on devices that
	 * already have the database.
	 */
	private static final int VERSION = 1;
	
	/**
	 * volatile together with the lock object gives getInstance safe double-checked creation across
	 * threads.
	 */
	private static volatile DBHelper helper ;
	private static final Object obj = new Object();
	
	public static DBHelper getInstance(Context context){
		if (null == helper){
			synchronized (obj) {
				if(null == helper){
					// The application context is used so the singleton never holds on to an
					// Activity or other short-lived context.
					helper = new DBHelper(context.getApplicationContext());
				}
			}
		}
		return helper;
	}
	
	private DBHelper(Context context) {
		this(context.getApplicationContext(), DBConst.DB_NAME, null, VERSION);
	}

	/**
	 * This public constructor lets callers open a database with another name or version, outside
	 * the singleton.
	 */
	public DBHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建行程轨迹历史表
		StringBuilder builder = new StringBuilder();
		// IF NOT EXISTS makes each statement do nothing if the table is already present. The
		// "long" type used below is not a SQLite storage class. Under SQLite's affinity rules it
		// gets NUMERIC affinity, which still stores whole numbers as integers.
		builder.append("CREATE TABLE IF NOT EXISTS ").append(DBConst.TABLE_TRIP).append("(");
		builder.append(DBConst.TRIP_FIELD_ID).append(" integer PRIMARY KEY autoincrement,");
		// The column has integer affinity, while Trip supplies "1" or "0" as strings. SQLite
		// stores them as integers, and DBUtils reads them back with getString.
		builder.append(DBConst.TRIP_FIELD_CAR_IN_ELECPLIE).append(" integer not null,");
		builder.append(DBConst.TRIP_FIELD_CAR_NUMBER).append(" varchar(40) not null,");
		builder.append(DBConst.TRIP_FIELD_CREATE_TIME).append(" long not null,");
		builder.append(DBConst.TRIP_FIELD_DISTANCE).append(" long default 0,");
		builder.append(DBConst.TRIP_FIELD_END_CYCLES).append(" integer,");
		builder.append(DBConst.TRIP_FIELD_DATA_ID).append(" integer not null,");
		builder.append(DBConst.TRIP_FIELD_IN_ELECPILE_NUMBER).append(" varchar(20),");
		builder.append(DBConst.TRIP_FIELD_IN_SITE_NAME).append(" varchar(100),");
		builder.append(DBConst.TRIP_FIELD_IN_SITE_NUMBER).append(" varchar(20),");
		builder.append(DBConst.TRIP_FIELD_IN_TIEM).append(" long,");
		builder.append(DBConst.TRIP_FIELD_MEMBER_ID).append(" integer not null,");
		builder.append(DBConst.TRIP_FIELD_MODIFY_TIME).append(" long,");
		// This is a text column. DBUtils reads it with getFloat, so a stored "12.5" comes back as
		// 12.5f.
		builder.append(DBConst.TRIP_FIELD_MONEY).append(" varchar(10),");
		builder.append(DBConst.TRIP_FIELD_OUT_ELECPILE_NUMBER).append(" varchar(20) not null,");
		builder.append(DBConst.TRIP_FIELD_OUT_SITE_NAME).append(" varchar(100) not null,");
		builder.append(DBConst.TRIP_FIELD_OUT_SITE_NUMBER).append(" varchar(20) not null,");
		builder.append(DBConst.TRIP_FIELD_OUT_TIEM).append(" long not null,");
		builder.append(DBConst.TRIP_FIELD_PAY_STATE).append(" integer not null,");
		builder.append(DBConst.TRIP_FIELD_START_CYCLES).append(" integer);");
		db.execSQL(builder.toString());
		Logger.d("path sql:"+builder.toString());
		// The builder is emptied so the next CREATE statement does not get appended to this one.
		builder.delete(0, builder.length());
		
		//创建消费记录表
		builder.append("CREATE TABLE IF NOT EXISTS ").append(DBConst.TABLE_CONSUME).append("(");
		builder.append(DBConst.CONSUME_FIELD_ID).append(" integer PRIMARY KEY autoincrement,");
		builder.append(DBConst.CONSUME_FIELD_BUSINESS_EVENT_CODE).append(" varchar(40) not null,");
		builder.append(DBConst.CONSUME_FIELD_CREATE_TIME).append(" long not null,");
		builder.append(DBConst.CONSUME_FIELD_FUND_FLOW).append(" integer not null,");
		// Holds the record id, which Consume carries as a string.
		builder.append(DBConst.CONSUME_FIELD_CONSUME_ID).append(" integer not null,");
		builder.append(DBConst.CONSUME_FIELD_MEMBER_ID).append(" integer not null,");
		// A consume row saved without money gets '0', which getFloat reads as 0.0.
		builder.append(DBConst.CONSUME_FIELD_MONEY).append(" varchar(20) default '0',");
		builder.append(DBConst.CONSUME_FIELD_STATE).append(" integer not null,");
		builder.append(DBConst.CONSUME_FIELD_SUB_TRANS_CODE).append(" integer not null,");
		builder.append(DBConst.CONSUME_FIELD_TARGET_USER_ID).append(" varchar(10),");
		builder.append(DBConst.CONSUME_FIELD_TARGET_USER_TYPE).append(" integer,");
		builder.append(DBConst.CONSUME_FIELD_TRANS_CODE).append(" integer);");
		db.execSQL(builder.toString());
		Logger.d("poi sql:"+builder.toString());
		builder.delete(0, builder.length());
		
		//创建充电行程状态表
		builder.append("CREATE TABLE IF NOT EXISTS ").append(DBConst.TABLE_ORDER_STATE).append("(");
		builder.append(DBConst.ORDER_FIELD_ID).append(" integer PRIMARY KEY autoincrement,");
		builder.append(DBConst.ORDER_FIELD_RECORD_ID).append(" integer not null,");
		builder.append(DBConst.ORDER_FIELD_STATE).append(" integer not null,");
		builder.append(DBConst.ORDER_FIELD_MEMBER_ID).append(" integer not null,");
		// The default of 0 is what DBUtils reads as is_update false.
		builder.append(DBConst.ORDER_FIELD_UPDATE).append(" integer default 0);");
		db.execSQL(builder.toString());
		Logger.d("order state sql:"+builder.toString());
	}

	/**
	 * This is empty, so a higher VERSION would leave existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
