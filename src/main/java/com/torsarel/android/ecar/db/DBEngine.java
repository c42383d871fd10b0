/*
 * Serves as the single app-wide entry point to the local database. Each public method asks
 * DBFactory for a new DAO built on the context captured at construction, makes one call on it,
 * closes it and returns the result. No DAO is kept between calls, so the methods can be called in
 * any order.
 */
package com.torsarel.android.ecar.db;

import android.content.Context;

import com.torsarel.android.ecar.db.abst.ConsumeDao;
import com.torsarel.android.ecar.db.abst.OrderStateDao;
import com.torsarel.android.ecar.db.abst.TripDao;
import com.torsarel.android.ecar.db.po.Consume;
import com.torsarel.android.ecar.db.po.OrderState;
import com.torsarel.android.ecar.db.po.Trip;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.util.ContextHelper;

import java.util.List;

public class DBEngine {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile DBEngine engine;
	
	private Context context;
	
	private DBEngine(){
		// The context is captured once, when getInstance first runs, and is reused by every later
		// DAO.
		this.context = ContextHelper.getContext();
	}
	
	public static DBEngine getInstance(){

		// The unsynchronized check skips the lock once the instance exists. The second check
		// inside the lock stops two racing threads from each creating an instance.
		if(engine == null){
			synchronized (DBEngine.class) {
				if(engine == null){
					engine = new DBEngine();
				}
			}
		}
		return engine;
	}
	
	/**
	 * 获取充电记录
	 * @return
	 */
	public List<OrderState> getAllOrders(){
		OrderStateDao dao = DBFactory.getOrderDao(context);
		List<OrderState> orders = dao.findAll();
		dao.close();
		return orders;
	}
	
	/**
	 * 查询所有失败的订单
	 * @return
	 */
	public List<OrderState> getFailedOrders(){
		OrderStateDao dao = DBFactory.getOrderDao(context);
		List<OrderState> orders = dao.getFailedOrders();
		dao.close();
		return orders;
	}
	
	/**
	 * 根据用户id获取用户失败的订单
	 * @param memeberId
	 * @return
	 */
	public List<OrderState> getFailedOrders(int memeberId){
		OrderStateDao dao = DBFactory.getOrderDao(context);
		List<OrderState> orders = dao.getFailedOrders(memeberId);
		dao.close();
		return orders;
	}
	
	/**
	 * 根据id修改订单
	 * @param id
	 * @return
	 */
	public boolean updateOrder(int id){
		OrderStateDao dao = DBFactory.getOrderDao(context);
		// Returns whatever the DAO reports for the update of this id.
		boolean isSuccess = dao.updateOrder(id);
		dao.close();
		return isSuccess;
	}
	/**
	 * 添加一条订单
	 * @param id
	 */
	public void addOrder(int id, int state){
		// Every new order starts with is_update false and is tied to the current login user, or to
		// -1 when nobody is logged in.
		OrderStateDao dao = DBFactory.getOrderDao(context);
		OrderState order = new OrderState();
		//绑定用户id
		if(null == UserManager.getInstance().getLoginUser()){
			order.setMemberId(-1);
		}else{
			order.setMemberId(UserManager.getInstance().getLoginUser().getId());
		}
		order.setState(state);
		order.setRecordId(id);
		order.setUpdate(false);
		dao.add(order);
		dao.close();
	}
	
	/**
	 * 保存消费消息到本地DB
	 * @param list
	 * @return
	 */
	public boolean addConsumes(List<Consume> list){
		// The list is passed through unchanged. DBUtils.convertConsumeRecords builds such lists
		// from network records.
		ConsumeDao dao =DBFactory.getConsumeDao(context);
		boolean result = dao.saveMyConsumes(list);
		dao.close();
		return result;
	}
	
	/**
	 * 获取本地消费消息
	 * @param memberId
	 * @return
	 */
	public List<Consume> getConsumes(int memberId){
		ConsumeDao dao =DBFactory.getConsumeDao(context);
		List<Consume> result = dao.getMyConsumes(memberId);
		dao.close();
		return result;
	}
	
	/**
	 * 读取本地行程
	 * @param memberId
	 * @return
	 */
	public List<Trip> getTrips(int memberId){
		TripDao dao =DBFactory.getTripDao(context);
		List<Trip> result = dao.getMyTrips(memberId);
		dao.close();
		return result;
	}
	
	/**
	 * 缓存行程到本地
	 * @param trips
	 * @return
	 */
	public boolean saveTrips(List<Trip> trips){
		TripDao dao =DBFactory.getTripDao(context);
		boolean result = dao.saveMyTrips(trips);
		dao.close();
		return result;
	}
}
