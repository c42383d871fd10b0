/*
 * Tests the More, About and Settings screens against EcarServer. EcarServer.setVersion sets which
 * version the server reports and whether it is forced. From there the update check either offers,
 * forces or declines an update, and the download service writes an APK and starts its install. The
 * update flow's answers arrive as dialogs, toasts, a notification or a broadcast, and the helpers
 * at the end read them. Cache clearing must empty three PathManager folders, subfolders included.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import com.torsarel.android.ecar.common.PathManager;
import com.torsarel.android.ecar.common.update.APKDownloadManager;
import com.torsarel.android.ecar.common.update.UpdateManager;
import com.torsarel.android.ecar.common.update.service.APKDownloadService;
import com.torsarel.android.ecar.common.update.service.UpdateVersionService;
import com.torsarel.android.ecar.engine.ServerConfig;
import com.torsarel.android.ecar.ui.AboutActivity;
import com.torsarel.android.ecar.ui.InstructionActivity;
import com.torsarel.android.ecar.ui.MainActivity;
import com.torsarel.android.ecar.ui.MoreActivity;
import com.torsarel.android.ecar.ui.SettingActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.EcarServer;

/** More, About, Settings: update check, APK download and install, cache clearing. */
public class MoreSettingsJobsTest extends AppTestBase {

	/**
	 * Each click on More starts one activity, and follow consumes it before the next click.
	 */
	@Test
	public void moreOpensInstructionsSettingsAboutAndDialsService() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.ll_setting_more);
		MoreActivity more = follow(main, MoreActivity.class);
		click(more, R.id.instruction_ll);
		InstructionActivity ins = follow(more, InstructionActivity.class);
		assertEquals(View.GONE, ins.findViewById(R.id.iv_instruction_operate).getVisibility());
		assertEquals(View.VISIBLE, ins.findViewById(R.id.iv_instruction_op).getVisibility());
		click(more, R.id.setting_ll);
		follow(more, SettingActivity.class);
		click(more, R.id.about_ll);
		follow(more, AboutActivity.class);
		click(more, R.id.customer_service_phone_tv);
		// Service phone is only dialled, so the intent is ACTION_DIAL with the tel: URI.
		assertDial(more, "tel:400-000-0000");
	}

	@Test
	public void aboutShowsVersionAndDialsHotline() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("v 1.0.0", text(about, R.id.version_tv));
		click(about, R.id.national_service_hotline_tv);
		assertDial(about, "tel:400-000-0000");
	}

	/**
	 * Three server versions: newer and optional gives a dialog, newer and forced starts the
	 * download at once, older gives a toast.
	 */
	@Test
	public void checkUpdateOffersNewerForcesForcedAndReportsLatest() {
		EcarServer.setVersion("1.0.1", false, null);
		SettingActivity set = open(SettingActivity.class);
		View update = set.findViewById(R.id.ll_setting_update);
		// The second click comes while the first request is pending and only shows the wait toast.
		update.performClick();
		update.performClick();
		assertEquals("请求更新信息中，请稍后", ShadowToast.getTextOfLatestToast());
		waitFor("update dialog", () -> dialogText("版本升级(1.0.1)") != null);
		// The new-version marker on the settings row is shown once a newer version is known.
		assertEquals(View.VISIBLE, set.findViewById(R.id.tv_settting_new).getVisibility());
		dialogText("取消").performClick();

		// A forced update opens no choice dialog; the download service starts and the progress
		// dialog shows 0%.
		EcarServer.setVersion("1.0.2", true, null);
		click(set, R.id.ll_setting_update);
		// peek leaves the intent queued for getNextStartedService below.
		waitFor("forced download", () -> shadowOf(app).peekNextStartedService() != null);
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(APKDownloadService.class.getName(), svc.getComponent().getClassName());
		assertNotNull(dialogText("已下载:0%"));

		EcarServer.setVersion("0.9.0", false, null);
		click(set, R.id.ll_setting_update);
		waitForToast("已是最新版本");
	}

	/**
	 * Accepts the update, runs the download service here on the test thread, and checks progress
	 * in the notification, in the dialog, and in the install intent's file.
	 */
	@Test
	public void downloadShowsProgressThenInstalls() throws Exception {
		EcarServer.setVersion("1.0.1", false, null);
		SettingActivity set = open(SettingActivity.class);
		click(set, R.id.ll_setting_update);
		waitFor("update dialog", () -> dialogText("更新") != null);
		dialogText("更新").performClick();
		TextView shown = dialogText("已下载:0%");
		Intent svc = shadowOf(app).getNextStartedService();
		final List<String> notes = new ArrayList<>();
		APKDownloadManager.getInstance().addOnProgressListener(new APKDownloadManager.OnProgressListener() {
			@Override
			public void onProgress(int progress) {
				notes.add(noteText());
			}

			@Override
			public void onStateChanged(int state) {
			}
		});
		// Robolectric builds the service with the intent the app started and runs handleIntent
		// directly.
		Robolectric.buildIntentService(APKDownloadService.class, svc).create().handleIntent();
		waitFor("download", () -> APKDownloadManager.getInstance().getState() == APKDownloadManager.STATE_FINISH);
		// At least one notification text showed a non-zero percentage during the download.
		assertTrue(notes.toString(), notes.stream().anyMatch(n -> n.matches("下载进度:[1-9]\\d*%")));
		assertEquals("已下载:100%", shown.getText().toString());
		Intent install = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// The file served for the update is 64 KiB, and its first ten bytes are checked as ASCII.
		assertEquals(64 * 1024, apk.length);
		assertEquals("ECAR-APK-1", new String(apk, 0, 10, "US-ASCII"));
	}

	@Test
	public void clearCacheEmptiesUploadAvatarAndApkFolders() throws Exception {
		String[] dirs = { PathManager.getUploadPath(), PathManager.getUserHeadImageDir(), PathManager.getApkDownloadDir() };
		for (String d : dirs) {
			new File(d, "sub").mkdirs();
			new File(d, "a.bin").createNewFile();
			new File(d, "sub/b.bin").createNewFile();
		}
		SettingActivity set = open(SettingActivity.class);
		View clear = set.findViewById(R.id.ll_setting_clear_cache);
		// A second click during clearing only shows the in-progress toast.
		clear.performClick();
		clear.performClick();
		assertEquals("数据清理中", ShadowToast.getTextOfLatestToast());
		// The progress bar hides when clearing is done.
		waitFor("cache cleared", () -> set.findViewById(R.id.pb_setting_clear_cache).getVisibility() == View.GONE);
		for (String d : dirs) {
			// The folders themselves remain but hold nothing, not even the subfolder.
			assertEquals(d, 0, new File(d).list().length);
		}
	}

	@Test
	public void versionComparison() {
		final int[] state = { -1 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				state[0] = i.getIntExtra("update_state", -9);
			}
		}, new IntentFilter("com.torsarel.qtqx.update_version_receiver"));
		// Rows are server version, forced flag and expected update_state; the installed version is
		// the 1.0.0 the About test shows. Older or equal gives 4 even when forced, 1.0.1 optional
		// gives 1, 2.0.0 forced gives 2, and "1.0" gives 0.
		Object[][] cases = { { "0.9.0", false, 4 }, { "1.0.0", false, 4 }, { "0.9.9", true, 4 }, { "1.0.1", false, 1 },
				{ "2.0.0", true, 2 }, { "1.0", false, 0 }, { "0.10.1", false, 4 } };
		for (Object[] c : cases) {
			EcarServer.setVersion((String) c[0], (Boolean) c[1], null);
			// Reset before each request, so the wait sees only this round's broadcast.
			state[0] = -1;
			UpdateManager.getInstance(app).requestVersion();
			waitFor("version " + c[0], () -> state[0] != -1);
			assertEquals("version " + c[0], c[2], state[0]);
		}
	}

	@Test
	public void updateServiceTakesAnEmptyReplyAsFailure() throws Exception {
		List<String> got = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i.getStringExtra("update_description"));
			}
		}, new IntentFilter("com.torsarel.qtqx.update_version_receiver"));
		Intent svc = new Intent(app, UpdateVersionService.class).putExtra("update_url", ServerConfig.SERVER_URL + "app/ver.json");
		// A reply with success true and code 0 is reported as 服务器错误; an empty reply as 数据格式错误.
		for (String body : new String[] { "{\"success\":true,\"code\":0}", "" }) {
			answerEveryCall(body);
			Robolectric.buildIntentService(UpdateVersionService.class, svc).create().handleIntent();
			// The receiver keeps every broadcast, so each round waits for the list to reach its
			// own count.
			waitFor("update answer", () -> got.size() == (body.isEmpty() ? 2 : 1));
		}
		assertEquals(List.of("服务器错误", "数据格式错误"), got);
	}

	private static void assertDial(Activity act, String tel) {
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The TextView showing exactly this text in the latest dialog, or null. */
	private static TextView dialogText(String s) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			return null;
		}
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText also matches text that merely contains s, so the loop keeps only an
		// exact match.
		d.getWindow().getDecorView().findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(s)) {
				return (TextView) v;
			}
		}
		return null;
	}

	private String noteText() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 10000; without one the text is empty.
		Notification n = shadowOf(nm).getNotification(10000);
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
