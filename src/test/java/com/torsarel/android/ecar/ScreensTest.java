/*
 * Opens every activity the package manager lists for the app, one at a time, logged in as the seed
 * user, with the extras the preview and message detail screens read from their callers. Each
 * screen runs its full lifecycle and settle in between. Anything thrown is reported under that
 * activity's class name.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Every screen in the manifest opens, logged in as the seed user, with the extras its callers give. */
public class ScreensTest extends AppTestBase {

	@Test
	public void everyManifestActivityOpens() throws Exception {
		loginTestUser();
		File img = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivityInfo[] acts = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// More than 25 entries shows the manifest list was actually read.
		assertTrue(acts.length > 25);
		for (ActivityInfo info : acts) {
			// the extras ImagePreviewActivity and MessageDetailActivity get from their callers
			Intent intent = new Intent().setClassName(app, info.name);
			// Every intent carries both sets of extras, including the real PNG path, so either
			// screen opens the way its callers open it.
			intent.putStringArrayListExtra("image_preview_urls", new ArrayList<>(Arrays.asList(img.getPath())));
			intent.putExtra("sp_message_title", "通知").putExtra("sp_message_content", "内容");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
			try {
				ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
				settle();
				c.pause().stop().destroy();
			} catch (Throwable t) {
				throw new AssertionError(info.name + " failed to open", t);
			}
		}
	}

	/** Lets the screen's first requests answer on the main looper. */
	private static void settle() throws InterruptedException {
		// Five rounds of 100 ms on the paused clock plus 20 ms of real time let background replies
		// post back to the main looper and run in the next round.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
