/*
 * Common setup for every app test: each test runs against a fresh in-process EcarServer, with the
 * app's statics reset, its permissions granted and a GPS fix set. A file lock in the temp
 * directory serialises JVMs, because the server's port is fixed. setUpApp takes the lock before
 * starting the server, and tearDownApp stops any servers before releasing it. The helpers drive
 * the app's own engines and screens and wait on their async answers by polling waitFor, which
 * advances the paused main looper while network threads run in real time.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.engine.UserEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.engine.callback.LoginCallback;
import com.torsarel.android.ecar.util.ContextHelper;
import com.torsarel.android.ecar.util.SPUtils;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import server.EcarServer;

/**
 * Runs each test against a fresh in-process replacement server, with the device's location set
 * and the app's permissions granted, as a user's phone would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Phone number of the seed account that loginTestUser signs in with.
	 */
	public static final String TEST_PHONE = "10000000000";

	/**
	 * The current test's application, set in setUpApp before anything else uses it.
	 */
	protected Application app;
	/** The server's port is fixed, so test JVMs running side by side take turns on it. */
	private static java.nio.channels.FileLock portLock;

	@Before
	public void setUpApp() throws java.io.IOException {
		// lock() blocks until another JVM holding the same file lets go, so only one JVM at a time
		// starts a server on the port.
		portLock = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "ecar-server.lock"),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
		// Stopping first clears any server left running, so start gets a free port.
		EcarServer.stop();
		EcarServer.start();
		app = RuntimeEnvironment.getApplication();
		// The singletons are cleared and then given this test's application as context.
		resetStatics();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The device reports this fix before any screen asks for a location.
		setLocation(app, 30.2700, 120.1500);
	}

	@After
	public void tearDownApp() throws java.io.IOException {
		// The plain server exists only if the test called answerEveryCall. It must stop here so
		// the next test can bind the port.
		if (plain != null) {
			plain.stop(0);
			plain = null;
		}
		EcarServer.stop();
		// Released only after both servers are down, so the next JVM finds the port free.
		portLock.release();
		portLock.channel().close();
	}

	/**
	 * Created on the first answerEveryCall and reused by later calls.
	 */
	private com.sun.net.httpserver.HttpServer plain;
	/**
	 * Volatile because the test thread sets it and the server's handler thread reads it.
	 */
	private volatile String plainBody;

	/** Stops the replacement server and answers every call on its port 200 with body, as a broken backend would. */
	protected void answerEveryCall(String body) throws java.io.IOException {
		plainBody = body;
		// Later calls only swap plainBody, so one server answers with whatever body was set last.
		if (plain == null) {
			EcarServer.stop();
			// Binds the port of ServerConfig.SERVER_URL; a backlog of 0 leaves the queue length to
			// the system default.
			plain = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(
					java.net.URI.create(com.torsarel.android.ecar.engine.ServerConfig.SERVER_URL).getPort()), 0);
			plain.createContext("/", ex -> {
				// The request body is read fully before answering.
				ex.getRequestBody().readAllBytes();
				byte[] b = plainBody.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				// HttpServer takes -1 as "no body", so an empty string is sent with no content;
				// any other body is sent with its exact byte length.
				ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			plain.start();
		}
	}

	/** The app's singletons keep the first application's context; each test gets its own. */
	static void resetStatics() {
		// Each pair is a class under the app package and a static field set to null, so the next
		// use rebuilds it with this test's context.
		String p = "com.torsarel.android.ecar.";
		String[][] fields = { { "util.ContextHelper", "mContext" }, { "db.DBEngine", "engine" },
				{ "db.DBHelper", "helper" }, { "db.impl.AbstractBaseDao", "db" }, { "db.impl.AbstractBaseDao", "helper" },
				{ "engine.map.LocationAMapEngine", "engine" }, { "engine.map.PoiEngine", "engine" },
				{ "cache.VerifyPhoneCacheManager", "mInstance" }, { "common.update.UpdateManager", "mInstance" },
				{ "common.update.NotificationMgr", "mInstance" }, { "common.update.APKDownloadManager", "mInstance" },
				{ "cache.OrderIdCache", "orderIdCache" } };
		for (String[] f : fields) {
			setStatic(p + f[0], f[1], null);
		}
		UserManager.getInstance().setLoginUser(null);
		UserManager.getInstance().setCarNumber(null);
		com.torsarel.android.ecar.receiver.PushMessageReceiver.getMessages();
		// Saved last, after the nulling, so ContextHelper holds the current application.
		ContextHelper.saveContext(RuntimeEnvironment.getApplication());
	}

	static void setStatic(String cls, String name, Object value) {
		try {
			// Any missing class or field becomes an IllegalStateException, so a wrong name fails
			// the test at once.
			Field f = Class.forName(cls).getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the device's GPS fix, as the phone would report it. */
	protected static void setLocation(Context context, double lat, double lng) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		// A 10 m accuracy and the current time make the fix look fresh to whatever reads it.
		loc.setAccuracy(10);
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(loc);
	}

	/** Lets the main looper run posted work and the network threads answer until cond holds. */
	protected static void waitFor(String what, Callable<Boolean> cond) {
		// A real-time limit of 15 seconds, counted from the first check.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!cond.call()) {
				// Once the limit passes, this AssertionError ends the wait. It is an Error, so the
				// catch below lets it through unchanged.
				assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
				// Advances the main looper's virtual clock by 50 ms to run posted and delayed
				// work. The real sleep gives network threads time to answer.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// A checked exception from cond is wrapped; runtime exceptions pass through as they
			// are.
			throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
		}
	}

	protected static void waitForToast(final String text) {
		// Only the latest toast counts, so an earlier matching toast followed by another one does
		// not satisfy the wait.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in the seed account through the app's own engine, storing it as LoginActivity does. */
	protected User loginTestUser() {
		// One-slot array, so the callback can hand its user back to the waiting thread.
		final User[] out = new User[1];
		UserEngine.testLogin(TEST_PHONE, "246810", new LoginCallback() {
			@Override
			public void onSucceed(User result, String message) {
				out[0] = result;
			}

			@Override
			public void onFailed(int code, String message) {
				// Throws on the thread that runs the callback; out stays null, so the login wait
				// then times out.
				throw new AssertionError(message);
			}
		});
		waitFor("login", () -> out[0] != null);
		// Stores the user in the three places the app reads it from: the manager, the cache and
		// the token preference.
		UserManager.getInstance().setLoginUser(out[0]);
		UserCache.saveUser(out[0]);
		SPUtils.setString(app, "token", out[0].getToken());
		return out[0];
	}

	/** Rents the car with the given QR code for u through the app's own engine. */
	protected static void rent(User u, String code) {
		// Holds "ok" on success or the server's message on failure, so a failed rent shows that
		// message in the assertion below.
		final String[] out = new String[1];
		com.torsarel.android.ecar.engine.CarEngine.sweepRentCar(u.getId() + "", code, u.getToken(),
				new com.torsarel.android.ecar.engine.callback.StringCallback() {
					@Override
					public void onSucceed(String result, String message) {
						out[0] = "ok";
					}

					@Override
					public void onFailed(int c, String message) {
						out[0] = message;
					}
				});
		waitFor("rent", () -> out[0] != null);
		org.junit.Assert.assertEquals("ok", out[0]);
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup() takes the activity through create, start and resume, so it is visible and ready
		// for clicks when returned.
		return c.setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Follows the activity that act started last, as Android would open it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity act, Class<T> expected) {
		// Removes the intent from the queue, so the next follow on the same activity sees the
		// following start.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		// Opens the target with the very intent act built, so its extras reach the new activity.
		return open(expected, next);
	}

	protected static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		// Names the missing view by its resource entry name, which makes a wrong id easy to spot.
		assertTrue("no view " + act.getResources().getResourceEntryName(id), v != null);
		// performClick returns true only if a click listener handled it, so a view without one
		// fails here.
		assertTrue(v.performClick());
		// Runs work the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
