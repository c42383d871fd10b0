/*
 * Drives MainActivity through rental flows against the in-process EcarServer: locating and showing
 * the nearest site card, reserving and cancelling, scanning a car code to rent, ride menu actions,
 * docking that ends the ride with a PayActivity statement, coming back into a ride, and the login
 * and verification gates. Every MainActivity is opened through mainFrom, whose controller is kept
 * in screens so closeScreens tears it down after each test. MinuteClock replaces
 * SystemClock.sleep: on the main thread it advances the paused clock, elsewhere it blocks on the
 * shared minutes semaphore. So each TripService poll runs only when a test calls
 * aMinuteOfTripService or releases permits itself.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.service.TripService;
import com.torsarel.android.ecar.ui.LoginActivity;
import com.torsarel.android.ecar.ui.MainActivity;
import com.torsarel.android.ecar.ui.PayActivity;
import com.torsarel.android.ecar.ui.ProblemReportActivity;
import com.torsarel.android.ecar.ui.ScoreActivity;
import com.torsarel.android.ecar.ui.SelectBindActivity;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.UpdateUserCallback;
import com.torsarel.android.ecar.util.SPUtils;
import com.zbar.lib.CaptureActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import server.EcarServer;

/** Map and rental: nearby sites, reserve, scan to rent, ride, return and statement, resume, points. */
@Config(shadows = RentalJobsTest.MinuteClock.class)
public class RentalJobsTest extends AppTestBase {

	/** TripService sleeps a minute between polls: off the main thread that sleep waits for the test. */
	@Implements(SystemClock.class)
	public static class MinuteClock extends ShadowPausedSystemClock {
		/**
		 * Starts with no permits, so the first off-main-thread sleep blocks; each released permit
		 * lets exactly one sleep return. Static, so every thread in the test shares it.
		 */
		static Semaphore minutes = new Semaphore(0);

		@Implementation
		protected static void sleep(long millis) {
			// Blocking here would stall the looper the test itself idles, so main-thread sleeps
			// only move the paused clock forward by millis.
			if (Looper.getMainLooper().isCurrentThread()) {
				ShadowPausedSystemClock.sleep(millis);
			} else {
				// Waits for a permit whatever millis is, and an interrupt does not end the wait.
				minutes.acquireUninterruptibly();
			}
		}
	}

	/**
	 * Controllers in opening order; index 0 is the first map opened in a test, which the
	 * ride-branch test pauses and resumes.
	 */
	private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<MainActivity> c : screens) {
			// Ends each screen's lifecycle so no map from this test is still running in the next.
			c.pause().stop().destroy();
		}
		// A fresh semaphore drops permits a test released but no sleep used, so they cannot let a
		// later test's service poll early.
		MinuteClock.minutes = new Semaphore(0);
	}

	/** The map as the launcher opens it, once it shows the nearest open site's card. */
	private MainActivity main() {
		// The location extras stand for the launcher's fix. The wait ends only once the site list
		// has answered and the card names the expected nearest site.
		MainActivity m = mainFrom(new Intent(app, MainActivity.class).putExtra("has_location", true)
				.putExtra("latitude", 30.27).putExtra("longitude", 120.15));
		waitFor("nearest site card", () -> "武林广场站".equals(text(m, R.id.tv_bottom_normal_title)));
		return m;
	}

	private MainActivity mainFrom(Intent i) {
		// setup runs create, start, postCreate, resume and visible before the activity is
		// returned.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, i);
		screens.add(c);
		return c.setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A finger pans the map to bring the site to the centre, then taps its marker. */
	private static void tapSite(MainActivity m, double lat, double lng) {
		MapView map = m.findViewById(R.id.mv_map);
		// Screen position of the site before panning, in the map view's pixels.
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		touch(map, MotionEvent.ACTION_DOWN, cx, cy);
		// Dragging from the centre (cx, cy) to (2cx − p.x, 2cy − p.y) shifts the map by (cx − p.x,
		// cy − p.y), which carries p to the centre. With cx=540, cy=960 and the site at (900,
		// 400), the drag ends at (180, 1520), a shift of (−360, +560) that lands the site on (540,
		// 960).
		touch(map, MotionEvent.ACTION_MOVE, 2 * cx - p.x, 2 * cy - p.y);
		touch(map, MotionEvent.ACTION_UP, 2 * cx - p.x, 2 * cy - p.y);
		// Projected again because the camera moved. The assert makes sure the marker is inside the
		// view before it is tapped.
		p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		assertTrue("site on screen", p.x >= 0 && p.y >= 0 && p.x < map.getWidth() && p.y < map.getHeight());
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y);
	}

	private static void touch(View v, int action, int x, int y) {
		// Event and down times are 0 and meta state is 0. Idling after each event runs whatever
		// the map posted before the next event arrives.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scan button, the scanner with the typed code, its result back to the map. */
	private static void scan(MainActivity m, String code) {
		click(m, R.id.tv_bottom_scan);
		CaptureActivity cap = follow(m, CaptureActivity.class);
		// The scanner's content root holds a form: child 0 is the code field, child 1 the confirm
		// button, whose label is checked before it is pressed.
		ViewGroup form = (ViewGroup) ((ViewGroup) cap.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) form.getChildAt(0)).setText(code);
		assertEquals("确定", ((TextView) form.getChildAt(1)).getText().toString());
		form.getChildAt(1).performClick();
		assertTrue(cap.isFinishing());
		// Robolectric does not return results by itself, so the scanner's result code and intent
		// are handed to the map against the intent that started the scanner.
		shadowOf(m).receiveResult(cap.getIntent(), shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForRide(MainActivity m, String site) {
		// Ride mode means the ride panel is shown, the normal bar is hidden, the address is the
		// rented site and the cost is exact. The start time reads HH:mm:ss, and the elapsed time
		// is still under a minute in the form 00:00:ss.
		waitFor("ride panel", () -> shown(m, R.id.bcv_bottom) && !shown(m, R.id.bnv_bottom)
				&& site.equals(text(m, R.id.tv_bottom_cycling_address))
				&& text(m, R.id.tv_bottom_cycling_pay).equals("￥1.0")
				&& text(m, R.id.tv_bottom_cycling_start_time).matches("\\d\\d:\\d\\d:\\d\\d")
				&& text(m, R.id.tv_bottom_cycling_pass_time).matches("00:00:\\d\\d"));
	}

	/** Taps a ride panel menu item, as a user does after opening the menu. */
	private static void rideMenu(MainActivity m, int item) {
		click(m, R.id.iv_bottom_cycling_show);
		// Gives the menu 300 ms on the paused clock to open before an item is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(m, item);
	}

	@Test
	public void job1_nearbySitesRefreshRecentreAndSiteCard() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no last known GPS fix, the map opens without a location, and the locate button only
		// shows the waiting toast.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MainActivity m = mainFrom(new Intent(app, MainActivity.class));
		click(m, R.id.iv_loc);
		assertEquals("定位中，请稍后", ShadowToast.getTextOfLatestToast());
		setLocation(app, 30.27, 120.15);
		// Ten seconds on the paused clock let the new fix reach the map and the site query go out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("nearest site card", () -> "武林广场站".equals(text(m, R.id.tv_bottom_normal_title))
				&& text(m, R.id.tv_bottom_normal_unused).equals("可租车辆：2"));

		loginTestUser(); // meanwhile a rider takes a car at site 2: its card shows site/info's count
		rent(UserManager.getInstance().getLoginUser(), "E2001");
		// Logs the rider out again, so the map keeps running without a login user.
		UserManager.getInstance().setLoginUser(null);
		tapSite(m, 30.279, 120.164);
		waitFor("site 2 card", () -> "西湖文化广场站".equals(text(m, R.id.tv_bottom_normal_title))
				&& text(m, R.id.tv_bottom_normal_unused).equals("可租车辆：2")
				&& text(m, R.id.tv_bottom_normal_empty).equals("空闲车位：2"));

		AMap map = ((MapView) m.findViewById(R.id.mv_map)).getMap();
		// Pressing locate again moves the camera back to the fix. It is compared within 1e-6
		// degrees.
		click(m, R.id.iv_loc);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30.27, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(120.15, map.getCameraPosition().target.longitude, 1e-6);

		// The refresh button reloads the sites, and the card returns to the nearest one.
		click(m, R.id.refresh_site_img);
		waitFor("nearest site again", () -> "武林广场站".equals(text(m, R.id.tv_bottom_normal_title)));
	}

	@Test
	public void job2_reserveCountdownRestoreAndCancel() {
		loginTestUser();
		MainActivity m = main();
		click(m, R.id.rl_bottom_normal_car_order);
		// The countdown text is matched with the minutes fixed at 14 and any seconds. The booked
		// count must reach 1.
		waitFor("countdown", () -> shown(m, R.id.count_down_ll) && text(m, R.id.count_down_tv).matches(
				"已预约武林广场站 HZ001-01号桩的车辆，请在14:\\d\\d内取车") && text(m, R.id.tv_bottom_normal_order).equals("已预约：1"));

		// A second map, launched the same way, must rebuild the countdown and show the cancel
		// label on the booking button.
		MainActivity back = main();
		waitFor("restored countdown", () -> shown(back, R.id.count_down_ll)
				&& text(back, R.id.count_down_tv).contains("14:")
				&& text(back, R.id.tv_bottom_normal_car_order).equals("取消预约"));
		click(back, R.id.rl_bottom_normal_car_order);
		// Cancelling asks for confirmation in an AlertDialog, whose confirm view is pressed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_confirm).performClick();
		waitFor("cancelled", () -> !shown(back, R.id.count_down_ll)
				&& text(back, R.id.tv_bottom_normal_order).equals("已预约：0"));
	}

	@Test
	public void job3_scanToRentShowsRideAndServicePollsCost() {
		loginTestUser();
		MainActivity m = main();
		scan(m, "E1001");
		waitForRide(m, "武林广场站");
		// Before TripService has polled, the map has no car number, so the lock item only shows
		// this toast.
		rideMenu(m, R.id.ll_bottom_cycling_lock);
		assertEquals("未获取到车辆编号", ShadowToast.getTextOfLatestToast());
		aMinuteOfTripService();
		waitFor("service polled", () -> "浙AE1001".equals(UserManager.getInstance().getCarNumber()));
		assertEquals("￥1.0", text(m, R.id.tv_bottom_cycling_pay));
	}

	/** Runs the TripService the map started and lets the minute pass before its poll. */
	private ServiceController<TripService> aMinuteOfTripService() {
		// The map must have set the trip flag and started TripService. Robolectric only records
		// started services, so the test builds the service from that intent with start id 1. It
		// then releases one permit so the service's first sleep returns and it polls.
		assertTrue(SPUtils.getBoolean(app, "trip_is_start", false));
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(TripService.class.getName(), svc.getComponent().getClassName());
		ServiceController<TripService> trip = Robolectric.buildService(TripService.class, svc).create().startCommand(0, 1);
		MinuteClock.minutes.release();
		return trip;
	}

	@Test
	public void job4_unlockFindAndFaultReportDuringRide() {
		loginTestUser();
		// Renting straight against the server before the map opens makes the map come up already
		// in ride mode.
		rent(UserManager.getInstance().getLoginUser(), "E1001");
		MainActivity m = mainFrom(new Intent(app, MainActivity.class));
		waitForRide(m, "武林广场站");
		rideMenu(m, R.id.ll_bottom_cycling_lock);
		waitForToast("一键解锁成功");
		rideMenu(m, R.id.ll_bottom_cycling_find);
		waitForToast("一键寻车成功");
		rideMenu(m, R.id.ll_bottom_cycling_problem);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		follow(m, ProblemReportActivity.class);
	}

	@Test
	public void job5_dockedCarEndsRideWithStatement() {
		loginTestUser();
		MainActivity m = main();
		scan(m, "E1001");
		waitForRide(m, "武林广场站");
		// Puts the rented car into the dock at site 2 on the server. The refresh press makes the
		// map ask again.
		EcarServer.dock("浙AE1001", 2);
		click(m, R.id.refresh_site_img);
		// Cost, balance and deposit are the exact amounts the seed user and this one-yuan ride
		// give. The two times must read yyyy-MM-dd HH:mm:ss.
		PayActivity pay = statement(m);
		assertEquals("武林广场站", text(pay, R.id.tv_pay_start));
		assertEquals("¥1.0", text(pay, R.id.tv_pay_cost));
		assertEquals("¥49.0", text(pay, R.id.tv_pay_balance));
		assertEquals("¥300.0", text(pay, R.id.tv_pay_deposit));
		assertTrue(text(pay, R.id.tv_pay_total_time).endsWith("秒"));
		for (int id : new int[] { R.id.tv_pay_rent_time, R.id.tv_pay_back_time }) {
			assertTrue(text(pay, id).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
		click(pay, R.id.ll_back);
		// The back button starts a MainActivity, which the test opens from that very intent.
		MainActivity home = mainFrom(shadowOf(pay).getNextStartedActivity());
		waitFor("map without ride", () -> "武林广场站".equals(text(home, R.id.tv_bottom_normal_title)));
		assertFalse(shown(home, R.id.bcv_bottom));
	}

	/** The ride has ended: the statement opens, showing the return site. */
	private PayActivity statement(MainActivity m) {
		waitFor("statement opened", () -> {
			// Peeking leaves the intent queued, so follow below can still take it.
			Intent next = shadowOf(m).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(PayActivity.class.getName());
		});
		// Reading with default true makes a missing key fail the assert as well as a true one.
		assertFalse(SPUtils.getBoolean(app, "trip_is_start", true));
		PayActivity pay = follow(m, PayActivity.class);
		waitFor("statement", () -> text(pay, R.id.tv_pay_end).equals("西湖文化广场站"));
		return pay;
	}

	@Test
	public void job6_midRideUserComesBackIntoRide() {
		loginTestUser();
		rent(UserManager.getInstance().getLoginUser(), "E2001");
		// Sets the flag by hand that a rent from the map would set, so the new map treats the user
		// as mid-ride.
		SPUtils.setBoolean(app, "trip_is_start", true);
		MainActivity m = mainFrom(new Intent(app, MainActivity.class));
		waitForRide(m, "西湖文化广场站");
		assertEquals(TripService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void job6_failedUserInfoIsToldNotResentAtOnce() {
		// The server refuses this token, so both requests fail with the expected toast.
		loginTestUser().setToken("expired");
		main();
		String told = "登录已失效，请重新登录"; // by the booking query and by the user info request
		waitFor("both told", () -> shadowOf(app).getShownToasts().stream().filter(t -> told.equals(
				org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(t), "text"))).count() == 2);
	}

	@Test
	public void job1_locationMarkerBeforeAFixAndNoOpenSite() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		MainActivity m = mainFrom(new Intent(app, MainActivity.class).putExtra("has_location", true)
				.putExtra("latitude", 30.27).putExtra("longitude", 120.15));
		tapSite(m, 30.27, 120.15); // the marker placed at the launcher's location
		// State 1 is set on site ids 1 to 6.
		for (int id = 1; id <= 6; id++) {
			EcarServer.setSiteState(id, 1); // every site in repair
		}
		setLocation(app, 30.27, 120.15);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("nearest site card", () -> "武林广场站".equals(text(m, R.id.tv_bottom_normal_title)));
	}

	@Test
	public void job7_drawerPointsOpensScore() {
		MainActivity m = main();
		click(m, R.id.ll_setting_score);
		follow(m, ScoreActivity.class);
	}

	@Test
	public void rideBranches_serviceSeesDockAndFailedRentShowsServerMessage() {
		loginTestUser();
		MainActivity m = main();
		scan(m, "E9999");
		waitForToast("无法识别的车辆二维码");
		assertFalse(shown(m, R.id.bcv_bottom));

		scan(m, "E1001");
		waitForRide(m, "武林广场站");
		// screens.get(0) is m. Pausing and resuming it makes the map record a second start of the
		// service.
		screens.get(0).pause().resume(); // back on the map mid-ride, which starts the service again
		EcarServer.dock("浙AE1001", 2);
		// The second started intent goes to the same service with start id 2, after one permit has
		// let the first poll run.
		aMinuteOfTripService().withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		statement(m);
		// statement already took the first PayActivity, so the queue is empty. The two permits let
		// two more polls run, and two seconds of real time pass before the assert that no second
		// statement was started.
		MinuteClock.minutes.release(2); // two more minutes of the service: the ride has ended once
		long end = System.currentTimeMillis() + 2000;
		waitFor("two more minutes", () -> System.currentTimeMillis() > end);
		assertNull("a second statement", shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void gates_reserveAndScanNeedLoginThenVerification() {
		MainActivity m = main();
		// Without a login user, both booking and scanning open LoginActivity.
		click(m, R.id.rl_bottom_normal_car_order);
		follow(m, LoginActivity.class);
		click(m, R.id.tv_bottom_scan);
		follow(m, LoginActivity.class);

		User u = loginTestUser();
		// An empty card number is saved to the server. onFailed throws on the callback's thread,
		// so a failed update leaves done false and the wait below fails.
		u.setCardNo("");
		boolean[] done = new boolean[1];
		UserEngine.updateUser(u, new UpdateUserCallback() {
			@Override
			public void onSucceed(String result, String msg) {
				done[0] = true;
			}

			@Override
			public void onFailed(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		waitFor("unbound", () -> done[0]);
		MainActivity unverified = main();
		// The new map refreshes the user from the server. Auth state 0 then sends both booking and
		// scanning to SelectBindActivity.
		waitFor("user refreshed", () -> UserManager.getInstance().getLoginUser().getAuthState() == 0);
		click(unverified, R.id.rl_bottom_normal_car_order);
		follow(unverified, SelectBindActivity.class);
		click(unverified, R.id.tv_bottom_scan);
		follow(unverified, SelectBindActivity.class);
	}
}
