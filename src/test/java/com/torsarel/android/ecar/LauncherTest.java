/*
 * Starts the app the way the launcher does and follows it to the map. It checks that the launch
 * intent names LoadingActivity, and that after the loading delay its next intent carries the
 * device's fix. MainActivity opened with that intent must then show more than one site marker.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.torsarel.android.ecar.ui.LoadingActivity;
import com.torsarel.android.ecar.ui.MainActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Test;

/** The start: the manifest's launcher goes on to the map with the location and nearby sites. */
public class LauncherTest extends AppTestBase {

	@Test
	public void launcherReachesMapWithNearbySites() throws Exception {
		// The launch intent comes from the package manager, so this checks the manifest's launcher
		// entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		LoadingActivity loading = open(LoadingActivity.class, launch);
		// 2100 ms of virtual time lets the loading screen's delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("has_location", false));
		// 30.27 is the latitude setUpApp gave the device.
		assertEquals(30.27, next.getDoubleExtra("latitude", 0), 0.001);
		MainActivity main = open(MainActivity.class, next);
		waitFor("site markers", () -> markers(main).size() > 1);
	}

	/**
	 * Reads MainActivity's private mSiteMarkers by reflection. Null becomes an empty list, so
	 * waitFor keeps polling instead of failing before the markers exist.
	 */
	static List<?> markers(MainActivity main) throws Exception {
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mSiteMarkers");
		f.setAccessible(true);
		List<?> l = (List<?>) f.get(main);
		return l == null ? java.util.Collections.emptyList() : l;
	}
}
