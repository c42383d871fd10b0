/*
 * Covers the money screens against EcarServer, with PayTask.payV2 and WXApi.payErrCode shadowed.
 * Their answers can be overridden through static fields, which @Before clears so one test's
 * settings do not leak into the next. Recharge orders are placed through PayEngine, and users are
 * re-read through UserEngine. The local order_state table is read back with orderRows() as
 * "state:is_update" pairs, showing whether a pay result was stored and reported. The expected
 * balances match the server total less a 300 deposit: 350 − 300 = 50.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.util.Base64;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.torsarel.android.ecar.bean.AlipayOrderResult;
import com.torsarel.android.ecar.bean.ConsumeRecord;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.db.DBEngine;
import com.torsarel.android.ecar.engine.PayEngine;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.callback.AlipayOrderCallback;
import com.torsarel.android.ecar.engine.callback.UserInfoCallBack;
import com.torsarel.android.ecar.service.PayOrderUpdateService;
import com.torsarel.android.ecar.ui.MainActivity;
import com.torsarel.android.ecar.ui.RechargeActivity;
import com.torsarel.android.ecar.ui.WalletActivity;
import com.torsarel.android.ecar.ui.WithdrawalActivity;
import com.torsarel.android.ecar.util.OrderInfoUtil2_0;
import com.torsarel.android.ecar.view.xListView.XListView;
import com.torsarel.android.ecar.wxapi.WXPayEntryActivity;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import server.EcarServer;

/** Money: wallet, recharge by Alipay and WeChat Pay, pay result retry, withdraw. */
@Config(shadows = { WalletJobsTest.ShadowPayTask.class, WalletJobsTest.ShadowWXApi.class })
public class WalletJobsTest extends AppTestBase {
	/** What the billing stand-ins answer; null leaves their own (unpaid) answer. */
	static String alipayStatus;
	// Null leaves the real payErrCode answer; any value replaces it.
	static Integer wxErrCode;
	// The order string the app last handed to payV2, kept so the test can check how the order was
	// built.
	static String lastOrderInfo;

	@Implements(PayTask.class)
	public static class ShadowPayTask {
		@RealObject
		PayTask real;

		/**
		 * Records the order text, then runs the real PayTask method through directlyOn so the call
		 * does not loop back into this shadow. If a status is set, its resultStatus replaces the
		 * real one.
		 */
		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
			lastOrderInfo = orderInfo;
			Map<String, String> r = Shadow.directlyOn(real, PayTask.class, "payV2",
					ClassParameter.from(String.class, orderInfo), ClassParameter.from(boolean.class, showLoading));
			if (alipayStatus != null) {
				r.put("resultStatus", alipayStatus);
			}
			return r;
		}
	}

	@Implements(className = "com.tencent.mm.sdk.openapi.WXApi")
	public static class ShadowWXApi {
		@RealObject
		Object real;

		@Implementation
		protected int payErrCode() {
			// Unboxes the override when set; otherwise it calls the real method and casts its
			// boxed result.
			return wxErrCode != null ? wxErrCode
					: (Integer) Shadow.directlyOn(real, "com.tencent.mm.sdk.openapi.WXApi", "payErrCode");
		}
	}

	// The fields are static and outlive a test, so they are cleared before each one.
	@Before
	public void resetStandIns() {
		alipayStatus = null;
		wxErrCode = null;
		lastOrderInfo = null;
	}

	@Test
	public void walletShowsMoneyBillsAndOfflineCopy() {
		User u = loginTestUser();
		// a user's fingers: in touch mode a list keeps no selection that would scroll its header away
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		// Eleven recharge orders, for 1 to 11, give the bill list a full first page of 10 and a
		// second page of 1.
		for (int i = 0; i < 11; i++) {
			order(u, "1", String.valueOf(i + 1));
		}
		WalletActivity w = openWallet();
		assertEquals("50.0", text(w, R.id.tv_wallet_balance));
		assertEquals("300.0", text(w, R.id.tv_wallet_deposit));
		assertEquals("0.0", text(w, R.id.tv_wallet_freeze));
		XListView lv = w.findViewById(R.id.lv_wallet_history);
		waitFor("first page", () -> rows(lv) == 10);
		click(w, R.id.xlistview_footer_content); // load more
		waitFor("second page", () -> rows(lv) == 11);
		click(w, R.id.xlistview_footer_content); // past the end
		waitFor("no more", () -> ShadowToast.showedToast("没有更多数据"));
		// After the final empty page, the footer's spinner must be hidden.
		assertEquals(View.GONE, w.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		// Pausing and resuming stands in for a trip to another screen; on return the list reloads
		// its first page.
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnPause(w); // to recharge and back
		ActivityThread.currentActivityThread().getInstrumentation().callActivityOnResume(w);
		waitFor("first page on return", () -> rows(lv) == 10);
		// Order 12 is placed by method "3". After the pull, the first row must be its 12, because
		// the newest comes first.
		order(u, "3", "12");
		pullDown(lv);
		waitFor("refreshed first page", () -> rows(lv) == 10 && firstMoney(lv) == 12f);

		setOnline(false);
		EcarServer.stop();
		WalletActivity off = open(WalletActivity.class);
		XListView offList = off.findViewById(R.id.lv_wallet_history);
		assertEquals(10, rows(offList)); // the stored bills, at most 10
		assertEquals(12f, firstMoney(offList), 0f); // the newest first, as online
		pullDown(offList);
		assertEquals(app.getString(R.string.net_disconnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeByAlipayAndWechatIsNotPaidByTheStandIns() {
		User u = loginTestUser();
		WalletActivity w = open(WalletActivity.class);
		click(w, R.id.ll_wallet_recharge);
		RechargeActivity r = follow(w, RechargeActivity.class);
		click(r, R.id.tv_recharge_fifty);
		assertEquals("50", text(r, R.id.et_recharge_money));
		click(r, R.id.ll_recharge_alipay);
		// The result screen is WXPayEntryActivity for both payment methods; next() waits because
		// it is started asynchronously.
		WXPayEntryActivity res = next(r, WXPayEntryActivity.class);
		// placeholder key: no signature, the order goes out unsigned
		assertTrue(lastOrderInfo, lastOrderInfo.startsWith("app_id=YOUR_ALIPAY_APP_ID&biz_content=")
				&& lastOrderInfo.contains("total_amount%22%3A%2250.00") && lastOrderInfo.endsWith("&")
				&& !lastOrderInfo.contains("sign="));
		// With no override, payV2 gives the real status, which the app shows as a failure. The
		// order's row is stored as state 2 and marked reported.
		assertEquals("付款失败!", text(res, R.id.pay_stat_tv));
		waitFor("balance", () -> "¥50.0".equals(text(res, R.id.tv_pay_balance)));
		waitFor("result reported and stored", () -> orderRows().equals(Arrays.asList("2:1")));

		// The same screen is reused for WeChat Pay with 20.5, which yields a second failed row.
		type(r, R.id.et_recharge_money, "20.5");
		click(r, R.id.ll_recharge_wechat);
		WXPayEntryActivity res2 = next(r, WXPayEntryActivity.class);
		assertEquals("付款失败!", text(res2, R.id.pay_stat_tv));
		waitFor("second result", () -> orderRows().equals(Arrays.asList("2:1", "2:1")));
		click(res2, R.id.pay_stat_confirm_btn);
		WalletActivity back = follow(res2, WalletActivity.class);
		assertEquals("50.0", text(back, R.id.tv_wallet_balance));
		// Neither recharge was paid, so the server total is still 350.
		assertEquals(350f, fetchUser(u).getTotalMoney(), 0.001);
	}

	@Test
	public void payResultRetriedWhenNetworkReturns() {
		User u = loginTestUser();
		int id = order(u, "1", "30");
		// The local row is marked paid but not reported, with is_update 0, before any screen
		// opens.
		DBEngine.getInstance().addOrder(id, 1); // paid, but the report did not get through
		setOnline(false);
		open(WalletActivity.class);
		setOnline(true);
		// The connectivity broadcast makes the app start PayOrderUpdateService. Robolectric only
		// records that start, so the test builds the service from the recorded intent.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(PayOrderUpdateService.class.getName(), svc.getComponent().getClassName());
		Robolectric.buildService(PayOrderUpdateService.class, svc).create().startCommand(0, 1);
		waitFor("row marked done", () -> orderRows().equals(Arrays.asList("1:1")));
		// Reporting the paid row credits the 30 order: 350 + 30 = 380.
		assertEquals(380f, fetchUser(u).getTotalMoney(), 0.001);
	}

	@Test
	public void withdrawToWechatAndAlipay() {
		loginTestUser();
		WalletActivity w = open(WalletActivity.class);
		click(w, R.id.ll_wallet_withdrawal);
		WithdrawalActivity wd = follow(w, WithdrawalActivity.class);
		type(wd, R.id.et_withdrawal_money, "20");
		type(wd, R.id.et_withdrawal_account, "wx_zhang");
		View submit = wd.findViewById(R.id.rl_withdrawal_submit);
		assertTrue(submit.performClick());
		// tapped again while the request is pending
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		submit.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		waitForToast("提现申请已提交，预计1-3个工作日到账");
		assertTrue(wd.isFinishing());

		wd = open(WithdrawalActivity.class);
		click(wd, R.id.ll_withdrawal_alipay);
		withdraw(wd, "10.5", "zhang@alipay.com");
		waitFor("finished", wd::isFinishing);
		WalletActivity after = open(WalletActivity.class);
		waitFor("new balance", () -> "19.5".equals(text(after, R.id.tv_wallet_balance)));
		// 20 and 10.5 are frozen, 30.5 in all. The balance becomes 350 − 30.5 − 300 = 19.5.
		assertEquals("30.5", text(after, R.id.tv_wallet_freeze));
		XListView lv = after.findViewById(R.id.lv_wallet_history);
		waitFor("bills", () -> rows(lv) == 2);
		// Position 0 is the list header, so the two bills are at 1 and 2, newest first. The Alipay
		// target is type 1 and the WeChat one type 3.
		assertEquals("zhang@alipay.com:1", target(lv, 1));
		assertEquals("wx_zhang:3", target(lv, 2));
		// the newer one refused (state 0), drawn into the row that showed "提现中": no stale label
		((ConsumeRecord) lv.getItemAtPosition(1)).getTransLog().setState(0);
		// The row for position 2 is built first and passed back as the view to recycle for
		// position 1.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(2, null, lv), lv);
		assertEquals(View.GONE, row.findViewById(R.id.tv_consumption_state).getVisibility());
	}

	@Test
	public void payResultCodesGiveTheResultScreenAndTheBalance() {
		loginTestUser();
		List<String> states = new ArrayList<>();
		// Each case is an Alipay result status, the pay_result extra it should give, and the text
		// shown. 9000 is success (1); 6001 and 4000 are failures (2 and 0).
		String[][] cases = { { "9000", "1", "付款成功!" }, { "6001", "2", "付款失败!" }, { "4000", "0", "付款失败!" } };
		for (String[] c : cases) {
			alipayStatus = c[0];
			RechargeActivity r = open(RechargeActivity.class);
			type(r, R.id.et_recharge_money, "10");
			click(r, R.id.ll_recharge_alipay);
			WXPayEntryActivity res = next(r, WXPayEntryActivity.class);
			assertEquals(c[1], "" + res.getIntent().getIntExtra("pay_result", -1));
			assertEquals(c[2], text(res, R.id.pay_stat_tv));
			// Rows accumulate across cases, so the expected list grows by one reported row per
			// case.
			states.add(c[1] + ":1");
			waitFor("reported " + c[0], () -> orderRows().equals(states));
		}
		// An error code of 0 makes the WeChat payment succeed, adding a fourth reported row "1:1".
		wxErrCode = 0;
		RechargeActivity r = open(RechargeActivity.class);
		type(r, R.id.et_recharge_money, "5");
		click(r, R.id.ll_recharge_wechat);
		WXPayEntryActivity res = next(r, WXPayEntryActivity.class);
		assertEquals("付款成功!", text(res, R.id.pay_stat_tv));
		waitFor("all reported", () -> orderRows().equals(Arrays.asList("1:1", "2:1", "0:1", "1:1")));
		click(res, R.id.pay_stat_confirm_btn);
		WalletActivity w = follow(res, WalletActivity.class);
		// Only the successful 10 and 5 were paid: 350 + 15 − 300 = 65.
		waitFor("balance risen", () -> "65.0".equals(text(w, R.id.tv_wallet_balance)));
	}

	@Test
	public void orderIsSignedWithAGivenKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		// fastjson reads this relaxed JSON, with unquoted keys and single quotes, into the order
		// bean.
		AlipayOrderResult o = JSON.parseObject("{outTradeNo:'E1',totalAmount:'10.00',subject:'充值',body:'b'}",
				AlipayOrderResult.class);
		Map<String, String> p = OrderInfoUtil2_0.buildOrderParamMap("app1", o);
		// The private key is passed as Base64 of its encoded form (PKCS#8 for an RSA key); flag 0
		// is Base64.DEFAULT.
		String sign = OrderInfoUtil2_0.getSign(p, Base64.encodeToString(kp.getPrivate().getEncoded(), 0));
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(kp.getPublic());
		// The signature must verify over the URL-decoded parameter string. Its value follows
		// "sign=" and is URL-encoded Base64.
		v.update(URLDecoder.decode(OrderInfoUtil2_0.buildOrderParam(p), "UTF-8").getBytes("UTF-8"));
		assertTrue(v.verify(Base64.decode(URLDecoder.decode(sign.substring("sign=".length()), "UTF-8"), 0)));
	}

	@Test
	public void retryMarksRowsDoneOnlyOnline() {
		User u = loginTestUser();
		DBEngine.getInstance().addOrder(99999, 1); // unknown to the server (code 3): done, not retried
		setOnline(false);
		PayOrderUpdateService s = Robolectric.buildService(PayOrderUpdateService.class).create().startCommand(0, 1).get();
		// Offline, the service gives up and stops itself; the row stays stored and unreported as
		// "1:0".
		waitFor("service done", () -> shadowOf(s).isStoppedBySelf());
		fetchUser(u);
		assertEquals(Arrays.asList("1:0"), orderRows());
		setOnline(true);
		// A second run online gets an answer and marks the row done.
		Robolectric.buildService(PayOrderUpdateService.class).create().startCommand(0, 1);
		waitFor("row done", () -> orderRows().equals(Arrays.asList("1:1")));
	}

	@Test
	public void inputChecksSendNothingAndServerRefusesTooMuch() {
		User u = loginTestUser();
		RechargeActivity r = open(RechargeActivity.class);
		// Each bad amount must be refused with the same toast by both pay buttons, before any
		// order is placed.
		String[][] recharge = { { "", "充值金额不能为空" }, { "1.55", "充值金额不正确" }, { "abc", "充值金额不正确" } };
		for (String[] c : recharge) {
			type(r, R.id.et_recharge_money, c[0]);
			click(r, R.id.ll_recharge_alipay);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			click(r, R.id.ll_recharge_wechat);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		WalletActivity empty = open(WalletActivity.class);
		waitForToast("消费记录为空"); // no order was placed
		pullDown(empty.findViewById(R.id.lv_wallet_history));
		// With no bills, the refresh must still end, its header spinner no longer visible.
		waitFor("refresh ended", () -> empty.findViewById(R.id.xlistview_header_progressbar).getVisibility() != View.VISIBLE);
		WithdrawalActivity wd = open(WithdrawalActivity.class);
		// Each case is an amount, an account and the resource name of the toast expected; 350.01
		// is one cent over the 350 total.
		String[][] withdraw = { { "", "x", "withdraw_money_empty" }, { "1.234", "x", "withdraw_money_illegal" },
				{ "350.01", "x", "withdraw_money_to_much" }, { "10", "", "withdraw_money_account_empty" },
				{ "10", "a b", "withdraw_money_account_blank" } };
		for (String[] c : withdraw) {
			withdraw(wd, c[0], c[1]);
			// The resource is looked up by name, so each case compares the toast with that
			// resource's text.
			assertEquals(c[2], app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		assertFalse(wd.isFinishing());

		// the screen still shows 350 after a withdrawal elsewhere; the server refuses
		withdraw(open(WithdrawalActivity.class), "300", "wx1");
		waitForToast("提现申请已提交，预计1-3个工作日到账");
		WithdrawalActivity stale = open(WithdrawalActivity.class);
		withdraw(stale, "100", "wx1");
		waitFor("refused", stale::isFinishing);
		assertEquals(app.getString(R.string.withdraw_money_to_much), ShadowToast.getTextOfLatestToast());
		// 350 less the accepted 300 leaves 50; the refused 100 changed nothing.
		assertEquals(50f, fetchUser(u).getTotalMoney(), 0.001); // the checks sent nothing
	}

	private WalletActivity openWallet() {
		// Opens the wallet the way a user does, through the main screen's wallet entry.
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ll_setting_wallet);
		return follow(main, WalletActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void withdraw(WithdrawalActivity wd, String money, String account) {
		type(wd, R.id.et_withdrawal_money, money);
		type(wd, R.id.et_withdrawal_account, account);
		click(wd, R.id.rl_withdrawal_submit);
	}

	private static <T extends Activity> T next(Activity a, Class<T> cls) {
		// The result screen is started from a callback, so the wait is for a recorded start before
		// following it.
		waitFor("started " + cls.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
		return follow(a, cls);
	}

	private static int rows(XListView lv) {
		// The adapter count includes the XListView's header and footer views, which are subtracted
		// to leave data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static float firstMoney(XListView lv) {
		// The first data row sits right after the headers.
		return ((ConsumeRecord) lv.getItemAtPosition(lv.getHeaderViewsCount())).getTransLog().getMoney();
	}

	private static String target(XListView lv, int pos) {
		ConsumeRecord.TransLogBean t = ((ConsumeRecord) lv.getItemAtPosition(pos)).getTransLog();
		return t.getTargetUserId() + ":" + t.getTargetUserType();
	}

	/** A user's pull down past the header (to the list, whatever row is under the finger). */
	private static void pullDown(XListView lv) {
		// Feeds onTouchEvent directly, moving from y 10 to 800 in one step, then idles the looper
		// so the refresh request is sent.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 800, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The local order_state rows as "state:is_update", read on a connection of the test's own. */
	private List<String> orderRows() {
		List<String> l = new ArrayList<>();
		// Opens the app's database file read-only on a separate connection and closes only that
		// one; ORDER BY _id lists rows in insertion order.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("torsarel_ecar").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT state, is_update FROM order_state ORDER BY _id", null)) {
			while (c.moveToNext()) {
				l.add(c.getInt(0) + ":" + c.getInt(1));
			}
		} finally {
			db.close();
		}
		return l;
	}

	private void setOnline(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online is a connected Wi-Fi NetworkInfo; offline is no active network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** A recharge order on the server, placed through the app's own engine; returns its id. */
	private static int order(User u, String method, String money) {
		final int[] id = { 0 };
		// Places a recharge order by the given method and amount, with an empty third argument. A
		// failure throws on the callback's thread.
		PayEngine.getAlipayOrder(u.getId() + "", method, "", u.getToken(), money, new AlipayOrderCallback() {
			@Override
			public void onSucceed(AlipayOrderResult r, String msg) {
				id[0] = r.getId();
			}

			@Override
			public void onFailed(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		// An id of 0 means no answer yet, so the server's ids must be non-zero.
		waitFor("order", () -> id[0] != 0);
		return id[0];
	}

	/** The user as the server has it now. */
	private static User fetchUser(User u) {
		final User[] out = new User[1];
		// Same pattern as order(): any failure throws, and the test waits until a user has been
		// stored.
		UserEngine.requestUser(u.getId() + "", u.getToken(), new UserInfoCallBack() {
			@Override
			public void onSucceed(User r, String msg) {
				out[0] = r;
			}

			@Override
			public void onFailed(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		waitFor("user", () -> out[0] != null);
		return out[0];
	}
}
