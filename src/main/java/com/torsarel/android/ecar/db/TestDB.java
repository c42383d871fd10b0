/*
 * Exercises the order, trip and consume DAOs obtained from DBFactory against the app database:
 * each test inserts or reads rows and logs them with Logger.d. No test asserts anything, so a test
 * passes unless a call throws. Each test opens its DAO from getContext() and closes it when it
 * finishes. testOrderFailed and testOrderUpdateState read whatever order_state already holds, such
 * as the rows testOrderAdd stored.
 */
package com.torsarel.android.ecar.db;

import android.test.AndroidTestCase;

import com.torsarel.android.ecar.db.abst.ConsumeDao;
import com.torsarel.android.ecar.db.abst.OrderStateDao;
import com.torsarel.android.ecar.db.abst.TripDao;
import com.torsarel.android.ecar.db.po.Consume;
import com.torsarel.android.ecar.db.po.OrderState;
import com.torsarel.android.ecar.db.po.Trip;
import com.torsarel.android.ecar.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class TestDB extends AndroidTestCase{
	
	public void testOrderAdd(){
		OrderStateDao dao = DBFactory.getOrderDao(getContext());
		OrderState st = new OrderState();
		// One OrderState instance is reused for all ten adds, with only recordId changing (0 to
		// 9). OrderStateDao.add copies the getters into ContentValues at call time, so each call
		// stores the values set just before it.
		for(int i = 0;i < 10; i++){
			st.setRecordId(i);
			st.setState(0);
			st.setUpdate(false);
			dao.add(st);
		}
		dao.close();
	}
	
	public void testOrderFailed(){
		OrderStateDao dao = DBFactory.getOrderDao(getContext());
		List<OrderState> ls = dao.getFailedOrders();
		for(OrderState o : ls)
			Logger.d("支付状态：" + o);
		dao.close();
	}
	
	public void testOrderUpdateState(){
		OrderStateDao dao = DBFactory.getOrderDao(getContext());
		List<OrderState> ls = dao.getFailedOrders();
		// A null or empty failed list skips both the update and the listing, so on a fresh table
		// the test only closes the DAO.
		if(ls != null && !ls.isEmpty()){
			// The first failed order's _id goes to updateOrder. Every row is then listed through
			// findAll so the changed state shows in the log.
			dao.updateOrder(ls.get(0).getId());
			for(OrderState o : dao.findAll())
				Logger.d("支付状态：" + o);
		}
		dao.close();
	}
	
	public void testAddTrips(){
		List<Trip> trips = new ArrayList<Trip>();
		Random rd = new Random();
		
		for(int i = 0; i < 10; i++){
			Trip t = new Trip();
			
			t.setCarInElecpile("1");
			t.setCarNumber("carNumber" + i);
			// Create and out times step back 10 s per index while in and modify times step
			// forward; for example, i = 3 gives now − 30000 ms and now + 30000 ms.
			t.setCreateTime(new Date().getTime() - i * 10000);
			// Distance is 73000 plus a random value in [0, 1000000), so it falls between 73000 and
			// 1072999. endCycles falls between 100 and 199.
			t.setDistance(73000 + rd.nextInt(1000000));
			t.setEndCycles(rd.nextInt(100) + 100);
			t.setInElecpileNumber("in" + i);
			t.setInSiteName("testName" + i);
			t.setInSiteNumber("testNumber" + i);
			t.setInTime(new Date().getTime() + i * 10000);
			t.setMemberId(2);
			t.setModifyTime(new Date().getTime() + i * 10000);
			t.setOutElecpileNumber("out" + i);
			t.setOutSiteName("outName" + i);
			t.setOutSiteNumber("outNumber" + i);
			t.setOutTime(new Date().getTime() - i * 10000);
			t.setPayState(2);
			t.setStartCycles(0);
			// tripId 20160913 + i gives each of the ten trips a distinct id value.
			t.setTripId(20160913 + i);
			t.setMoney(18.5f);
			
			trips.add(t);
		}
		
		TripDao dao = DBFactory.getTripDao(getContext());
		dao.saveMyTrips(trips);
		trips.clear();
		// The in-memory list is cleared and replaced with what getMyTrips returns for member 2,
		// the member set on every sample. The logged trips therefore come from the database.
		trips = dao.getMyTrips(2);
		dao.close();
		
		for(Trip tp : trips){
			Logger.d("TRIP:" + tp);
		}
	}
	
	public void testAddConsume(){
		List<Consume> consumes = new ArrayList<Consume>();
		
		for(int i = 0; i < 10; i++){
			Consume c = new Consume();
			
			c.setBusinessEventCode("business_event_code_" + i);
			// consumeId is the loop index as text ("0" to "9"), and money rises from 15.0 to 24.0.
			c.setConsumeId(i + "");
			c.setCreateTime(new Date().getTime() - i * 10000);
			c.setFundFlow(2);
			c.setMemberId(2);
			c.setMoney(15f + i);
			c.setState(2);
			c.setSubTransCode(2);
			c.setTargetUserId(i + "");
			c.setTargetUserType(2);
			c.setTransCode(2);
			
			consumes.add(c);
		}
		
		ConsumeDao dao = DBFactory.getConsumeDao(getContext());
		dao.saveMyConsumes(consumes);
		consumes.clear();
		// The list is read back for member 2, the member set on every sample, so the log shows
		// stored rows rather than the built objects.
		consumes = dao.getMyConsumes(2);
		dao.close();
		
		for(Consume cm : consumes){
			Logger.d("CONSUME:" + cm);
		}
	}
}
