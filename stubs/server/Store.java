/*
 * Keeps a car-rental backend's whole state in memory, seeded at construction from the class-path
 * resource /server/seed.json, and answers most calls with a Reply envelope that carries success,
 * code, message, data and paging fields. A client asks for an SMS code, then logs in or registers
 * with it to get a token, and calls that act for a member take the member found by userByToken for
 * that token. A reservation holds a site's first free car for 15 minutes, but only until
 * expireReservations is called; rent then takes the car off its pile, and dock puts it back on a
 * free pile, charges the fare and distance to the member and records the trip and the bill.
 * payOrder writes a pending recharge bill, which payCallback settles once. Users, reservations,
 * rents, bills, reports and image names all draw from one nextId counter.
 */
package server;

// Stands in for the car-rental backend's data and business rules: in-memory users, SMS codes, sites with piles
// and cars, reservations, rents, trips, bills, recharge orders, withdrawals, messages, images and the app version.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * 内存状态与业务规则。Every method is called under the lock of its Store and returns the reply envelope.
 */
class Store {

	static final int PAGE_SIZE = 10;
	static final long SMS_TTL = 5 * 60 * 1000L;
	static final long RESERVE_TTL = 15 * 60 * 1000L;
	/** 计费规则：起步价 1 元，之后每满一分钟 0.2 元 */
	static final double START_FARE = 1.0, MINUTE_FARE = 0.2;

	static final int FAIL = 1, SETTLED = 3, NO_RESERVATION = 4, CODE_INVALID = 7, PHONE_REGISTERED = 70,
			PHONE_UNKNOWN = 72, TOKEN_INVALID = -10000;
	/** 预约状态 */
	static final int RES_ACTIVE = 0, RES_CANCELLED = 1, RES_EXPIRED = 2, RES_USED = 3;
	static final String TEST_PHONE = "10000000000", TEST_PASSWORD = "246810";

	/** 返回给客户端的信封 */
	static class Reply {
		final JSONObject json = new JSONObject(true);

		static Reply ok(Object data, String message) {
			Reply r = new Reply();
			r.json.put("success", true);
			r.json.put("code", 0);
			r.json.put("message", message);
			r.json.put("data", data);
			return r.page(1, 1, 0);
		}

		static Reply fail(int code, String message) {
			Reply r = new Reply();
			r.json.put("success", false);
			r.json.put("code", code);
			r.json.put("message", message);
			r.json.put("data", null);
			return r.page(0, 0, 0);
		}

		Reply page(int pageIndex, int totalPage, int totalRecord) {
			json.put("pageIndex", pageIndex);
			json.put("totalPage", totalPage);
			json.put("totalRecord", totalRecord);
			return this;
		}

		boolean success() {
			return json.getBooleanValue("success");
		}

		String text() {
			return JSON.toJSONString(json, SerializerFeature.WriteMapNullValue);
		}
	}

	static class Site {
		int id, state;
		String siteNumber, siteName, address, contactWay;
		double latitude, longitude;
		final List<Pile> piles = new ArrayList<Pile>();
	}

	static class Pile {
		int id;
		String number;
		Site site;
		Car car;
	}

	static class Car {
		String carNumber, qrCode;
		Pile pile;
	}

	static class Sms {
		final String code;
		final long time;

		Sms(String code, long time) {
			this.code = code;
			this.time = time;
		}
	}

	private final String baseUrl;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Sms> smsCodes = new HashMap<String, Sms>();
	private final List<Site> sites = new ArrayList<Site>();
	private final Map<String, Car> cars = new LinkedHashMap<String, Car>();
	private final List<JSONObject> reservations = new ArrayList<JSONObject>();
	private final List<JSONObject> rents = new ArrayList<JSONObject>();
	private final List<JSONObject> trips = new ArrayList<JSONObject>();
	private final List<JSONObject> bills = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private JSONObject version;
	private int nextId = 1;

	/** Loads the seed from the class path resource /server/seed.json. */
	Store(String baseUrl) {
		this.baseUrl = baseUrl;
		JSONObject seed = JSON.parseObject(new String(read(Store.class.getResourceAsStream("/server/seed.json")),
				StandardCharsets.UTF_8));
		version = seed.getJSONObject("version");
		version.put("restoreUrl", baseUrl + "apk/ecar.apk");
		for (JSONObject u : seed.getJSONArray("users").toJavaList(JSONObject.class)) {
			newUser(u.getString("code")).putAll(u);
			nextId = Math.max(nextId, u.getIntValue("id") + 1);
		}
		for (JSONObject s : seed.getJSONArray("sites").toJavaList(JSONObject.class)) {
			Site site = new Site();
			site.id = s.getIntValue("id");
			site.state = s.getIntValue("state");
			site.siteNumber = s.getString("siteNumber");
			site.siteName = s.getString("siteName");
			site.address = s.getString("address");
			site.contactWay = s.getString("contactWay");
			site.latitude = s.getDoubleValue("latitude");
			site.longitude = s.getDoubleValue("longitude");
			JSONArray piles = s.getJSONArray("piles");
			for (int i = 0; i < piles.size(); i++) {
				JSONObject p = piles.getJSONObject(i);
				Pile pile = new Pile();
				pile.id = p.getIntValue("id");
				pile.number = p.getString("number");
				pile.site = site;
				site.piles.add(pile);
				JSONObject c = p.getJSONObject("car");
				if (c != null) {
					Car car = new Car();
					car.carNumber = c.getString("carNumber");
					car.qrCode = c.getString("qrCode");
					car.pile = pile;
					pile.car = car;
					cars.put(car.carNumber, car);
				}
			}
			sites.add(site);
		}
		messages.addAll(seed.getJSONArray("messages").toJavaList(JSONObject.class));
	}

	static byte[] read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- user/*

	String lastCode(String phone) {
		Sms sms = smsCodes.get(phone);
		return sms == null ? null : sms.code;
	}

	Reply smsCode(Map<String, String> p) {
		String phone = p.get("phoneNumber"), type = p.get("type");
		if (phone == null || !phone.matches("^1\\d{10}$")) {
			return Reply.fail(FAIL, "手机号码格式不正确");
		}
		if ("1".equals(type) && !users.containsKey(phone)) {
			return Reply.fail(PHONE_UNKNOWN, "该手机号尚未注册");
		}
		if ("2".equals(type) && users.containsKey(phone)) {
			return Reply.fail(PHONE_REGISTERED, "该手机号已注册，请直接登录");
		}
		if (!"1".equals(type) && !"2".equals(type)) {
			return Reply.fail(FAIL, "验证码类型不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, new Sms(code, System.currentTimeMillis()));
		System.out.println("SMS to " + phone + ": " + code);
		return Reply.ok(null, "验证码已发送");
	}

	/** 校验并消费验证码 */
	private boolean useCode(String phone, String code) {
		Sms sms = smsCodes.get(phone);
		if (sms == null || !sms.code.equals(code) || System.currentTimeMillis() - sms.time > SMS_TTL) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	Reply login(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		JSONObject u = users.get(phone);
		boolean newUser = "true".equals(p.get("newUser"));
		if (u == null && !newUser) {
			return Reply.fail(PHONE_UNKNOWN, "该手机号尚未注册");
		}
		if (!useCode(phone, p.get("verifyCode"))) {
			return Reply.fail(CODE_INVALID, "验证码错误或已失效");
		}
		return Reply.ok(signIn(u != null ? u : newUser(phone)), "登录成功");
	}

	Reply testLogin(Map<String, String> p) {
		JSONObject u = users.get(TEST_PHONE);
		if (u == null || !TEST_PHONE.equals(p.get("phoneNumber")) || !TEST_PASSWORD.equals(p.get("verifyCode"))) {
			return Reply.fail(CODE_INVALID, "测试账号或密码错误");
		}
		return Reply.ok(signIn(u), "登录成功");
	}

	Reply register(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		if (users.containsKey(phone)) {
			return Reply.fail(PHONE_REGISTERED, "该手机号已注册，请直接登录");
		}
		if (!useCode(phone, p.get("verifyCode"))) {
			return Reply.fail(CODE_INVALID, "验证码错误或已失效");
		}
		return Reply.ok(signIn(newUser(phone)), "注册成功");
	}

	Reply logout(Map<String, String> p) {
		JSONObject u = userById(p.get("memberId"));
		if (u == null) {
			return Reply.fail(PHONE_UNKNOWN, "用户不存在");
		}
		u.put("token", "");
		return Reply.ok(null, "已退出登录");
	}

	private JSONObject newUser(String phone) {
		JSONObject u = new JSONObject(true);
		u.put("id", nextId++);
		u.put("code", phone);
		u.put("authState", 0);
		u.put("userSex", 0);
		u.put("borrowState", false);
		u.put("totalMoney", 0.0);
		u.put("freezeMoney", 0.0);
		u.put("userPoint", 0);
		u.put("milestones", 0.0);
		users.put(phone, u);
		return u;
	}

	private JSONObject signIn(JSONObject u) {
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		return u;
	}

	JSONObject userByToken(String token) {
		for (JSONObject u : users.values()) {
			if (token != null && !token.isEmpty() && token.equals(u.getString("token"))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userById(String id) {
		for (JSONObject u : users.values()) {
			if (u.getString("id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- my/*

	Reply info(JSONObject u) {
		return Reply.ok(u, "获取成功");
	}

	Reply updateInfo(JSONObject u, Map<String, String> p) {
		for (String key : new String[] { "nickname", "headImg", "realName", "cardNo", "cardImg", "contactPhone",
				"bankAccountNumber" }) {
			if (p.containsKey(key)) {
				u.put(key, emptyToNull(p.get(key)));
			}
		}
		if (p.containsKey("userSex") && p.get("userSex").matches("\\d+")) {
			u.put("userSex", Integer.parseInt(p.get("userSex")));
		}
		if (u.getString("cardNo") == null) {
			u.put("authState", 0);
		} else if (u.getIntValue("authState") == 2 && u.getString("bankAccountNumber") == null) {
			u.put("authState", 1);
		}
		return Reply.ok(null, "资料修改成功");
	}

	Reply identification(JSONObject u, Map<String, String> p) {
		String realName = emptyToNull(p.get("realName")), cardNo = emptyToNull(p.get("cardNo"));
		if (realName == null || cardNo == null) {
			return Reply.fail(FAIL, "请填写真实姓名和证件号码");
		}
		u.put("realName", realName);
		u.put("cardNo", cardNo);
		String bank = emptyToNull(p.get("bankAccountNumber"));
		if (bank != null) {
			u.put("bankAccountNumber", bank);
			u.put("authState", 2);
			return Reply.ok(null, "银行卡绑定成功");
		}
		u.put("authState", 1);
		return Reply.ok(null, "实名认证成功");
	}

	Reply abroadIdentification(JSONObject u, Map<String, String> p) {
		String realName = emptyToNull(p.get("realName")), cardNo = emptyToNull(p.get("cardNo")),
				cardImg = emptyToNull(p.get("cardImg"));
		if (realName == null || cardNo == null || cardImg == null) {
			return Reply.fail(FAIL, "请填写姓名、证件号码并上传证件照片");
		}
		u.put("realName", realName);
		u.put("cardNo", cardNo);
		u.put("cardImg", cardImg);
		// 审核为模拟：提交即通过
		u.put("authState", 3);
		return Reply.ok(null, "证件资料已提交");
	}

	Reply bills(JSONObject u, Map<String, String> p) {
		Reply r = paged(mine(bills, u, "transLog"), p.get("page"), "暂无消费记录");
		// past the last page the wallet's load-more expects an empty list, not null data
		if (r.success() && r.json.get("data") == null && !"1".equals(p.get("page"))) {
			r.json.put("data", new ArrayList<JSONObject>());
		}
		return r;
	}

	Reply trips(JSONObject u, Map<String, String> p) {
		return paged(mine(trips, u, null), p.get("page"), "当前无行程");
	}

	Reply tripInfo(JSONObject u, Map<String, String> p) {
		for (JSONObject rent : rents) {
			if (rent.getString("id").equals(p.get("id")) && rent.getIntValue("memberId") == u.getIntValue("id")) {
				return Reply.ok(rent, "获取成功");
			}
		}
		return Reply.fail(FAIL, "行程不存在");
	}

	Reply pushList(Map<String, String> p) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : messages) {
			list.add(0, m);
		}
		return paged(list, p.get("page"), "暂无消息");
	}

	Reply pushInfo(Map<String, String> p) {
		for (JSONObject m : messages) {
			if (m.getString("id").equals(p.get("pushId"))) {
				return Reply.ok(m, "获取成功");
			}
		}
		return Reply.fail(FAIL, "消息不存在");
	}

	/** The member's records, newest first; key names the nested object that holds memberId. */
	private List<JSONObject> mine(List<JSONObject> all, JSONObject u, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all) {
			JSONObject owner = key == null ? o : o.getJSONObject(key);
			if (owner.getIntValue("memberId") == u.getIntValue("id")) {
				list.add(0, o);
			}
		}
		return list;
	}

	/** 每页 10 条，page 从 1 开始；空页的 data 为 null */
	private Reply paged(List<JSONObject> list, String pageText, String emptyMessage) {
		if (pageText == null || !pageText.matches("\\d{1,6}") || Integer.parseInt(pageText) < 1) {
			return Reply.fail(FAIL, "页码不正确");
		}
		int page = Integer.parseInt(pageText);
		int total = list.size(), pages = (total + PAGE_SIZE - 1) / PAGE_SIZE, from = (page - 1) * PAGE_SIZE;
		if (from >= total) {
			return Reply.ok(null, page == 1 ? emptyMessage : "没有更多数据").page(page, pages, total);
		}
		List<JSONObject> data = new ArrayList<JSONObject>(list.subList(from, Math.min(total, from + PAGE_SIZE)));
		return Reply.ok(data, "获取成功").page(page, pages, total);
	}

	// ---------------------------------------------------------------- site/*

	Reply nearSites(Map<String, String> p) {
		final double lat, lng;
		try {
			lat = Double.parseDouble(p.get("latitude"));
			lng = Double.parseDouble(p.get("longitude"));
		} catch (RuntimeException e) {
			return Reply.fail(FAIL, "请求参数不正确");
		}
		List<Site> sorted = new ArrayList<Site>(sites);
		Collections.sort(sorted, new Comparator<Site>() {
			@Override
			public int compare(Site a, Site b) {
				return Double.compare(distance(lat, lng, a.latitude, a.longitude),
						distance(lat, lng, b.latitude, b.longitude));
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Site s : sorted) {
			list.add(siteData(s));
		}
		return Reply.ok(list, "获取成功");
	}

	Reply siteInfo(Map<String, String> p) {
		Site site = site(p.get("siteId"));
		return site == null ? Reply.fail(FAIL, "站点不存在") : Reply.ok(siteData(site), "获取成功");
	}

	private JSONObject siteData(Site s) {
		JSONObject info = new JSONObject(true);
		info.put("id", s.id);
		info.put("siteNumber", s.siteNumber);
		info.put("siteName", s.siteName);
		info.put("address", s.address);
		info.put("contactWay", s.contactWay);
		info.put("latitude", s.latitude);
		info.put("longitude", s.longitude);
		info.put("state", s.state);
		int carNum = 0, orderNum = 0;
		for (Pile pile : s.piles) {
			if (pile.car != null) {
				carNum++;
			}
		}
		for (JSONObject r : reservations) {
			if (r.getIntValue("state") == RES_ACTIVE && r.getIntValue("siteId") == s.id) {
				orderNum++;
			}
		}
		JSONObject stat = new JSONObject(true);
		stat.put("parkNum", carNum - orderNum);
		stat.put("orderNum", orderNum);
		stat.put("elecpileFreeNum", s.piles.size() - carNum);
		JSONObject data = new JSONObject(true);
		data.put("siteInfo", info);
		data.put("siteStat", stat);
		return data;
	}

	private Site site(String id) {
		for (Site s : sites) {
			if (String.valueOf(s.id).equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** 两点间的球面距离（米） */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- car/*

	/** Ends reservations older than 15 minutes, which frees the cars they held. */
	void expireReservations() {
		long now = System.currentTimeMillis();
		for (JSONObject r : reservations) {
			if (r.getIntValue("state") == RES_ACTIVE && now - r.getLongValue("createTime") > RESERVE_TTL) {
				r.put("state", RES_EXPIRED);
				r.put("modifyTime", now);
			}
		}
	}

	private JSONObject activeReservation(JSONObject u) {
		for (JSONObject r : reservations) {
			if (r.getIntValue("state") == RES_ACTIVE && r.getIntValue("memberId") == u.getIntValue("id")) {
				return r;
			}
		}
		return null;
	}

	private JSONObject holder(Car car) {
		for (JSONObject r : reservations) {
			if (r.getIntValue("state") == RES_ACTIVE && car.carNumber.equals(r.getString("carNumber"))) {
				return r;
			}
		}
		return null;
	}

	private JSONObject activeRent(JSONObject u) {
		for (JSONObject rent : rents) {
			if (!rent.getBooleanValue("carInElecpile") && rent.getIntValue("memberId") == u.getIntValue("id")) {
				return rent;
			}
		}
		return null;
	}

	Reply reserve(JSONObject u, Map<String, String> p) {
		Site site = site(p.get("siteId"));
		if (u.getIntValue("authState") == 0) {
			return Reply.fail(FAIL, "请先完成实名认证");
		}
		if (activeRent(u) != null) {
			return Reply.fail(FAIL, "您有未结束的行程");
		}
		if (activeReservation(u) != null) {
			return Reply.fail(FAIL, "您已有预约的车辆");
		}
		if (site == null) {
			return Reply.fail(FAIL, "站点不存在");
		}
		if (site.state != 0) {
			return Reply.fail(FAIL, "该站点暂停营业");
		}
		for (Pile pile : site.piles) {
			if (pile.car != null && holder(pile.car) == null) {
				long now = System.currentTimeMillis();
				JSONObject r = new JSONObject(true);
				r.put("id", nextId++);
				r.put("memberId", u.getIntValue("id"));
				r.put("siteId", site.id);
				r.put("siteNumber", site.siteNumber);
				r.put("elecpileId", pile.id);
				r.put("elecpileNumber", pile.number);
				r.put("carNumber", pile.car.carNumber);
				r.put("agingTimes", (int) (RESERVE_TTL / 60000));
				r.put("createTime", now);
				r.put("modifyTime", now);
				r.put("state", RES_ACTIVE);
				reservations.add(r);
				return Reply.ok(pile.number, "预约成功，车辆为您保留15分钟");
			}
		}
		return Reply.fail(FAIL, "该站点暂无可预约车辆");
	}

	Reply reservationInfo(JSONObject u) {
		JSONObject r = activeReservation(u);
		return r == null ? Reply.fail(NO_RESERVATION, "当前没有预约") : Reply.ok(r, "获取成功");
	}

	Reply cancelReservation(JSONObject u) {
		JSONObject r = activeReservation(u);
		if (r == null) {
			return Reply.fail(NO_RESERVATION, "当前没有预约");
		}
		r.put("state", RES_CANCELLED);
		r.put("modifyTime", System.currentTimeMillis());
		return Reply.ok(null, "预约已取消");
	}

	/** 扫码租车：二维码内容可以是车辆的二维码或车牌号 */
	Reply rent(JSONObject u, Map<String, String> p) {
		String qr = p.get("qrCodeInfo");
		Car car = null;
		for (Car c : cars.values()) {
			if (c.qrCode.equals(qr) || c.carNumber.equals(qr)) {
				car = c;
			}
		}
		if (u.getIntValue("authState") == 0) {
			return Reply.fail(FAIL, "请先完成实名认证");
		}
		if (activeRent(u) != null) {
			return Reply.fail(FAIL, "您有未结束的行程");
		}
		if (car == null) {
			return Reply.fail(FAIL, "无法识别的车辆二维码");
		}
		if (car.pile == null) {
			return Reply.fail(FAIL, "该车辆正在使用中");
		}
		JSONObject held = holder(car), mine = activeReservation(u);
		if (held != null && held != mine) {
			return Reply.fail(FAIL, "该车辆已被他人预约");
		}
		if (car.pile.site.state != 0) {
			return Reply.fail(FAIL, "该站点暂停营业");
		}
		long now = System.currentTimeMillis();
		if (mine != null) {
			mine.put("state", RES_USED);
			mine.put("modifyTime", now);
		}
		Pile pile = car.pile;
		JSONObject rent = new JSONObject(true);
		rent.put("id", nextId++);
		rent.put("memberId", u.getIntValue("id"));
		rent.put("carNumber", car.carNumber);
		rent.put("outSiteId", pile.site.id);
		rent.put("outSiteName", pile.site.siteName);
		rent.put("outSiteNumber", pile.site.siteNumber);
		rent.put("outElecpileNumber", pile.number);
		rent.put("outTime", now);
		rent.put("carInElecpile", false);
		rent.put("money", fare(now, now));
		rent.put("payState", 1);
		rent.put("distanc", 0L);
		rent.put("startCycles", 0);
		rent.put("endCycles", 0);
		rent.put("createTime", now);
		rent.put("modifyTime", now);
		rents.add(rent);
		pile.car = null;
		car.pile = null;
		u.put("borrowState", true);
		return Reply.ok(rent, "租车成功，祝您旅途愉快");
	}

	/** 计费：起步价加每满一分钟的费用，保留两位小数 */
	static double fare(long outTime, long inTime) {
		long minutes = Math.max(0, inTime - outTime) / 60000;
		return Math.round((START_FARE + MINUTE_FARE * minutes) * 100) / 100.0;
	}

	Reply borrowInfo(Map<String, String> p) {
		JSONObject last = null;
		for (JSONObject rent : rents) {
			if (rent.getString("memberId").equals(p.get("memberId"))) {
				last = rent;
			}
		}
		if (last == null) {
			return Reply.fail(FAIL, "暂无租车记录");
		}
		if (!last.getBooleanValue("carInElecpile")) {
			long now = System.currentTimeMillis();
			last.put("money", fare(last.getLongValue("outTime"), now));
			last.put("modifyTime", now);
		}
		return Reply.ok(last, "获取成功");
	}

	/** 一键解锁 / 一键寻车：只对自己正在租用的车辆有效 */
	Reply carCommand(JSONObject u, Map<String, String> p, String message) {
		JSONObject rent = activeRent(u);
		if (rent == null || !rent.getString("carNumber").equals(p.get("carNumber"))) {
			return Reply.fail(FAIL, "您当前没有租用该车辆");
		}
		return Reply.ok(null, message);
	}

	/** The charging pile reports a docked car: ends the rent, charges the fare, writes the trip and the bill. */
	Reply dock(String carNumber, String siteId) {
		Car car = cars.get(carNumber);
		Site site = site(siteId);
		JSONObject rent = null;
		for (JSONObject r : rents) {
			if (!r.getBooleanValue("carInElecpile") && r.getString("carNumber").equals(carNumber)) {
				rent = r;
			}
		}
		if (car == null || rent == null) {
			return Reply.fail(FAIL, "该车辆不在租用中");
		}
		if (site == null) {
			return Reply.fail(FAIL, "站点不存在");
		}
		Pile pile = null;
		for (Pile candidate : site.piles) {
			if (candidate.car == null && pile == null) {
				pile = candidate;
			}
		}
		if (pile == null) {
			return Reply.fail(FAIL, "该站点没有空闲电桩");
		}
		long now = System.currentTimeMillis();
		Site out = site(rent.getString("outSiteId"));
		long meters = Math.round(distance(out.latitude, out.longitude, site.latitude, site.longitude));
		double money = fare(rent.getLongValue("outTime"), now);
		rent.put("inSiteName", site.siteName);
		rent.put("inSiteNumber", site.siteNumber);
		rent.put("inElecpileNumber", pile.number);
		rent.put("inTime", now);
		rent.put("distanc", meters);
		rent.put("money", money);
		rent.put("payState", 2);
		rent.put("carInElecpile", true);
		rent.put("modifyTime", now);
		pile.car = car;
		car.pile = pile;

		JSONObject u = userById(rent.getString("memberId"));
		u.put("totalMoney", round(u.getDoubleValue("totalMoney") - money));
		u.put("milestones", u.getDoubleValue("milestones") + meters);
		u.put("borrowState", false);

		JSONObject trip = (JSONObject) rent.clone();
		trip.remove("distanc");
		trip.put("distance", (int) meters);
		trips.add(trip);

		JSONObject log = new JSONObject(true);
		for (String key : new String[] { "carNumber", "createTime", "id", "inElecpileNumber", "inSiteName",
				"inSiteNumber", "inTime", "memberId", "modifyTime", "money", "outElecpileNumber", "outSiteName",
				"outSiteNumber", "outTime", "payState" }) {
			log.put(key, rent.get(key));
		}
		bills.add(bill(u, 2, 200, 1, money, 2, "BORROW", carNumber, 0, log));
		return Reply.ok(rent, "还车成功");
	}

	// ---------------------------------------------------------------- 钱：提现、充值

	private JSONObject bill(JSONObject u, int transCode, int subTransCode, int state, double money, int fundFlow,
			String event, String target, int targetType, JSONObject borrowedLog) {
		JSONObject t = new JSONObject(true);
		t.put("id", nextId++);
		t.put("memberId", u.getIntValue("id"));
		t.put("transCode", transCode);
		t.put("subTransCode", subTransCode);
		t.put("state", state);
		t.put("money", money);
		t.put("createTime", System.currentTimeMillis());
		t.put("fundFlow", fundFlow);
		t.put("businessEventCode", event);
		t.put("targetUserId", target);
		t.put("targetUserType", targetType);
		JSONObject record = new JSONObject(true);
		record.put("transLog", t);
		record.put("borrowedLog", borrowedLog);
		return record;
	}

	private static Double money(String text) {
		if (text == null || !text.matches("\\d{1,7}(\\.\\d{1,2})?") || Double.parseDouble(text) <= 0) {
			return null;
		}
		return Double.parseDouble(text);
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	Reply withdraw(JSONObject u, Map<String, String> p) {
		Double money = money(p.get("money"));
		String type = p.get("targetAccountType"), account = emptyToNull(p.get("targetAccountNumber"));
		if (money == null) {
			return Reply.fail(FAIL, "提现金额不正确");
		}
		if ((!"1".equals(type) && !"3".equals(type)) || account == null) {
			return Reply.fail(FAIL, "请填写正确的提现账户");
		}
		if (money > u.getDoubleValue("totalMoney")) {
			return Reply.fail(FAIL, "提现金额超出账户余额");
		}
		u.put("totalMoney", round(u.getDoubleValue("totalMoney") - money));
		u.put("freezeMoney", round(u.getDoubleValue("freezeMoney") + money));
		bills.add(bill(u, 3, 300, -1, money, 2, "WITHDRAW", account, Integer.parseInt(type), null));
		return Reply.ok(null, "提现申请已提交，预计1-3个工作日到账");
	}

	/** 充值下单：写一条充值中的账单，返回支付宝订单或微信支付参数 */
	Reply payOrder(JSONObject u, Map<String, String> p) {
		Double money = money(p.get("money"));
		String method = p.get("payMethod");
		if (money == null) {
			return Reply.fail(FAIL, "充值金额不正确");
		}
		if (!"1".equals(method) && !"3".equals(method)) {
			return Reply.fail(FAIL, "不支持的支付方式");
		}
		JSONObject record = bill(u, 1, 100, -1, money, 1, "RECHARGE", p.get("payAccount"), Integer.parseInt(method),
				null);
		bills.add(record);
		int id = record.getJSONObject("transLog").getIntValue("id");
		String amount = String.format("%.2f", money);
		JSONObject data = new JSONObject(true);
		if ("1".equals(method)) {
			data.put("id", id);
			data.put("subject", "账户充值");
			data.put("body", "易行电动汽车账户充值" + amount + "元");
			data.put("totalAmount", amount);
			data.put("outTradeNo", String.format("ECAR%d%06d", System.currentTimeMillis(), id));
			return Reply.ok(data, "下单成功");
		}
		data.put("appid", "wxecar00000000000");
		data.put("partnerid", "1900000109");
		data.put("prepayid", String.format("wx%d%06d", System.currentTimeMillis(), id));
		data.put("package", "Sign=WXPay");
		data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		data.put("sign", wxSign(data));
		data.put("id", id);
		return Reply.ok(data, "下单成功");
	}

	/** 微信支付签名：参数按键名排序拼接后加商户密钥取 MD5 */
	private static String wxSign(JSONObject params) {
		StringBuilder sb = new StringBuilder();
		for (String key : new TreeSet<String>(params.keySet())) {
			sb.append(key).append('=').append(params.getString(key)).append('&');
		}
		sb.append("key=ecar-replacement-server-key");
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 支付结果回调：1 已支付（入账），0 失败，2 取消；未知或已处理的订单返回 3 */
	Reply payCallback(Map<String, String> p) {
		String state = p.get("state");
		if (!"0".equals(state) && !"1".equals(state) && !"2".equals(state)) {
			return Reply.fail(FAIL, "支付状态不正确");
		}
		for (JSONObject record : bills) {
			JSONObject t = record.getJSONObject("transLog");
			if (t.getIntValue("transCode") == 1 && t.getString("id").equals(p.get("id"))) {
				if (t.getIntValue("state") != -1) {
					break;
				}
				t.put("state", Integer.parseInt(state));
				if ("1".equals(state)) {
					JSONObject u = userById(t.getString("memberId"));
					u.put("totalMoney", round(u.getDoubleValue("totalMoney") + t.getDoubleValue("money")));
					return Reply.ok(null, "充值成功");
				}
				return Reply.ok(null, "0".equals(state) ? "充值失败" : "充值已取消");
			}
		}
		return Reply.fail(SETTLED, "订单不存在或已处理");
	}

	// ---------------------------------------------------------------- 上报、图片、版本

	Reply report(JSONObject u, Map<String, String> p, boolean failure) {
		if (emptyToNull(p.get("content")) == null) {
			return Reply.fail(FAIL, failure ? "请填写故障描述" : "请填写反馈内容");
		}
		JSONObject r = new JSONObject(true);
		r.put("id", nextId++);
		r.put("kind", failure ? "failure" : "feedback");
		for (String key : new String[] { "type", "title", "content", "address", "imgPath", "carNumber" }) {
			r.put(key, p.get(key));
		}
		r.put("memberId", u != null ? u.getString("id") : p.get("memberId"));
		r.put("createTime", System.currentTimeMillis());
		reports.add(r);
		return Reply.ok(null, failure ? "故障上报成功，我们会尽快处理" : "感谢您的反馈");
	}

	/** Stores an upload and returns its http URL, always with a lower-case image extension. */
	Reply saveImage(String fileName, byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return Reply.fail(FAIL, "没有收到图片");
		}
		String ext = "jpg";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && fileName.substring(dot + 1).toLowerCase().matches("jpg|gif|bmp|png")) {
			ext = fileName.substring(dot + 1).toLowerCase();
		}
		String name = "img" + System.currentTimeMillis() + "_" + (nextId++) + "." + ext;
		images.put(name, bytes);
		JSONObject data = new JSONObject();
		data.put("imagePath", baseUrl + "upload/" + name);
		return Reply.ok(data, "上传成功");
	}

	List<JSONObject> reports() {
		return reports;
	}

	byte[] image(String name) {
		return images.get(name);
	}

	Reply version() {
		return Reply.ok(version, "获取成功");
	}

	void setSiteState(int siteId, int state) {
		site(String.valueOf(siteId)).state = state;
	}

	void setVersion(String appVersion, boolean force, String apkUrl) {
		version.put("appVersion", appVersion);
		version.put("forceUpdate", force);
		version.put("restoreUrl", apkUrl != null ? apkUrl : baseUrl + "apk/ecar.apk");
	}

	private static String emptyToNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}
}
