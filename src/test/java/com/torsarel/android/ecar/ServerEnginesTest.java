/*
 * Drives the app's engine classes directly against the in-process EcarServer, without any screen.
 * Each call's callback is captured into a Res, and the test thread polls until the answer lands.
 * The tests check both the payloads and the numeric failure codes that callers branch on: 7 for a
 * wrong login code, 72 for an unknown phone, 4 for no reservation, -10000 for a missing or stale
 * token, and -99999 for an empty reply. Within a test, steps build on the server's state: the
 * logged-in user, their 350 balance, a reservation or a ride.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.torsarel.android.ecar.bean.*;
import com.torsarel.android.ecar.common.update.request.Version;
import com.torsarel.android.ecar.engine.*;
import com.torsarel.android.ecar.engine.callback.*;
import java.util.List;
import org.junit.Test;
import server.EcarServer;

/** The app's engines against the replacement server: one round trip per area, and the failures callers branch on. */
public class ServerEnginesTest extends AppTestBase {

	/** What one engine call answered. */
	static class Res<T> {
		/**
		 * Volatile because the callback can run on another thread while waitFor polls here. The
		 * answer fields are written before done is set, so once done reads true, value, code and
		 * msg are visible too.
		 */
		volatile boolean done;
		T value;
		/**
		 * code stays 0 on success, because ok(T, String) never touches it. totalPage is filled
		 * only by the messages test's onPage.
		 */
		int code, totalPage;
		String msg;

		void ok(T v, String m) {
			value = v;
			msg = m;
			done = true;
		}

		void fail(int c, String m) {
			code = c;
			msg = m;
			done = true;
		}

		/**
		 * Returns this so a caller can read .code or .msg off the awaited answer in one
		 * expression.
		 */
		Res<T> await() {
			waitFor("answer", () -> done);
			return this;
		}

		/**
		 * Waits for the answer, then fails the test with the server's message unless the code is
		 * still 0. It returns the payload.
		 */
		T ok() {
			await();
			assertEquals("failed: " + msg, 0, code);
			return value;
		}
	}

	/**
	 * Adapts a Res to StringCallback, so the several engines that answer with a plain string share
	 * one capture.
	 */
	private static StringCallback str(Res<String> r) {
		return new StringCallback() {
			public void onSucceed(String t, String m) { r.ok(t, m); }
			public void onFailed(int c, String m) { r.fail(c, m); }
		};
	}

	private static LoginCallback login(Res<User> r) {
		return new LoginCallback() {
			public void onSucceed(User t, String m) { r.ok(t, m); }
			public void onFailed(int c, String m) { r.fail(c, m); }
		};
	}

	/**
	 * Blocks until the rent info arrives and asserts it succeeded. The member id goes as a string
	 * because the engine takes string ids.
	 */
	private static RentInfo rentInfo(int memberId) {
		Res<RentInfo> r = new Res<>();
		CarEngine.requestRentInfo(memberId + "", new RentInfoCallback() {
			public void onSucceed(RentInfo t, String m) { r.ok(t, m); }
			public void onFailed(int c, String m) { r.fail(c, m); }
		});
		return r.ok();
	}

	/**
	 * Fetches the user as the server has it now, using the user's own token. The tests read the
	 * balance and borrow state from it.
	 */
	private static User info(User u) {
		Res<User> r = new Res<>();
		UserEngine.requestUser(u.getId() + "", u.getToken(), new UserInfoCallBack() {
			public void onSucceed(User t, String m) { r.ok(t, m); }
			public void onFailed(int c, String m) { r.fail(c, m); }
		});
		return r.ok();
	}

	@Test
	public void loginWithIssuedCodeAndItsFailures() {
		Res<String> sms = new Res<>();
		UserEngine.getVerifyCode(TEST_PHONE, "1", str(sms));
		sms.ok();
		// lastCode reads the verify code the server issued for this phone, so the test can log in
		// without an SMS.
		String code = EcarServer.lastCode(TEST_PHONE);
		Res<User> wrong = new Res<>();
		// Picks a code sure to differ from the issued one. If the server issued "000000" it sends
		// "111111"; for any other code, such as "482913", it sends "000000" and expects code 7.
		UserEngine.login(TEST_PHONE, code.equals("000000") ? "111111" : "000000", true, login(wrong));
		assertEquals(7, wrong.await().code);
		Res<User> in = new Res<>();
		UserEngine.login(TEST_PHONE, code, true, login(in));
		User u = in.ok();
		// The test phone is the first user, id 1, and its balance starts at 350.
		assertEquals(1, u.getId());
		assertEquals(TEST_PHONE, u.getCode());
		assertFalse(u.getToken().isEmpty());
		assertEquals(350f, info(u).getTotalMoney(), 0.01);

		// an unknown phone: 72 for the code (LoginActivity opens Register) and for the login (it opens the protocol)
		Res<String> unknownSms = new Res<>();
		UserEngine.getVerifyCode("13900000001", "1", str(unknownSms));
		assertEquals(72, unknownSms.await().code);
		Res<User> unknown = new Res<>();
		UserEngine.login("13900000001", "123456", true, login(unknown));
		assertEquals(72, unknown.await().code);
	}

	@Test
	public void nearbySitesMessagesAndVersion() {
		// Two query points; the second is expected to have site 5 as its nearest site.
		for (double[] p : new double[][] { { 30.27, 120.15 }, { 30.243, 120.176 } }) {
			Res<List<SiteData>> r = new Res<>();
			SiteEngine.getNearSite(p[0], p[1], new SiteDataListCallback() {
				public void onSucceed(List<SiteData> t, String m) { r.ok(t, m); }
				public void onFailed(int c, String m) { r.fail(c, m); }
			});
			List<SiteData> sites = r.ok();
			assertEquals(6, sites.size());
			double last = -1;
			for (SiteData s : sites) {
				// Measures distance on a flat approximation, scaling longitude by cos(latitude) so
				// degrees east count shorter than degrees north. At 30.27° the factor is about
				// 0.864. Starting last at -1 lets the first site pass; each later site must be no
				// nearer than the one before.
				double d = Math.hypot(s.getSiteInfo().getLatitude() - p[0],
						(s.getSiteInfo().getLongitude() - p[1]) * Math.cos(Math.toRadians(p[0])));
				assertTrue("not in distance order", d >= last);
				last = d;
			}
			// Exact comparison of doubles is sound here because p[0] is the same literal that was
			// written in the array.
			if (p[0] == 30.243) {
				assertEquals(5, sites.get(0).getSiteInfo().getId());
			}
		}

		// messages come 10 a page, with totalPage for the load-more stop
		int[] sizes = new int[3];
		for (int page = 1; page <= 2; page++) {
			Res<List<Announcement>> r = new Res<>();
			MessageEngine.requestMessages(1, page, new AnnouncementCallback() {
				public void onSucceed(List<Announcement> t, String m) { r.ok(t, m); }
				public void onFailed(int c, String m) { r.fail(c, m); }
				// Only the third argument, the page count, is kept. Both pages must report 2.
				public void onPage(int i, int cur, int all, int total) { r.totalPage = all; }
			});
			sizes[page] = r.ok().size();
			assertEquals(2, r.totalPage);
		}
		assertArrayEquals(new int[] { 0, 10, 2 }, sizes);

		// Sets the server's offered version to 2.1.3 and marks it forced; the app then asks as
		// version 1.0.0.
		EcarServer.setVersion("2.1.3", true, null);
		Res<Version> v = new Res<>();
		UpdateEngine.getAppUpdate("1.0.0", new UpdateCallback() {
			public void onSucceed(Version t, String m) { v.ok(t, m); }
			public void onFailed(int c, String m) { v.fail(c, m); }
		});
		assertEquals("2.1.3", v.ok().getAppVersion());
		assertTrue(v.value.isForceUpdate());
		assertTrue(v.value.getRestoreUrl().startsWith(ServerConfig.SERVER_URL));
	}

	@Test
	public void reserveThenCancel() {
		User u = loginTestUser();
		String id = u.getId() + "";
		Res<String> order = new Res<>();
		// Reserves at site "1". The success payload is the reserved pile's number.
		CarEngine.orderCar(id, "1", u.getToken(), new OrderCarCallBack() {
			public void onSucceed(String t, String m) { order.ok(t, m); }
			public void onFailed(int c, String m) { order.fail(c, m); }
		});
		assertEquals("HZ001-01", order.ok());
		AppointmentInfo held = appointment(u).ok();
		// State 0 is what a held reservation reports, at the same site and pile as the order.
		assertEquals(0, held.getState());
		assertEquals(1, held.getSiteId());
		assertEquals("HZ001-01", held.getElecpileNumber());
		Res<SiteData> site = new Res<>();
		SiteEngine.getSiteInfo("1", new SiteDataDetailCallBack() {
			public void onSucceed(SiteData t, String m) { site.ok(t, m); }
			public void onFailed(int c, String m) { site.fail(c, m); }
		});
		// The reservation shows in the site's stats as one order; the park count is expected to be
		// 1 as well.
		assertEquals(1, site.ok().getSiteStat().getOrderNum());
		assertEquals(1, site.value.getSiteStat().getParkNum());

		Res<String> cancel = new Res<>();
		CarEngine.cancleOrder(id, u.getToken(), str(cancel));
		cancel.ok();
		// no reservation: code 4, which the bottom panels take silently
		assertEquals(4, appointment(u).await().code);
	}

	/**
	 * Returns the Res unawaited, so each caller chooses ok() for success or await().code for the
	 * failure.
	 */
	private static Res<AppointmentInfo> appointment(User u) {
		Res<AppointmentInfo> r = new Res<>();
		CarEngine.requestAppointmentInfo(u.getId() + "", u.getToken(), new AppointmentInfoCallback() {
			public void onSucceed(AppointmentInfo t, String m) { r.ok(t, m); }
			public void onFailed(int c, String m) { r.fail(c, m); }
		});
		return r;
	}

	@Test
	public void rentDockThenTripAndBill() {
		User u = loginTestUser();
		Res<String> rent = new Res<>();
		// Scans car E1001 to rent it. While riding, the rent info shows the car out of any pile
		// and the user flagged as borrowing.
		CarEngine.sweepRentCar(u.getId() + "", "E1001", u.getToken(), str(rent));
		rent.ok();
		RentInfo riding = rentInfo(u.getId());
		assertFalse(riding.isCarInElecpile());
		assertEquals("浙AE1001", riding.getCarNumber());
		assertTrue(info(u).isBorrowState());

		// The server ends the ride by docking the car at site 2. After that, the rent info carries
		// the return site, a charge and a distance.
		EcarServer.dock("浙AE1001", 2);
		RentInfo done = rentInfo(u.getId());
		assertTrue(done.isCarInElecpile());
		assertEquals("西湖文化广场站", done.getInSiteName());
		assertTrue(done.getMoney() > 0 && done.getDistanc() > 0);

		Res<List<TripItinerary>> trips = new Res<>();
		TripEngine.getTrips(u.getId() + "", "1", u.getToken(), new TripsCallback() {
			public void onSucceed(List<TripItinerary> t, String m) { trips.ok(t, m); }
			public void onFailed(int c, String m) { trips.fail(c, m); }
		});
		assertEquals(1, trips.ok().size());
		TripItinerary trip = trips.value.get(0);
		assertEquals("武林广场站", trip.getOutSiteName());
		// The trip list gives money as a string, so it is parsed before comparing to the ride's
		// charge within 0.001.
		assertEquals(done.getMoney(), Float.parseFloat(trip.getMoney()), 0.001);
		assertEquals(done.getDistanc(), trip.getDistance());

		List<ConsumeRecord> bills = bills(u);
		// The newest bill comes first; transCode 2 is the ride charge, for the same amount and
		// plate as the ride.
		assertEquals(2, bills.get(0).getTransLog().getTransCode());
		assertEquals(done.getMoney(), bills.get(0).getTransLog().getMoney(), 0.001);
		assertEquals("浙AE1001", bills.get(0).getBorrowedLog().getCarNumber());
		User after = info(u);
		assertFalse(after.isBorrowState());
		// The ride's charge comes straight off the 350 starting balance, and the borrow flag is
		// cleared.
		assertEquals(350f - done.getMoney(), after.getTotalMoney(), 0.01);
	}

	private static List<ConsumeRecord> bills(User u) {
		Res<List<ConsumeRecord>> r = new Res<>();
		UserEngine.getConsumeList(u.getId() + "", "1", u.getToken(), new ConsumeListCallBack() {
			public void onSucceed(List<ConsumeRecord> t, String m) { r.ok(t, m); }
			public void onFailed(int c, String m) { r.fail(c, m); }
		});
		return r.ok();
	}

	@Test
	public void withdrawAboveBalanceRefused() {
		User u = loginTestUser();
		Res<String> above = new Res<>();
		// 350.5 is 0.5 over the 350 balance, so the server refuses with its over-balance message
		// and the balance stays untouched.
		WithdrawEngine.withdraw(u.getId() + "", "350.5", "1", "alipay@test", u.getToken(), str(above));
		assertTrue(above.await().code != 0);
		assertEquals("提现金额超出账户余额", above.msg);
		assertEquals(350f, info(u).getTotalMoney(), 0.01);

		Res<String> ok = new Res<>();
		// A 50 withdrawal is accepted. The total drops to 300 and 50 moves to frozen money. The
		// newest bill records it with transCode 3, subTransCode 300 and state -1.
		WithdrawEngine.withdraw(u.getId() + "", "50", "1", "alipay@test", u.getToken(), str(ok));
		ok.ok();
		User after = info(u);
		assertEquals(300f, after.getTotalMoney(), 0.01);
		assertEquals(50f, after.getFreezeMoney(), 0.01);
		ConsumeRecord.TransLogBean log = bills(u).get(0).getTransLog();
		assertEquals(3, log.getTransCode());
		assertEquals(300, log.getSubTransCode());
		assertEquals(-1, log.getState());
	}

	@Test
	public void missingOrStaleTokenFails() {
		// nothing saved: the engine answers -10000 without a request and broadcasts token_invalidate
		Res<String> none = new Res<>();
		CarEngine.sweepRentCar("1", "E1001", null, str(none));
		assertEquals(-10000, none.await().code);
		// Only the most recent broadcast is checked, so earlier broadcasts from setup do not
		// matter.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.torsarel.android.ecar.broadcast.token_invalidate", sent.get(sent.size() - 1).getAction());

		// a token the server no longer knows (another login replaced it) is refused by the server
		User u = loginTestUser();
		String old = u.getToken();
		loginTestUser();
		Res<String> stale = new Res<>();
		WithdrawEngine.withdraw(u.getId() + "", "1", "1", "alipay@test", old, str(stale));
		assertEquals(-10000, stale.await().code);
	}

	@Test
	public void emptyRepliesFail() throws Exception {
		// From here on every HTTP call receives an empty body. Three paths are then checked: an
		// engine POST, a direct GET through BasePostApi, and the native bridge, which is fed an
		// empty JSON reply for a callback registered under "empty". Each must answer -99999.
		answerEveryCall("");
		Res<String> post = new Res<>(), get = new Res<>(), ndk = new Res<>();
		UserEngine.getVerifyCode(TEST_PHONE, "1", str(post));
		// The URL only has to reach the server; the reply is empty whatever it names.
		new com.torsarel.android.ecar.engine.base.BasePostApi().httpGet(ServerConfig.SERVER_URL + "app/ver.json", null, str(get));
		NativeRequest.getInstance().mCallbacks.put("empty", str(ndk));
		NativeRequest.getInstance().responseJson("empty", "");
		for (Res<String> r : List.of(post, get, ndk)) {
			assertEquals(-99999, r.await().code);
		}
	}
}
