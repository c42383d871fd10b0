/*
 * Runs the app's real start-up in Robolectric with native graphics, so that views can be drawn
 * into bitmaps. start() launches the manifest's launcher, saves its screen, and advances the main
 * looper so the loading screen starts the next activity. That activity is built as MainActivity.
 * The test then polls until the map shows more than one site marker, lets the card animation run
 * and saves a second screen. save() draws the window's root view into an ARGB_8888 bitmap and
 * writes it as a PNG.
 */
package com.torsarel.android.ecar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.torsarel.android.ecar.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.EcarServer;

/**
 * The README's start (mvn test -Dtest=StartApp): Robolectric is the Android host. It starts the
 * replacement server, sets a GPS fix and the user's permissions, launches the manifest's launcher,
 * follows it to the map and saves each screen it shows under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		EcarServer.start();
		Application app = RuntimeEnvironment.getApplication(); // ElectricVehicleApp, from the manifest
		// The fix and permissions are set before the first activity exists, so start-up finds them
		// already in place.
		AppTestBase.setLocation(app, 30.2700, 120.1500);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity loading = launch(launch);
		save(loading, "loading");
		// 2.1 s of main-looper time must be enough for the loading screen to start the next
		// activity. Otherwise getNextStartedActivity is null and launch fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		MainActivity main = (MainActivity) launch(shadowOf(loading).getNextStartedActivity());
		AppTestBase.waitFor("nearby sites", () -> LauncherTest.markers(main).size() > 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the site card slides in
		save(main, "main");
	}

	/**
	 * Resolves the intent's target class by name and builds it with the intent itself, so its
	 * extras arrive. setup() then takes it through create, start, resume and visible.
	 */
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static void save(Activity act, String name) throws Exception {
		View root = act.getWindow().getDecorView().getRootView();
		// The bitmap takes the root view's laid-out size; a view with zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + name + ".png");
		// Creates target/screens if needed. The path is relative to the working directory of the
		// test run.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png);
	}
}
