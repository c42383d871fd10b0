/*
 * Gives every DAO one shared writable SQLite connection, opened lazily through the helper and held
 * in static fields, plus transaction helpers and a per-instance registry of change listeners keyed
 * by record type. Subclasses call getTransactionDB before each query, wrap batch writes in
 * beginTransaction followed by endTransaction or rollback, and close drops the shared connection
 * so that the next call reopens it.
 */
package com.torsarel.android.ecar.db.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torsarel.android.ecar.db.DBHelper;
import com.torsarel.android.ecar.db.abst.BaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class AbstractBaseDao<T> implements BaseDao<T> {
	
	public static final int TYPE_TRIP = 1;
	public static final int TYPE_CONSUME = 2;
	public static final int TYPE_ORDER_STATE = 3;
	
	private static final int MAP_SIZE = 3;
	
	/**
	 * Static, so one connection serves all DAO instances, and close on any one of them affects the
	 * rest.
	 */
	protected static SQLiteDatabase db;
	protected static DBHelper helper;
	private static Object obj = new Object();
	
	/**
	 * Holds one list per type constant, each created in the constructor, so other keys have no
	 * list.
	 */
	private Map<Integer, ArrayList<OnDataChangeListener>> map = new HashMap<Integer, ArrayList<OnDataChangeListener>>(MAP_SIZE);
	
	public AbstractBaseDao (Context cxt) {
		map.put(TYPE_TRIP, new ArrayList<OnDataChangeListener>());
		map.put(TYPE_CONSUME, new ArrayList<OnDataChangeListener>());
		map.put(TYPE_ORDER_STATE, new ArrayList<OnDataChangeListener>());
		// Each new DAO replaces the shared helper with the instance returned for this context.
		helper = DBHelper.getInstance(cxt);
	}
	
	/**
	 * A type other than the three constants finds no list, so the listener is dropped without
	 * error; adding the same listener twice keeps both entries.
	 */
	protected void addDataChangeListener (int type, OnDataChangeListener listener) {
		List<OnDataChangeListener> list = map.get(type);
		if (list != null) {
			list.add(listener);
		}
	}
	
	protected void removeDataChangeListener (int type, OnDataChangeListener listener) {
		ArrayList<OnDataChangeListener> list = map.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}
	
	/**
	 * The check is repeated under obj so that concurrent first calls open only one connection.
	 */
	protected SQLiteDatabase getTransactionDB () {
		if (null == db) {
			synchronized (obj) {
				if (null == db) {
					db = helper.getWritableDatabase();
				}
			}
		}
		return db;
	}
	
	//数据变化监听器
	public interface OnDataChangeListener {
		public void onDataChanged ();
		public void onPreDataChange ();
	}
	
	public void beginTransaction () {
		db = getTransactionDB();
		db.beginTransaction();
	}
	
	public void endTransaction () {
		db = getTransactionDB();
		// Marking success before ending commits the work, while rollback skips this step so the
		// same end call discards it.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public void rollback () {
		db = getTransactionDB();
		db.endTransaction();
	}
	
	/**
	 * 关闭数据库连接
	 */
	public void close () {
		if (null != db) { 
			synchronized (obj) {// 同步并发
				if (null != db) {
					db.close();
					// Clearing the field lets getTransactionDB open a fresh connection later.
					db = null;
				}
			}
		}
	}
	
}
