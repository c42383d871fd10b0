/*
 * Checks four app behaviours end to end: the recharge screen's handling of Alipay's answer, the
 * building and RSA signing of the Alipay order string, batch image uploads with retry, and the
 * pull gestures of two list views. ShadowPayTask replaces PayTask.payV2 for the whole class. It
 * keeps the order string it was given and answers with whatever status the test set just before
 * clicking. Async work is awaited with waitFor from AppTestBase. The list test drives views by
 * feeding synthetic touch events through pull and then idling the main looper.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.alipay.sdk.app.PayTask;
import com.torsarel.android.ecar.bean.AlipayOrderResult;
import com.torsarel.android.ecar.engine.ImageUploadManager;
import com.torsarel.android.ecar.ui.RechargeActivity;
import com.torsarel.android.ecar.util.OrderInfoUtil2_0;
import com.torsarel.android.ecar.view.refresh.PullToRefreshLayout;
import com.torsarel.android.ecar.view.xListView.XListView;
import com.torsarel.android.ecar.wxapi.WXPayEntryActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The rules of the payment result, the Alipay order string, the batch upload and the pull-to-refresh lists. */
@Config(shadows = AppRulesTest.ShadowPayTask.class)
public class AppRulesTest extends AppTestBase {

	/** Alipay answering with the status a test sets (the stand-in alone always answers unpaid). */
	@Implements(PayTask.class)
	public static class ShadowPayTask {
		/**
		 * Volatile because the test thread writes status and reads orderInfo, while payV2 writes
		 * orderInfo and reads status on whichever thread the app calls it from.
		 */
		static volatile String status, orderInfo;

		@Implementation
		protected Map<String, String> payV2(String info, boolean showLoading) {
			// Overwritten on every payment, so after the loop it holds the order string of the
			// last case.
			orderInfo = info;
			Map<String, String> result = new HashMap<>();
			// If a test never sets status, the map holds a null resultStatus.
			result.put("resultStatus", status);
			return result;
		}
	}

	/**
	 * Runs one payment per case on the same screen and checks which activity the app starts next,
	 * with what extras.
	 */
	@Test
	public void alipayResultOpensThePayResultAsPaidCancelledOrFailed() throws Exception {
		loginTestUser();
		RechargeActivity act = open(RechargeActivity.class);
		// Each row pairs the resultStatus the shadow returns with the pay_result extra expected:
		// 9000 gives 1, 6001 gives 2, 4000 gives 0.
		String[][] cases = { { "9000", "1" }, { "6001", "2" }, { "4000", "0" } };
		for (String[] c : cases) {
			ShadowPayTask.status = c[0];
			// Picks the ten-unit amount before choosing Alipay, so the order the server makes is
			// for 10.00.
			click(act, R.id.tv_recharge_ten);
			click(act, R.id.ll_recharge_alipay);
			// A one-slot array lets the lambda store the intent it found.
			Intent[] next = new Intent[1];
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// the activity its own payment started.
			waitFor("pay result screen", () -> (next[0] = shadowOf(act).getNextStartedActivity()) != null);
			assertEquals(WXPayEntryActivity.class.getName(), next[0].getComponent().getClassName());
			assertEquals(Integer.parseInt(c[1]), next[0].getIntExtra("pay_result", -1));
			assertTrue(next[0].getBooleanExtra("from_alipay", false));
		}
		// the order string the app handed to Alipay: sorted, URL-encoded fields of the server's order, and no
		// signature from the placeholder key
		String info = ShadowPayTask.orderInfo;
		assertTrue(info, info.startsWith("app_id=YOUR_ALIPAY_APP_ID&biz_content=%7B%22out_trade_no%22%3A%22ECAR"));
		// The string ends in a bare separator after version, with no sign pair appended.
		assertTrue(info, info.endsWith("&version=1.0&"));
		// Decoding turns biz_content back into JSON, where the amount of the ten-unit button
		// appears as "10.00".
		assertTrue(URLDecoder.decode(info, "UTF-8").contains("\"total_amount\":\"10.00\""));
	}

	/**
	 * Exercises OrderInfoUtil2_0 directly, with no server: parameter map, encoded order string,
	 * then a signature checked against a freshly made key.
	 */
	@Test
	public void orderStringIsEncodedAndSignedWithTheKey() throws Exception {
		AlipayOrderResult order = new AlipayOrderResult();
		order.setOutTradeNo("ECAR1");
		order.setTotalAmount("20.00");
		order.setSubject("账户充值");
		order.setBody("a&b=c");
		// The body "a&b=c" contains the characters the encoder must escape, so a raw & would split
		// a pair and break the seven-pair count below.
		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("2016", order);
		// Fields appear in the order out_trade_no, total_amount, subject, body, product_code, and
		// the Chinese subject stays unescaped inside the JSON.
		String biz = "{\"out_trade_no\":\"ECAR1\",\"total_amount\":\"20.00\",\"subject\":\"账户充值\","
				+ "\"body\":\"a&b=c\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
		assertEquals(biz, params.get("biz_content"));
		String param = OrderInfoUtil2_0.buildOrderParam(params);
		String[] pairs = param.split("&");
		// Seven pairs, with biz_content second and timestamp sixth.
		assertEquals(7, pairs.length);
		assertEquals("biz_content=" + java.net.URLEncoder.encode(biz, "UTF-8"), pairs[1]);
		// The timestamp is date, space and time, with the space encoded as + and each colon as
		// %3A.
		assertTrue(pairs[5], pairs[5].matches("timestamp=\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3A\\d\\d%3A\\d\\d"));

		// A new 2048-bit RSA pair each run, so the check below cannot pass against a fixed key.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair keys = gen.generateKeyPair();
		// The private key goes in as its PKCS#8 encoding in Base64 without line breaks.
		String sign = OrderInfoUtil2_0.getSign(params, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		assertTrue(sign.startsWith("sign="));
		Signature check = Signature.getInstance("SHA256withRSA");
		check.initVerify(keys.getPublic());
		// Verification runs over the URL-decoded order string, so the signature covers the plain
		// field values rather than their encoded form.
		check.update(URLDecoder.decode(param, "UTF-8").getBytes(StandardCharsets.UTF_8));
		// After the five-character "sign=" prefix comes a URL-encoded Base64 signature. It is
		// decoded twice before SHA256withRSA checks it.
		assertTrue(check.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
		// A key string that is not a valid key yields an empty sign instead of an exception.
		assertEquals("", OrderInfoUtil2_0.getSign(params, "YOUR_ALIPAY_PRIVATE_KEY"));
	}

	/**
	 * Three files go up as one batch; the middle one is missing on the first try.
	 */
	@Test
	public void uploadsKeepTheirOrderAndFailedOnesAreRetried() throws Exception {
		// Managers are cached in the static sManagers map. Clearing it makes getInstance("3")
		// build a new manager, not return one left by another test.
		java.lang.reflect.Field f = ImageUploadManager.class.getDeclaredField("sManagers");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
		File dir = app.getCacheDir();
		List<String> paths = new ArrayList<>();
		for (String name : new String[] { "a.png", "b.png", "c.png" }) {
			File file = new File(dir, name);
			// Deletes leftovers from earlier runs, so b.png truly does not exist and its upload
			// fails.
			file.delete();
			if (!name.equals("b.png")) {
				Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
			}
			paths.add(file.getPath());
		}
		ImageUploadManager manager = ImageUploadManager.getInstance("3");
		List<Object> reports = new ArrayList<>();
		// The listener is set right after changeData, and the answers are awaited below.
		manager.changeData(paths);
		manager.setOnUploadListener(new ImageUploadManager.OnUploadListener() {
			public void onSuccess() { reports.add("ok"); }
			public void onFail(int[] failed) { reports.add(Arrays.toString(failed)); }
		});
		waitFor("first batch", () -> reports.size() == 1);
		// onFail reports the indices of the failed files; index 1 is b.png.
		assertEquals("[1]", reports.get(0));
		List<String> first = manager.getResults();
		// A failed slot holds an empty string, which keeps the results list index-aligned with the
		// paths.
		assertEquals("", first.get(1));

		// the missing image appears; retry() uploads only it and reports the whole batch done
		Files.write(new File(paths.get(1)).toPath(), "b.png".getBytes(StandardCharsets.UTF_8));
		manager.retry();
		waitFor("retry", () -> reports.size() == 2);
		assertEquals("ok", reports.get(1));
		List<String> urls = manager.getResults();
		// URLs for slots 0 and 2 are unchanged, which shows retry left the files that already
		// succeeded alone.
		assertEquals(first.get(0), urls.get(0));
		assertEquals(first.get(2), urls.get(2));
		for (int i = 0; i < 3; i++) {
			// Each file's content is its own name, so fetching the URL proves slot i holds the
			// upload of paths[i].
			try (InputStream in = new URL(urls.get(i)).openStream()) {
				assertEquals(new File(paths.get(i)).getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
	}

	/** A finger pulling from y to y + dy in ten steps and lifting. */
	private static void pull(View v, float y, float dy) {
		// All events share one down time; moves follow at 16 ms steps and the lift at 200 ms. For
		// y = 100, dy = 60 the moves go 106, 112, ... 160.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
		// Runs posted work such as spring-back or refresh callbacks before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Three rows give the list content, so both header and footer pulls have something to act on.
	 */
	private static <T extends ListView> T fill(T list) {
		list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, List.of("1", "2", "3")));
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Checks that XListView and PullToRefreshLayout call refresh once per pull past the threshold,
	 * call load-more only when allowed, and ignore repeat pulls while busy.
	 */
	@Test
	public void pullingListsCallsRefreshAndLoadMore() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> calls = new ArrayList<>();
		XListView x = new XListView(act);
		act.setContentView(x);
		fill(x).setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { calls.add("refresh"); }
			public void onLoadMore() { calls.add("more"); }
		});
		pull(x, 100, 60); // less than the header: springs back
		pull(x, 300, -200); // load-more is off
		assertEquals(List.of(), calls);
		pull(x, 100, 200);
		// Ends the refresh state; otherwise the later pulls would act on a list that is still
		// refreshing.
		x.stopRefresh();
		x.setPullLoadEnable(true);
		pull(x, 300, -200);
		pull(x, 300, -200); // still loading: no second call
		assertEquals(List.of("refresh", "more"), calls);

		// Switches to the message screen's layout, whose refresh_view wraps content_view.
		act.setContentView(R.layout.activity_message);
		PullToRefreshLayout layout = act.findViewById(R.id.refresh_view);
		fill((ListView) act.findViewById(R.id.content_view));
		calls.clear();
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout l) { calls.add("refresh"); }
			public void onLoadMore(PullToRefreshLayout l) { calls.add("more"); }
		});
		pull(layout, 100, 60);
		assertEquals(List.of(), calls);
		pull(layout, 100, 200);
		pull(layout, 100, 200); // refreshing: no second call
		// refreshFinish starts delayed work. The two seconds of virtual time let it settle before
		// the upward load-more pull.
		layout.refreshFinish(PullToRefreshLayout.SUCCEED);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		pull(layout, 300, -200);
		assertEquals(List.of("refresh", "more"), calls);
	}
}
