/*
 * Bridges the app's account, rental, site, payment and trip operations to native request functions
 * and hands JSON replies back to typed callbacks. Each public request method checks its arguments
 * and fills in a missing token from shared preferences. It refuses to start if the same kind of
 * operation is still pending and less than 30 seconds old. Otherwise it stores the callback and a
 * start time under that operation's fixed id, then calls the matching native method on a new
 * thread with that id. responseJson takes a reply for an id, clears the start time, parses the
 * ResultData envelope, calls onSucceed or onFailed and then removes the callback; the two id-keyed
 * maps are the state the request and reply paths share.
 */
package com.torsarel.android.ecar.engine;

import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.engine.callback.AlipayOrderCallback;
import com.torsarel.android.ecar.engine.callback.AppointmentInfoCallback;
import com.torsarel.android.ecar.engine.callback.CarStateInfoCallback;
import com.torsarel.android.ecar.engine.callback.ConsumeListCallBack;
import com.torsarel.android.ecar.engine.callback.LoginCallback;
import com.torsarel.android.ecar.engine.callback.OrderCarCallBack;
import com.torsarel.android.ecar.engine.callback.PayCallback;
import com.torsarel.android.ecar.engine.callback.RegisterInfoCallback;
import com.torsarel.android.ecar.engine.callback.RentInfoCallback;
import com.torsarel.android.ecar.engine.callback.SiteDataDetailCallBack;
import com.torsarel.android.ecar.engine.callback.SiteDataListCallback;
import com.torsarel.android.ecar.engine.callback.StringCallback;
import com.torsarel.android.ecar.engine.callback.TripsCallback;
import com.torsarel.android.ecar.engine.callback.UpdateUserCallback;
import com.torsarel.android.ecar.engine.callback.UserInfoCallBack;
import com.torsarel.android.ecar.engine.vo.ResultData;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reached through getInstance; the private constructor keeps other classes from calling new on it.
 */
public class NativeRequest {
	
	/**
	 * Each constant is the fixed key for one kind of operation: the key in mCallbacks and
	 * mRequestTimes, and also the uuid passed to the native call. Each map holds one entry per
	 * key, so one request of each kind is tracked at a time, while requests of different kinds run
	 * side by side.
	 */
	private static final String ID_LOGIN = "5f84f4ae-5931-42cb-85d9-62bc009b83fb";
	private static final String ID_VERIFY_CODE = "5821ac99-bd99-4262-addf-f4c78f8c0cd6";
	private static final String ID_REGISTER = "b429d086-1f2c-44c5-a63d-3551d6189b7b";
	private static final String ID_LOGOUT = "e0b0a009-9621-457c-bb32-e2e5f6d8e581";
	private static final String ID_CAR_RENT = "f5ef7519-288f-4604-9c8c-747e92413b88";
	private static final String ID_CAR_CANCEL_ORDER = "5c235ec0-f069-4a79-848f-79f264dbff73";
	private static final String ID_CAR_ORDER = "ef45ec82-17ca-4c3d-b1b2-4a3b53c4c4fa";
	private static final String ID_CAR_FIND = "476daf41-be69-4ad4-add1-1d946d1c8120";
	private static final String ID_CAR_LOCK = "8c6c4210-8189-4201-98a6-edbb846d126c";
	private static final String ID_CAR_CURRENT_ORDER = "a2762457-bdc6-49d7-bde0-35438e647a4c";
	private static final String ID_CAR_CURRENT_RENT = "4d18a9c5-4923-4cf0-a418-d169122770b7";
	private static final String ID_TRIP_CURRENT = "5ea7f657-493b-445f-a1df-5ba6fb4ae64b";
	private static final String ID_SITE_NEAR = "83f8333b-9e60-4bd5-ab37-6cc97de08858";
	private static final String ID_SITE_DETAIL = "4f8d41a5-9427-48a3-9491-9793fcaab679";
	private static final String ID_PAY_ALI_BEFORE = "277bd0a3-2715-4db9-9cca-8f6ad4f9a6b2";
	private static final String ID_PAY_WECHAT_BEFORE = "ff94b4f7-7b82-4e3b-bdee-4184ff6ea898";
	private static final String ID_PAY_AFTER = "92febffb-a052-45cc-8ca1-826f56ba903d";
	private static final String ID_TRIPS = "ab8c6aaa-4570-45cb-b630-97f8084abd58";
	private static final String ID_TRIP = "2aad6107-cc76-4451-8ac9-62331bcf283b";
	private static final String ID_WITHDRAW = "b2c887d8-b7f5-46a8-8522-b68c904d916c";
	private static final String ID_IDENTIFICATION = "86bfa77c-6b18-4109-bc92-d4073a89437b";
	private static final String ID_UPDATE = "2525976a-1ca9-45fd-8571-95be83bf03fc";
	private static final String ID_USER = "3668497f-3d14-44d1-a00f-b579bee93773";
	private static final String ID_CONSUME = "ccf67027-94db-4914-ae7f-47a59cd062a6";
	
	
	/**
	 * Age in milliseconds after which a pending request of the same kind stops blocking a new one;
	 * 30 * 1000 is 30 seconds.
	 */
	private static final int MAX_REQUEST_MILLIS = 30 * 1000;

	/**
	 * Guards init and clearUp so that nativeInit runs once per init/clearUp cycle.
	 */
	private boolean isInit = false;
	
	/**
	 * Start time, in System.currentTimeMillis, of each pending operation id. It is written when a
	 * request launches and removed in responseJson, even when no callback is still registered.
	 */
	private Map<String, Long> mRequestTimes = new ConcurrentHashMap<String, Long>();

	private NativeRequest(){
	}

	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully
	 * constructed object.
	 */
	public static volatile NativeRequest instance = null;
	
	/**
	 * The unlocked null test skips the lock once the instance exists. The second test inside the
	 * lock stops two threads that both saw null from each creating an instance.
	 */
	public static NativeRequest getInstance(){
		if (instance == null){
			synchronized (NativeRequest.class){
				if (instance == null){
					instance = new NativeRequest();
				}
			}
		}
		return instance;
	}
	
	/**
	 * True once at least MAX_REQUEST_MILLIS have passed since millis. Example: a request started
	 * at 1,000 ms is over time at 31,000 ms (30,000 elapsed) but not at 30,999 ms (29,999
	 * elapsed). A start time in the future gives a negative difference and so false.
	 */
	private boolean isOverTime(long millis){
		long req_millis = System.currentTimeMillis();
		long dis_millis = req_millis - millis;
		if (dis_millis >= MAX_REQUEST_MILLIS){
			return true;
		}
		return false;
	}

	/**
	 * Callback for each pending operation id, shared by the request methods and responseJson
	 * across threads. ConcurrentHashMap rejects null values, so a request method that reaches its
	 * put with a null callback throws NullPointerException.
	 */
	public Map<String, ApiCallback> mCallbacks = new ConcurrentHashMap<String, ApiCallback>();
	
	/**
	 * Drops every registered callback; a reply that arrives afterwards finds no entry in
	 * responseJson and is discarded. Start times are left in place, but the pending check also
	 * needs a callback, so a new request of any kind can start at once.
	 */
	public void clearListener(){
		mCallbacks.clear();
	}
	
	/**
	 * Same effect as clearing all callbacks, limited to one id: its late reply is dropped and a
	 * new request of that kind can start.
	 */
	public void clearListener(String uuid){
		if(mCallbacks.containsKey(uuid)){
			mCallbacks.remove(uuid);
		}
	}
	
	/**
	 * Delivers the reply text for uuid to the callback registered under it, synchronously on the
	 * calling thread. A successful envelope calls onSucceed; a failed one calls onFailed with the
	 * server's code; a null envelope or a JSONException reports code -99999.
	 */
	public void responseJson(final String uuid, final String data) {
		// Blocks the calling thread for 1000 ms before anything else, even when no callback is
		// waiting for uuid.
		SystemClock.sleep(1000);
		// Cleared before the callback lookup, so the pending check in the request methods no
		// longer treats this id as running. This happens even when the callback was already
		// cleared.
		if(mRequestTimes.containsKey(uuid)){
			mRequestTimes.remove(uuid);
		}
		
		
		// A reply for an id with no callback, for example after clearListener, is dropped here
		// without being parsed.
		if (mCallbacks.containsKey(uuid)) {
			ApiCallback callback = mCallbacks.get(uuid);
			Logger.d("uuid:"+uuid+",response data:"+data);
			try {
				// The whole reply is parsed as the ResultData envelope; getData returns the
				// payload as a string, which the callback's own transform turns into its model
				// type.
				ResultData value = JSON.parseObject(data, ResultData.class);
				if(value == null){
					// An empty or null data string parses to no envelope at all.
					callback.onFailed(-99999, "返回数据为空");
				}else if(value.getSuccess()){
					String d = value.getData();
					// An empty payload skips transform, so the callback receives null as its model
					// together with the server message.
					if(StringUtils.isNullOrEmpty(d) && callback != null){
						callback.onSucceed(null,value.getMessage());
					}else if(callback != null){
						// A JSONException thrown inside transform is caught below like a parse
						// failure. Any other exception leaves this method, though the finally
						// block still removes the callback.
						Object model = callback.transform(d);
						callback.onSucceed(model,value.getMessage());
					}
				}else{
					// A failure with an empty message gets a fixed fallback text, so onFailed on
					// this branch receives a non-empty message; the server's code is passed in
					// both cases.
					if(StringUtils.isNullOrEmpty(value.getMessage()) && callback != null ){
						callback.onFailed(value.getCode(), "请求失败");
					}else if(callback != null){
						callback.onFailed(value.getCode(), value.getMessage());
					}
				}
			} catch (JSONException e) {
				Logger.d("网络数据转换为JSON错误");
				// Parse errors share code -99999 with the null-envelope case and use the exception
				// message as the text.
				callback.onFailed(-99999, e.getMessage());
			} finally{
				// Removing the callback in finally, together with the earlier removal of the start
				// time, frees this id for the next request on every path through the try.
				mCallbacks.remove(uuid);
			}
		}
	}
	
	/**
	 * Phone number and verify code must both be non-empty, or the callback fails at once with code
	 * -1 and nothing is registered.
	 */
	public void login(final String phoneNumber, final String verifyCode, 
			LoginCallback callback){
		if(StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(verifyCode)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		// Pending check, repeated in each request method: a new request of the same kind is
		// refused with code -1 only while a callback is registered and its start time is under 30
		// seconds old. Example: a login started at 10,000 ms blocks another login at 25,000 ms but
		// not at 40,000 ms; at that point the newer callback replaces the older one in the map.
		if(mCallbacks.containsKey(ID_LOGIN) && mRequestTimes.get(ID_LOGIN) != null &&  !isOverTime(mRequestTimes.get(ID_LOGIN))){
			callback.onFailed(-1, "登录中，请稍后");
		}else{
			// Both entries are written before the thread starts, so any reply produced by the
			// native call finds them in place. If a replaced earlier request's reply arrives after
			// this, responseJson gives it to this newer callback and removes it.
			mCallbacks.put(ID_LOGIN, callback);
			mRequestTimes.put(ID_LOGIN, System.currentTimeMillis());
			// A fresh thread per request keeps the caller from waiting on the native call. The
			// callback is invoked later, from whichever thread calls responseJson.
			new Thread(){
				@Override
				public void run() {
					requestLogin(ID_LOGIN, phoneNumber, verifyCode);
				}
			}.start();
		}
	}
	
	
	/**
	 * Logout needs only a non-empty member id and sends no token.
	 */
	public void logout(final String memberId, StringCallback callback){
		if(StringUtils.isNullOrEmpty(memberId)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_LOGOUT) && mRequestTimes.get(ID_LOGOUT) != null &&  !isOverTime(mRequestTimes.get(ID_LOGOUT))){
			callback.onFailed(-1, "退出中，请稍后");
		}else{
			mCallbacks.put(ID_LOGOUT, callback);
			mRequestTimes.put(ID_LOGOUT, System.currentTimeMillis());
			new Thread(){
				@Override
				public void run() {
					requestLogout(ID_LOGOUT, memberId);
				}
			}.start();
		}
	}
	
	/**
	 * Same flow as login under its own id, so a registration is not blocked by a pending login.
	 */
	public void register(final String phoneNumber, final String verifyCode, RegisterInfoCallback callback){
		if(StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(verifyCode)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		if(mCallbacks.containsKey(ID_REGISTER) && mRequestTimes.get(ID_REGISTER) != null &&  !isOverTime(mRequestTimes.get(ID_REGISTER))){
			callback.onFailed(-1, "注册中，请稍后");
		}else{
			mCallbacks.put(ID_REGISTER, callback);
			mRequestTimes.put(ID_REGISTER, System.currentTimeMillis());
			new Thread(){
				@Override
				public void run() {
					requestRegister(ID_REGISTER, phoneNumber, verifyCode);
				}
			}.start();
		}
	}

	
	

	/**
	 * type is only checked for emptiness and is passed to the native call unchanged.
	 */
	public void getVerifyCode(final String phoneNumber, final String type,  StringCallback callback){
		if(StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(type)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_VERIFY_CODE) && mRequestTimes.get(ID_VERIFY_CODE) != null && !isOverTime(mRequestTimes.get(ID_VERIFY_CODE))){
			callback.onFailed(-1, "获取验证码中，请稍后");
		}else{
			mCallbacks.put(ID_VERIFY_CODE, callback);
			mRequestTimes.put(ID_VERIFY_CODE, System.currentTimeMillis());
			new Thread(){
				@Override
				public void run() {
					requestVerifyCode(ID_VERIFY_CODE, phoneNumber, type);
				}
			}.start();
		}
	}
	
	/**
	 * The user is checked for null before any token lookup. A token taken from preferences is also
	 * written back into the user through setToken.
	 */
	public void updateUser(User user, UpdateUserCallback callback){
		if(user == null){
			Logger.d("用户为空");
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		String token = user.getToken();
		if(StringUtils.isNullOrEmpty(token)){
			// Token fallback used by most methods: an empty token is replaced by the stored
			// "token" preference. Only when that preference is absent (null) does the call fail
			// with ERROR_CODE_TOKEN_NOT_EXISTS and send the token_invalidate broadcast, returning
			// before anything is registered.
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
				user.setToken(token);
			}
		}
		
		// id and sex become text through string concatenation, and each nullable text field is
		// replaced by "", so none of the user fields handed to requestUpdate is null.
		final String id = user.getId()+"";
		String n = user.getNickname();
		if(n == null) n = "";
		final String nickname = n;
		String hi = user.getHeadImg();
		if(hi == null) hi = "";
		final String headImg = hi;
		final String sex = user.getUserSex()+"";
		String rn = user.getRealName();
		if (rn == null) rn = "";
		final String realName = rn;
		String ci = user.getCardNo();
		if(ci == null) ci = "";
		final String cardId = ci;
		String img = user.getCardImg();
		if (img == null) img = "";
		final String cardImg = img;
		String p = user.getContactPhone();
		if(p == null) p = "";
		final String phone = p;
		// The fields are read before this check, so a refused update still copies them but sends
		// nothing.
		if(mCallbacks.containsKey(ID_UPDATE) && mRequestTimes.get(ID_UPDATE) != null && !isOverTime(mRequestTimes.get(ID_UPDATE))){
			callback.onFailed(-1, "更新用户信息中，请稍后");
		}else{
			mCallbacks.put(ID_UPDATE, callback);
			mRequestTimes.put(ID_UPDATE, System.currentTimeMillis());
			final String t = token;
			new Thread(){
				@Override
				public void run() {
					// This method, requestUser, getConsumeList and requestIdentification pass the
					// token as "token:" followed by the value. The rental, trip and payment calls
					// pass the bare token.
					requestUpdate(ID_UPDATE, id, nickname, headImg, sex, realName, cardId, cardImg, phone, "token:"+t);
				}
			}.start();
		}
	}
	
	/**
	 * The token is resolved before the argument check, so a missing stored token is reported as
	 * ERROR_CODE_TOKEN_NOT_EXISTS even when userId is also empty.
	 */
	public void requestUser(String userId, String token, UserInfoCallBack callback){

		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		
		if(StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(token)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_USER) && mRequestTimes.get(ID_USER) != null && !isOverTime(mRequestTimes.get(ID_USER))){
			callback.onFailed(-1, "获取用户信息中，请稍后");
		}else{
			mCallbacks.put(ID_USER, callback);
			mRequestTimes.put(ID_USER, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					// Resolves to the three-argument native requestUser, which differs from this
					// public method by its parameter list.
					requestUser(ID_USER, userId, "token:"+tk);
				}
			}.start();
		}
	}
	
	
	/**
	 * page is checked only for emptiness here and is not tested for being numeric, unlike in
	 * getTrips.
	 */
	public void getConsumeList(final String userId, final String page, String token, ConsumeListCallBack callBack){
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callBack.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(page) || StringUtils.isNullOrEmpty(token)){
			callBack.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_CONSUME) && mRequestTimes.get(ID_CONSUME) != null && !isOverTime(mRequestTimes.get(ID_CONSUME))){
			callBack.onFailed(-1, "获取消费记录中，请稍后");
		}else{
			mCallbacks.put(ID_CONSUME, callBack);
			mRequestTimes.put(ID_CONSUME, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestConsume(ID_CONSUME, userId, page, "token:"+tk);
				}
			}.start();
		}
	}
	
	/**
	 * This public method and the native one share a name and five parameters. They differ only in
	 * the last parameter type, StringCallback versus String, and that type selects the native
	 * overload in the thread below.
	 */
	public void requestIdentification(final String id, final String realName, final String cardNo, String token, StringCallback callback){
		
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		
		if(StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(realName) || StringUtils.isNullOrEmpty(cardNo) || StringUtils.isNullOrEmpty(token)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_IDENTIFICATION) && mRequestTimes.get(ID_IDENTIFICATION) != null && !isOverTime(mRequestTimes.get(ID_IDENTIFICATION))){
			callback.onFailed(-1, "身份验证中，请稍后");
		}else{
			mCallbacks.put(ID_IDENTIFICATION, callback);
			mRequestTimes.put(ID_IDENTIFICATION, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestIdentification(ID_IDENTIFICATION, id, realName, cardNo, "token:"+tk);
				}
			}.start();
		}
	}
	
	/**
	 * nativeInit runs on the first call and on the first call after clearUp; repeated calls in
	 * between do nothing.
	 */
	public void init() {
		if (!isInit) {
			isInit = true;
			nativeInit();
		}
	}
	

	/**
	 * nativeCleanUp runs only if init ran; the flag is reset either way, so the next init calls
	 * nativeInit again.
	 */
	public void clearUp() {
		if (isInit) {
			nativeCleanUp();
		}
		isInit = false;
	}
	

	
	
	/**
	 * 扫码租车
	 */
	public void sweepRentCar(final String userId,final String qrCodeInfo,String token, StringCallback callback){

		// The token is resolved first. Then userId and the scanned QR text must be non-empty, and
		// the bare token goes to requestRent.
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		
		if(StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(qrCodeInfo)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		if(mCallbacks.containsKey(ID_CAR_RENT) && mRequestTimes.get(ID_CAR_RENT) != null && !isOverTime(mRequestTimes.get(ID_CAR_RENT))){
			callback.onFailed(-1, "租车中，请稍后");
		}else{
			mCallbacks.put(ID_CAR_RENT, callback);
			mRequestTimes.put(ID_CAR_RENT, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestRent(ID_CAR_RENT, userId, qrCodeInfo, tk);
				}
			}.start();
		}
		
	}
	/**
	 * 在网点预约车辆
	 */
	public void orderCar(final String userId, final String siteId, String token, final OrderCarCallBack callback){
		// Several car methods show the same busy text, but each has its own id, so a pending
		// reservation does not block a rent, unlock or find.
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		
		if(StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(siteId)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		if(mCallbacks.containsKey(ID_CAR_ORDER) && mRequestTimes.get(ID_CAR_ORDER) != null && !isOverTime(mRequestTimes.get(ID_CAR_ORDER))){
			callback.onFailed(-1, "租车中，请稍后");
		}else{
			mCallbacks.put(ID_CAR_ORDER, callback);
			mRequestTimes.put(ID_CAR_ORDER, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
				 	requestOrder(ID_CAR_ORDER, userId, siteId, tk);
				}
			}.start();
		}
	}
	
	/**
	 * Queries the current rental with only a member id and no token, unlike
	 * requestAppointmentInfo.
	 */
	public void requestRentInfo(final String memberId, RentInfoCallback callback){
		if(StringUtils.isNullOrEmpty(memberId)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_CAR_CURRENT_RENT) && mRequestTimes.get(ID_CAR_CURRENT_RENT) != null && !isOverTime(mRequestTimes.get(ID_CAR_CURRENT_RENT))){
			callback.onFailed(-1, "租车中，请稍后");
		}else{
			mCallbacks.put(ID_CAR_CURRENT_RENT, callback);
			mRequestTimes.put(ID_CAR_CURRENT_RENT, System.currentTimeMillis());
			new Thread(){
				@Override
				public void run() {
					requestCurrentRent(ID_CAR_CURRENT_RENT, memberId);
				}
			}.start();
		}
	}
	
	/**
	 * Current reservation query, tracked under the current-order id with the bare token.
	 */
	public void requestAppointmentInfo(final String memberId, String token, AppointmentInfoCallback callback){
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(memberId)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_CAR_CURRENT_ORDER) && mRequestTimes.get(ID_CAR_CURRENT_ORDER) != null && !isOverTime(mRequestTimes.get(ID_CAR_CURRENT_ORDER))){
			callback.onFailed(-1, "租车中，请稍后");
		}else{
			mCallbacks.put(ID_CAR_CURRENT_ORDER, callback);
			mRequestTimes.put(ID_CAR_CURRENT_ORDER, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestCurrentOrder(ID_CAR_CURRENT_ORDER, memberId, tk);
				}
			}.start();
		}
	}
	
	/**
	 * Uses ID_CAR_LOCK as its key. Unlock and findCar share CarStateInfoCallback but have separate
	 * ids, so both can be pending at once.
	 */
	public void unlockCar(final String carNumber, String token, CarStateInfoCallback callback){
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(carNumber)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_CAR_LOCK) && mRequestTimes.get(ID_CAR_LOCK)!= null && !isOverTime(mRequestTimes.get(ID_CAR_LOCK))){
			callback.onFailed(-1, "租车中，请稍后");
		}else{
			mCallbacks.put(ID_CAR_LOCK, callback);
			mRequestTimes.put(ID_CAR_LOCK, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestUnlock(ID_CAR_LOCK, carNumber, tk);
				}
			}.start();
		}
	}
	
	/**
	 * Only the car number is validated; it goes with the bare token to requestFind.
	 */
	public void findCar(final String carNumber, String token, CarStateInfoCallback callback){
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(carNumber)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_CAR_FIND) && mRequestTimes.get(ID_CAR_FIND) != null && !isOverTime(mRequestTimes.get(ID_CAR_FIND))){
			callback.onFailed(-1, "租车中，请稍后");
		}else{
			mCallbacks.put(ID_CAR_FIND, callback);
			mRequestTimes.put(ID_CAR_FIND, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestFind(ID_CAR_FIND, carNumber, tk);
				}
			}.start();
		}
	}
	
	/**
	 * Sends only the member id and token to requestCancelOrder, with no reservation id.
	 */
	public void cancleOrder(final String memberId, String token, StringCallback callback){
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(memberId)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_CAR_CANCEL_ORDER) && mRequestTimes.get(ID_CAR_CANCEL_ORDER) != null && !isOverTime(mRequestTimes.get(ID_CAR_CANCEL_ORDER))){
			callback.onFailed(-1, "租车中，请稍后");
		}else{
			mCallbacks.put(ID_CAR_CANCEL_ORDER, callback);
			mRequestTimes.put(ID_CAR_CANCEL_ORDER, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestCancelOrder(ID_CAR_CANCEL_ORDER, memberId, tk);
				}
			}.start();
		}
	}
	
	/**
	 * Coordinates at or below 0.1 are refused, so only latitude and longitude above 0.1 pass: 39.9
	 * and 116.4 go through, while 0.0 or -33.9 fail. The values reach native code as
	 * Double.toString text, for example "39.9".
	 */
	public void getNearSite(final double lat, final double lng, SiteDataListCallback callback){
		
		if(lat <= 0.1 || lng <= 0.1){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_SITE_NEAR) && mRequestTimes.get(ID_SITE_NEAR) != null && !isOverTime(mRequestTimes.get(ID_SITE_NEAR))){
			callback.onFailed(-1, "获取附近网点中，请稍后");
		}else{
			mCallbacks.put(ID_SITE_NEAR, callback);
			mRequestTimes.put(ID_SITE_NEAR, System.currentTimeMillis());
			new Thread(){
				@Override
				public void run() {
					requestNearSites(ID_SITE_NEAR, lat+"", lng+"");
				}
			}.start();
		}
	}
	
	/**
	 * Site detail is tracked under its own id, so it can be pending together with a nearby-site
	 * query even though the busy text is the same.
	 */
	public void getSiteInfo(final String siteId, final SiteDataDetailCallBack callback){
		
		if(StringUtils.isNullOrEmpty(siteId)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
	
		if(mCallbacks.containsKey(ID_SITE_DETAIL) && mRequestTimes.get(ID_SITE_DETAIL) != null && !isOverTime(mRequestTimes.get(ID_SITE_DETAIL))){
			callback.onFailed(-1, "获取附近网点中，请稍后");
		}else{
			mCallbacks.put(ID_SITE_DETAIL, callback);
			mRequestTimes.put(ID_SITE_DETAIL, System.currentTimeMillis());
			new Thread(){
				@Override
				public void run() {
					requestSiteDetail(ID_SITE_DETAIL, siteId);
				}
			}.start();
		}
	}
	
	/**
	 * memberId and payMethod must be non-empty, while payAccount and payMoney go to
	 * requestPayOrder without checks.
	 */
	public void getAlipayOrder(final String memberId, final String payMethod, final String payAccount, final String payMoney, String token, AlipayOrderCallback callback){

		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(payMethod) || StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(token)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
	
		if(mCallbacks.containsKey(ID_PAY_ALI_BEFORE) && mRequestTimes.get(ID_PAY_ALI_BEFORE) != null && !isOverTime(mRequestTimes.get(ID_PAY_ALI_BEFORE))){
			callback.onFailed(-1, "获取支付订单中，请稍后");
		}else{
			mCallbacks.put(ID_PAY_ALI_BEFORE, callback);
			mRequestTimes.put(ID_PAY_ALI_BEFORE, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestPayOrder(ID_PAY_ALI_BEFORE, memberId, payMethod, payAccount, payMoney, tk);
				}
			}.start();
		}
	}
	/**
	 * Calls the same native requestPayOrder as getAlipayOrder, but under its own id and with a
	 * PayCallback. Each payment flow therefore gets its own pending slot and callback type.
	 */
	public void getWechatOrder(final String memberId, final String payMethod, final String payAccount, final String payMoney, String token, PayCallback callback){
		
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(payMethod) || StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(token)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		if(mCallbacks.containsKey(ID_PAY_WECHAT_BEFORE) && mRequestTimes.get(ID_PAY_WECHAT_BEFORE) != null && !isOverTime(mRequestTimes.get(ID_PAY_WECHAT_BEFORE))){
			callback.onFailed(-1, "获取支付订单中，请稍后");
		}else{
			mCallbacks.put(ID_PAY_WECHAT_BEFORE, callback);
			mRequestTimes.put(ID_PAY_WECHAT_BEFORE, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestPayOrder(ID_PAY_WECHAT_BEFORE, memberId, payMethod, payAccount, payMoney, tk);
				}
			}.start();
		}
	}
	
	/**
	 * Reports a payment result for an order id with no token; success is sent as text and checked
	 * only for emptiness.
	 */
	public void requestPayCallback(final String id, final String success, StringCallback callback){
		if(StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(success)){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_PAY_AFTER) && mRequestTimes.get(ID_PAY_AFTER) != null && !isOverTime(mRequestTimes.get(ID_PAY_AFTER))){
			callback.onFailed(-1, "获取支付订单中，请稍后");
		}else{
			mCallbacks.put(ID_PAY_AFTER, callback);
			mRequestTimes.put(ID_PAY_AFTER, System.currentTimeMillis());
			new Thread(){
				@Override
				public void run() {
					requestUpdateOrder(ID_PAY_AFTER, id, success);
				}
			}.start();
		}
	}
	
	public void getTrips(final String memberId, final String page, String token, TripsCallback callback){
		
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(page) || StringUtils.isNullOrEmpty(token) ){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		// page must be all digits: "3" passes, while "-1" and "2a" fail here, and "0" fails the
		// next test. A digit string beyond int range, such as "3000000000", makes parseInt throw
		// NumberFormatException, which this method does not catch.
		if(!page.matches("^\\d+$")){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		int p = Integer.parseInt(page);
		if(p <= 0){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		if(mCallbacks.containsKey(ID_TRIPS) && mRequestTimes.get(ID_TRIPS) != null && !isOverTime(mRequestTimes.get(ID_TRIPS))){
			callback.onFailed(-1, "获取支付订单中，请稍后");
		}else{
			mCallbacks.put(ID_TRIPS, callback);
			mRequestTimes.put(ID_TRIPS, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					// The original page text is sent, not the parsed number p.
					requestTrips(ID_TRIPS, memberId, page, tk);
				}
			}.start();
		}
	}
	
	/**
	 * Fetches one trip by id and reuses RentInfoCallback for the reply.
	 */
	public void getTripInfo(final String id, String token, RentInfoCallback callback){
		
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		if(StringUtils.isNullOrEmpty(id) ||  StringUtils.isNullOrEmpty(token) ){
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		if(mCallbacks.containsKey(ID_TRIP) && mRequestTimes.get(ID_TRIP) != null && !isOverTime(mRequestTimes.get(ID_TRIP))){
			callback.onFailed(-1, "获取支付订单中，请稍后");
		}else{
			mCallbacks.put(ID_TRIP, callback);
			mRequestTimes.put(ID_TRIP, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestTrip(ID_TRIP, id, tk);
				}
			}.start();
		}
	}
	
	/**
	 * All four withdrawal fields must be non-empty. money is passed as text with no numeric check.
	 */
	public void withdraw(final String memberId, final String money, final String targetAccountType, final String targetAccountNumber, String token, StringCallback callback){
		if(StringUtils.isNullOrEmpty(token)){
			String t = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if(t == null){
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			}else{
				token = t;
			}
		}
		
		if(StringUtils.isNullOrEmpty(memberId) || StringUtils.isNullOrEmpty(money) || StringUtils.isNullOrEmpty(targetAccountType) || StringUtils.isNullOrEmpty(targetAccountNumber) || StringUtils.isNullOrEmpty(token)){
			// On a failed check the submitted values are logged before the -1 callback.
			Logger.d("memberId:"+memberId+",money:"+money+",accountType:"+targetAccountType+",account:"+targetAccountNumber);
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		if(mCallbacks.containsKey(ID_WITHDRAW) && mRequestTimes.get(ID_WITHDRAW) != null && !isOverTime(mRequestTimes.get(ID_WITHDRAW))){
			callback.onFailed(-1, "获取支付订单中，请稍后");
		}else{
			mCallbacks.put(ID_WITHDRAW, callback);
			mRequestTimes.put(ID_WITHDRAW, System.currentTimeMillis());
			final String tk = token;
			new Thread(){
				@Override
				public void run() {
					requestWidthdraw(ID_WITHDRAW, memberId, money, targetAccountType, targetAccountNumber, tk);
				}
			}.start();
		}
	}
	
	/**
	 * JNI entry points. Except for nativeInit and nativeCleanUp, each takes the operation id
	 * first, and within this class the request methods are called only on the threads started
	 * above.
	 */
	public native void nativeInit();
	public native void nativeCleanUp();
	public native void requestLogin(String uuid, String phoneNumber, String verifyCode);
	public native void requestLogout(String uuid, String memberId);
	public native void requestVerifyCode(String uuid, String phoneNumber, String type);
	public native void requestRegister(String uuid, String phoneNumber, String verifyCode);
	public native void requestRent(String uuid, String memberId, String qrCodeInfo, String token);
	public native void requestOrder(String uuid, String memberId, String siteId, String token);
	public native void requestCurrentRent(String uuid, String memberId);
	public native void requestCurrentOrder(String uuid, String memberId, String token);
	public native void requestUnlock(String uuid, String carNumber, String token);
	public native void requestFind(String uuid, String carNumber, String token);
	public native void requestCancelOrder(String uuid, String memberId, String token);
	public native void requestNearSites(String uuid, String lat, String lng);
	public native void requestSiteDetail(String uuid, String siteId);
	public native void requestPayOrder(String uuid, String memberId, String payMethod, String payAccount, String payMoney, String token);
	public native void requestUpdateOrder(String uuid, String id, String success);
	public native void requestTrips(String uuid, String memberId, String page, String token);
	public native void requestTrip(String uuid, String id, String token);
	public native void requestWidthdraw(String uuid, String memberId, String money, String targetAccountType, String targetAccountNumber, String token);
	public native void requestIdentification(String uuid, String id, String realName, String cardNo, String token);
	public native void requestUpdate(String uuid, String id, String nickname, String headImg, String sex, String realName, String cardId, String cardImg, String phone, String token);
	public native void requestUser(String uuid, String memberId, String token);
	public native void requestConsume(String uuid, String memberId, String page, String token);




}
