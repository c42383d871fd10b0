/*
 * Wraps the account calls of the user and my endpoint groups: login, registration, SMS codes,
 * logout, profile reads and updates, bills and identity checks. Each method validates its
 * arguments, fills a parameter map with ServerType keys and hands it, with the caller's callback,
 * to RequestEngine.requestByPost. A failure found locally calls onFailed and sends nothing. Calls
 * to the my group also need a token. An empty one is replaced by the value saved under "token" in
 * shared preferences. When none is saved, the callback gets ERROR_CODE_TOKEN_NOT_EXISTS and a
 * token_invalidate broadcast goes out.
 */
package com.torsarel.android.ecar.engine;

import android.content.Intent;

import com.torsarel.android.ecar.bean.AbroadIdengtification;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.base.ApiCallback;
import com.torsarel.android.ecar.util.ConstData;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.Logger;
import com.torsarel.android.ecar.util.SPUtils;
import com.torsarel.android.ecar.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UserEngine {

	/**
	 * Posts a phone-number login. type, codeType and deviceType are fixed to "2", "0" and "1", so
	 * the caller supplies the phone number, the verify code and the isNew flag.
	 */
	public static void login(String phoneNumber, String verifyCode, boolean isNew, ApiCallback callback) {
		if (StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(verifyCode)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.PHONE_NUMBER, phoneNumber);
		params.put(ServerType.VERIFY_CODE, verifyCode);
		params.put(ServerType.TYPE, ServerType.TYPE_LOGIN_PHONE);
		params.put(ServerType.CODE_TYPE, ServerType.CODE_TYPE_PHONE + "");
		params.put(ServerType.DEVICE_TYPE, ServerType.TYPE_DEVICE_ANDROID);
		params.put(ServerType.NEW_USER, isNew ? "false" : "true");
		RequestEngine.requestByPost(params, "user", "login.json", callback);
	}
	
	/**
	 * Takes the same parameters as login except newUser, and posts them to testLogin.json instead.
	 */
	public static void testLogin(String phoneNumber, String verifyCode, ApiCallback callback) {
		if (StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(verifyCode)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.PHONE_NUMBER, phoneNumber);
		params.put(ServerType.VERIFY_CODE, verifyCode);
		params.put(ServerType.TYPE, ServerType.TYPE_LOGIN_PHONE);
		params.put(ServerType.CODE_TYPE, ServerType.CODE_TYPE_PHONE + "");
		params.put(ServerType.DEVICE_TYPE, ServerType.TYPE_DEVICE_ANDROID);
		RequestEngine.requestByPost(params, "user", "testLogin.json", callback);
	}
	
	/**
	 * Logout sends only memberId; unlike the my-group calls, it carries no token.
	 */
	public static void logout(String memberId, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(memberId)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.MEMBER_ID, memberId);
		RequestEngine.requestByPost(params, "user", "logout.json", callback);
	}
	
	/**
	 * Registration leaves out the type key that login sends. It posts the phone number, the verify
	 * code, codeType "0" and deviceType "1".
	 */
	public static void register(String phoneNumber, String verifyCode, ApiCallback callback) {
		if (StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(verifyCode)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.PHONE_NUMBER, phoneNumber);
		params.put(ServerType.VERIFY_CODE, verifyCode);
		params.put(ServerType.CODE_TYPE, ServerType.CODE_TYPE_PHONE + "");
		params.put(ServerType.DEVICE_TYPE, ServerType.TYPE_DEVICE_ANDROID);
		RequestEngine.requestByPost(params, "user", "reg.json", callback);
	}
	
	/**
	 * On bad input this overload returns silently, and it passes no callback to RequestEngine, so
	 * no result comes back through this method.
	 */
	public static void getVerifyCode(String phoneNumber, String type) {
		if (StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(type)) {
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.PHONE_NUMBER, phoneNumber);
		params.put(ServerType.TYPE, type);
		params.put(ServerType.CODE_TYPE, ServerType.CODE_TYPE_PHONE + "");
		RequestEngine.requestByPost(params, "user", "smsCode.json", null);
	}
	
	/**
	 * type is posted as given and is not checked against the TYPE_VERIFY codes.
	 */
	public static void getVerifyCode(String phoneNumber, String type, ApiCallback callback) {
		if (StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(type)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.PHONE_NUMBER, phoneNumber);
		params.put(ServerType.TYPE, type);
		params.put(ServerType.CODE_TYPE, ServerType.CODE_TYPE_PHONE + "");
		RequestEngine.requestByPost(params, "user", "smsCode.json", callback);
	}
	
	/**
	 * Posts the whole profile from the User object in one call. The fields are read through
	 * getters after the token step, so a token taken from preferences is the one sent.
	 */
	public static void updateUser(User user, ApiCallback callback) {
		
		// A null user is logged and rejected with -1 before any token lookup.
		if (user == null) {
			Logger.d("用户为空");
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		String token = user.getToken();
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				// The saved token is written back into the caller's User, so it stays set on that
				// object after this call returns.
				user.setToken(tk);
			}
		}
		
		// No field other than the token is checked and none is skipped, so every key is put into
		// the map even when its getter returns null.
		Map<String, String> params = new HashMap<String, String>();
		// Id and sex are turned into text by appending an empty string; for example, an id of 42
		// becomes "42".
		params.put(ServerType.ID, user.getId() + "");
		params.put(ServerType.NICKNAME, user.getNickname());
		params.put(ServerType.HEAD_IMG, user.getHeadImg());
		params.put(ServerType.USER_SEX, user.getUserSex() + "");
		params.put(ServerType.REAL_NAME, user.getRealName());
		params.put(ServerType.CARD_NO, user.getCardNo());
		params.put(ServerType.CARD_IMG, user.getCardImg());
		params.put(ServerType.CONTACT_PHONE, user.getContactPhone());
		params.put(ServerType.TOKEN, user.getToken());
		params.put(ServerType.BANK_ACCOUNT_NUMBER, user.getBankAccountNumber());

		
		RequestEngine.requestByPost(params, "my", "updateInfo.json", callback);
	}
	
	/**
	 * Reads one user's profile; id and the resolved token are the only parameters.
	 */
	public static void requestUser(String id, String token, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				token = tk;
			}
		}
		
		if (StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(token)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.ID, id);
		params.put(ServerType.TOKEN, token);
		
		RequestEngine.requestByPost(params, "my", "info.json", callback);
	}
	
	/**
	 * Fetches a page of bills, with id posted as memberId. Unlike TripEngine.getTrips, page is
	 * only checked for being non-empty, so "0" or "abc" reach the server.
	 */
	public static void getConsumeList(String id, String page, String token, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				token = tk;
			}
		}
		
		if (StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(page) || StringUtils.isNullOrEmpty(token)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.MEMBER_ID, id);
		params.put(ServerType.PAGE, page);
		params.put(ServerType.TOKEN, token);
		
		RequestEngine.requestByPost(params, "my", "bills.json", callback);
	}
	
	/**
	 * Submits an identity check. bankCard is optional, while id, realName, cardNo and the resolved
	 * token are required.
	 */
	public static void requestIdentification(String id, String realName, String cardNo, String bankCard, String token, ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(token)) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				token = tk;
			}
		}
		
		if (StringUtils.isNullOrEmpty(id) || StringUtils.isNullOrEmpty(realName) || StringUtils.isNullOrEmpty(cardNo) || StringUtils.isNullOrEmpty(token)) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.ID, id);
		params.put(ServerType.REAL_NAME, realName);
		params.put(ServerType.CARD_NO, cardNo);
		params.put(ServerType.TOKEN, token);
		// Only null leaves the bank number out; an empty string is still posted.
		if (bankCard != null) {
			params.put(ServerType.BANK_ACCOUNT_NUMBER, bankCard);
		}
		
		RequestEngine.requestByPost(params, "my", "identification.json", callback);
	}
	/**
	 * Submits an identity check whose values come from one object, and it also needs cardImg. The
	 * object is dereferenced at once, so it must not be null.
	 */
	public static void abroadIdentification(AbroadIdengtification abroadIdengtification,  ApiCallback callback) {
		
		if (StringUtils.isNullOrEmpty(abroadIdengtification.getToken())) {
			String tk = SPUtils.getString(ContextHelper.getContext(), "token", null);
			if (tk == null) {
				callback.onFailed(ConstData.ERROR_CODE_TOKEN_NOT_EXISTS, "token失效，请重新登录");
				Intent intent = new Intent();
				intent.setAction("com.torsarel.android.ecar.broadcast.token_invalidate");
				ContextHelper.getContext().sendBroadcast(intent);
				return;
			} else {
				// As in updateUser, the saved token is stored back into the passed object.
				abroadIdengtification.setToken(tk);
			}
		}
		
		// Five fields are required here against four in requestIdentification; the extra one is
		// the card image.
		if (StringUtils.isNullOrEmpty(abroadIdengtification.getId()) || StringUtils.isNullOrEmpty(abroadIdengtification.getRealName()) || StringUtils.isNullOrEmpty(abroadIdengtification.getCardNo()) || StringUtils.isNullOrEmpty(abroadIdengtification.getToken()) || StringUtils.isNullOrEmpty(abroadIdengtification.getCardImg())) {
			callback.onFailed(-1, "请求参数不正确");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.ID, abroadIdengtification.getId());
		params.put(ServerType.REAL_NAME, abroadIdengtification.getRealName());
		params.put(ServerType.CARD_NO, abroadIdengtification.getCardNo());
		params.put(ServerType.TOKEN, abroadIdengtification.getToken());
		params.put(ServerType.CARD_IMG, abroadIdengtification.getCardImg());
		RequestEngine.requestByPost(params, "my", "abroadIdentification.json", callback);
	}
}
