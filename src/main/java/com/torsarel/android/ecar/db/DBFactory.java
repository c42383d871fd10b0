/*
 * Creates a new DAO implementation on each call. The caller owns the returned object and closes it
 * after use, as DBEngine does.
 */
package com.torsarel.android.ecar.db;

import android.content.Context;

import com.torsarel.android.ecar.db.abst.ConsumeDao;
import com.torsarel.android.ecar.db.abst.OrderStateDao;
import com.torsarel.android.ecar.db.abst.TripDao;
import com.torsarel.android.ecar.db.impl.ConsumeDaoImpl;
import com.torsarel.android.ecar.db.impl.OrderStateDaoImpl;
import com.torsarel.android.ecar.db.impl.TripDaoImpl;

public class DBFactory {
	
	public static OrderStateDao getOrderDao(Context context){
		return new OrderStateDaoImpl(context);
	}
	
	public static TripDao getTripDao(Context context){
		return new TripDaoImpl(context);
	}
	
	public static ConsumeDao getConsumeDao(Context context){
		return new ConsumeDaoImpl(context);
	}
}
