/*
 * Exercises the trips and messages screens and push delivery through real activities, with
 * EcarServer answering. Trips are made on the server by renting E1001 and docking it back; the
 * lists are then read through their wrapped adapters. Offline cases null the active network and
 * reopen a screen to see its saved copy. Gestures are raw touch sequences from drag(). Push tests
 * send receiver broadcasts and run the push intent service, then count new-message broadcasts and
 * check the dialog on the open screen.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.receiver.PushMessageReceiver;
import com.torsarel.android.ecar.ui.AboutActivity;
import com.torsarel.android.ecar.service.MyPushIntentService;
import com.torsarel.android.ecar.ui.MainActivity;
import com.torsarel.android.ecar.ui.MessageActivity;
import com.torsarel.android.ecar.ui.MessageDetailActivity;
import com.torsarel.android.ecar.ui.MyTripActivity;
import com.torsarel.android.ecar.util.SPUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import server.EcarServer;

/** My trips, messages and push payloads, against the in-process server. */
public class TripsMessagesTest extends AppTestBase {

	@Test
	public void myTripsListsDockedTripsAndShowsSavedCopyOffline() {
		User u = loginTestUser();
		// One ride, docked back at site 1, so start and end names are expected to match.
		rentAndDock(u, 1);
		MainActivity main = openMain();
		click(main, R.id.ll_setting_trip);
		MyTripActivity trips = follow(main, MyTripActivity.class);
		ListView lv = trips.findViewById(R.id.refresh_lv);
		waitFor("trip row", () -> rows(lv) == 1);
		// Builds the first row fresh, with no view to recycle, from the adapter under the list's
		// header and footer.
		View row = wrapped(lv).getView(0, null, lv);
		// The cost is expected as digits, a point, one decimal and the currency suffix.
		assertTrue(text(row, R.id.cost_tv).matches("\\d+\\.\\d元"));
		assertEquals(text(row, R.id.start_point_tv), text(row, R.id.end_point_tv));

		goOffline();
		// A screen opened with no network must still show the one saved trip, and a pull to
		// refresh only toasts the disconnect message.
		MyTripActivity offline = open(MyTripActivity.class);
		ListView olv = offline.findViewById(R.id.refresh_lv);
		assertEquals(1, rows(olv));
		drag(olv, 400);
		waitForToast(app.getString(R.string.net_disconnect));
	}

	@Test
	public void tripPagesStopAtTheLastPage() {
		User u = loginTestUser();
		// Eleven trips fill page 1 with 10 rows and page 2 with 1. A third footer click finds no
		// page 3, toasts, and keeps all 11 rows.
		rentAndDock(u, 11);
		MyTripActivity trips = open(MyTripActivity.class);
		ListView lv = trips.findViewById(R.id.refresh_lv);
		waitFor("first page", () -> rows(lv) == 10);
		click(trips, R.id.xlistview_footer_content);
		waitFor("second page", () -> rows(lv) == 11);
		click(trips, R.id.xlistview_footer_content);
		waitForToast("没有更多旅程信息");
		assertEquals(11, rows(lv));
		drag(lv, 400); // pull to refresh: page 1 again
		waitFor("refreshed", () -> rows(lv) == 10);
	}

	@Test
	public void messagesListFromServerOpenInDetail() {
		loginTestUser();
		MainActivity main = openMain();
		click(main, R.id.rl_right);
		MessageActivity msgs = follow(main, MessageActivity.class);
		ListView lv = msgs.findViewById(R.id.content_view);
		// The adapter may not exist yet, hence the null check. Page 1 holds 10 messages.
		waitFor("messages", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// Position 1 is expected to be the real-name reminder whose title and content are checked
		// below.
		shadowOf(lv).performItemClick(1);
		MessageDetailActivity detail = follow(msgs, MessageDetailActivity.class);
		View d = detail.getWindow().getDecorView();
		assertEquals("实名认证提醒", text(d, R.id.tv_message_detail_title));
		assertTrue(text(d, R.id.tv_message_detail_content).startsWith("租车前请先完成实名认证"));
	}

	@Test
	public void messagePagesLoadMoreUntilTheLastAndRefresh() {
		loginTestUser();
		MessageActivity msgs = open(MessageActivity.class);
		ListView lv = msgs.findViewById(R.id.content_view);
		View layout = msgs.findViewById(R.id.refresh_view);
		waitFor("page 1", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		EcarServer.stop(); // a failed page 2 keeps the list and is asked for again
		// Each load-more gesture is preceded by 1.1 s of main-looper time, and the list is
		// scrolled to its last row so the upward drag reaches the load-more area.
		idle(1100);
		toBottom(lv);
		drag(layout, -600);
		// Even with the server down, the load state reads load_succeed once page 2 has failed; the
		// 10 rows stay.
		waitFor("page 2 failed", () -> text(layout, R.id.loadstate_tv).equals(app.getString(R.string.load_succeed)));
		assertEquals(10, lv.getAdapter().getCount());
		EcarServer.start();
		idle(1100);
		toBottom(lv);
		drag(layout, -600);
		waitFor("page 2", () -> lv.getAdapter().getCount() == 12);
		idle(1100);
		toBottom(lv);
		drag(layout, -600);
		waitForToast("没有更多数据");
		assertEquals(12, lv.getAdapter().getCount());
		idle(1100);
		// Back at the top, a downward drag refreshes and drops the list back to page 1's 10 rows.
		lv.setSelection(0);
		idle(0);
		drag(layout, 600);
		waitFor("refreshed", () -> lv.getAdapter().getCount() == 10);
	}

	@Test
	public void tripsOpenedOfflineLoadMoreOnceOnline() {
		User u = loginTestUser();
		rentAndDock(u, 11);
		ListView saved = open(MyTripActivity.class).findViewById(R.id.refresh_lv);
		// Opening once online saves the first page locally for the offline open below.
		waitFor("first page saved", () -> rows(saved) == 10);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live NetworkInfo is kept so it can be restored as-is after going offline.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		goOffline();
		MyTripActivity trips = open(MyTripActivity.class);
		ListView lv = trips.findViewById(R.id.refresh_lv);
		assertEquals(10, rows(lv));
		// Network restored, the screen opened offline must fetch page 2 on the footer click and
		// reach 11 rows.
		shadowOf(cm).setActiveNetworkInfo(online);
		click(trips, R.id.xlistview_footer_content);
		waitFor("second page", () -> rows(lv) == 11);
	}

	@Test
	public void pushPayloadsBecomeMessagesShownOnTheOpenScreen() {
		Intent id = new Intent().setComponent(new ComponentName(app, PushMessageReceiver.class));
		// Action 10002 carries the push client id, which the receiver stores under push_client_id.
		app.sendBroadcast(id.putExtra("action", 10002).putExtra("clientid", "cid-7"));
		idle(0);
		assertEquals("cid-7", SPUtils.getString(app, "push_client_id", null));

		open(AboutActivity.class);
		Intent payload = new Intent().setComponent(new ComponentName(app, PushMessageReceiver.class))
				.putExtra("action", 10001).putExtra("payload", "{\"title\":\"还车\",\"content\":\"已还车\"}".getBytes());
		app.sendBroadcast(payload);
		idle(0);
		// One new-message broadcast follows, and the open screen shows the dialog.
		assertEquals(1, newMessageBroadcasts());
		android.app.Dialog shown = assertPushShown("还车", "已还车");
		// Confirming dismisses the dialog.
		shown.findViewById(R.id.tv_confirm).performClick();
		assertFalse(shown.isShowing());

		Intent umeng = new Intent(app, MyPushIntentService.class)
				.putExtra("body", "{\"body\":{\"title\":\"公告\",\"text\":\"新站点开通\"}}");
		// The same message path, fed from the service with a nested body object; the service runs
		// off the main thread, hence the wait.
		Robolectric.buildIntentService(MyPushIntentService.class, umeng).create().startCommand(0, 1);
		waitFor("umeng message", () -> newMessageBroadcasts() == 2);
		idle(0);
		assertPushShown("公告", "新站点开通");
		// Shown messages are taken off the receiver's list, so nothing stays queued.
		assertTrue(PushMessageReceiver.getMessages().isEmpty());

		// a blank payload is kept as its raw text, as any payload that is not JSON
		app.sendBroadcast(payload.putExtra("payload", " ".getBytes()));
		idle(0);
		assertEquals(3, newMessageBroadcasts());
	}

	private static android.app.Dialog assertPushShown(String title, String content) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(title, ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(content, ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		return d;
	}

	/**
	 * Counts every such broadcast since the test began, so the totals rise 1, 2, 3 across the
	 * test.
	 */
	private long newMessageBroadcasts() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.torsarel.qtqx.new_coming_message".equals(i.getAction())).count();
	}

	/** Rents E1001 through the app's engine and docks it back at site 1, n times. */
	private static void rentAndDock(User u, int n) {
		// Each pass rents through the app and docks at site 1, so n calls leave n finished trips.
		for (int i = 0; i < n; i++) {
			rent(u, "E1001");
			EcarServer.dock("浙AE1001", 1);
		}
	}

	static MainActivity openMain() {
		// Opens the main screen with a location already in its extras, at the same point StartApp
		// uses.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("has_location", true).putExtra("latitude", 30.27).putExtra("longitude", 120.15);
		return open(MainActivity.class, i);
	}

	private void goOffline() {
		// A null active network is how the app's connectivity check sees offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static ListAdapter wrapped(ListView lv) {
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter; the
		// rows live in the wrapped adapter.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int rows(ListView lv) {
		// -1 before any adapter exists, so a waitFor comparing against a count stays false until
		// the list is set up.
		return lv.getAdapter() == null ? -1 : wrapped(lv).getCount();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	private static void toBottom(ListView lv) {
		// Idling after setSelection lets the list lay out at its last row before a gesture.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		idle(0);
	}

	/** A finger drag down (dy > 0) or up on the view, in steps, then lifted. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts at y 50; an upward one starts at 50 - dy, so both stay in
		// positive space. For dy -600 that is 650 down to 50.
		float y = dy > 0 ? 50 : 50 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves, 10 ms apart, each a tenth of dy further, then the lift at 120 ms and an idle
		// so the gesture's work runs.
		for (int s = 1; s <= 10; s++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, 100, y + dy * s / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
		idle(0);
	}
}
