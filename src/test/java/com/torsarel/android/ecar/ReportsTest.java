/*
 * Exercises the feedback screen, the fault report screen and the photo preview against EcarServer.
 * Each test checks both what the screens show and the JSON records the server keeps in
 * EcarServer.reports(). Photos are real PNG files written to the cache directory by png, and
 * pickPhoto hands them in as the album picker's result, because Robolectric starts no picker. The
 * idle, openMain and text helpers come from TripsMessagesTest; login, open, follow, type, click
 * and the waits are inherited from AppTestBase.
 */
package com.torsarel.android.ecar;

import static com.torsarel.android.ecar.TripsMessagesTest.idle;
import static com.torsarel.android.ecar.TripsMessagesTest.openMain;
import static com.torsarel.android.ecar.TripsMessagesTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.torsarel.android.ecar.bean.ImagePath;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.engine.ImageEngine;
import com.torsarel.android.ecar.engine.callback.ImageCallback;
import com.torsarel.android.ecar.engine.callback.ImageProgressCallback;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.ui.FeedbackActivity;
import com.torsarel.android.ecar.ui.ImagePreviewActivity;
import com.torsarel.android.ecar.ui.MainActivity;
import com.torsarel.android.ecar.ui.MapAddressActivity;
import com.torsarel.android.ecar.ui.ProblemReportActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import server.EcarServer;

/** Feedback, fault reports and the photo preview, against the in-process server. */
public class ReportsTest extends AppTestBase {

	@Test
	public void feedbackWithPhotoIsKeptByServer() throws Exception {
		loginTestUser();
		MainActivity main = openMain();
		click(main, R.id.ll_setting_feedback);
		FeedbackActivity fb = follow(main, FeedbackActivity.class);
		pickPhoto(fb, R.id.ll_feedback_image_holder, png("fb.png"));
		type(fb, R.id.et_feedback_title, "站点建议");
		type(fb, R.id.et_feedback_content, "希望增加站点");
		click(fb, R.id.tv_feedback_submit);
		waitForToast("感谢您的反馈");
		// onlyReport also asserts that this submit made exactly one record.
		JSONObject r = onlyReport();
		assertEquals("feedback", r.getString("kind"));
		assertEquals("站点建议", r.getString("title"));
		assertEquals("希望增加站点", r.getString("content"));
		// memberId is "1" for the seed user. imgPath is itself a JSON string whose image1 entry
		// points under /upload/.
		assertEquals("1", r.getString("memberId"));
		assertTrue(JSON.parseObject(r.getString("imgPath")).getString("image1").contains("/upload/"));
	}

	@Test
	public void faultReportFromRidePanelWithTypePhotoAndPlacePickedOnMap() throws Exception {
		User u = loginTestUser();
		rent(u, "E1001");
		MainActivity main = openMain();
		// The car number is set only once the map has entered ride mode.
		waitFor("ride mode", () -> UserManager.getInstance().getCarNumber() != null);
		click(main, R.id.iv_bottom_cycling_show);
		click(main, R.id.ll_bottom_cycling_problem);
		// Gives the ride menu 300 ms on the paused clock before the started report screen is
		// followed.
		idle(300);
		ProblemReportActivity rep = follow(main, ProblemReportActivity.class);
		// The report screen fills in the current address by itself, and that must happen before
		// the place is changed.
		waitFor("current address", () -> text(rep.getWindow().getDecorView(), R.id.tv_problem_loc).length() > 0);

		click(rep, R.id.ll_problem_type);
		// Item 1 gives the shown type label and, below, the type "1" in the record.
		shadowOf((ListView) rep.findViewById(R.id.lv_problem_type)).performItemClick(1);
		assertEquals("车辆故障", text(rep.getWindow().getDecorView(), R.id.tv_problem_type));
		type(rep, R.id.et_problem_description, "刹车失灵");
		pickPhoto(rep, R.id.ll_problem_image_holder, png("fault.png"));

		click(rep, R.id.ll_problem_loc);
		// The report screen starts the map picker for a result. The test opens it from that intent
		// and later returns its result against the same intent.
		ShadowActivity.IntentForResult pick = shadowOf(rep).getNextStartedActivityForResult();
		MapAddressActivity map = open(MapAddressActivity.class, pick.intent);
		ListView pois = map.findViewById(R.id.lv_address_list);
		waitFor("nearby places", () -> pois.getAdapter() != null && pois.getAdapter().getCount() > 0);
		// The last nearby place is picked, so the recorded place is not the phone's own position.
		int far = pois.getAdapter().getCount() - 1; // not the place the phone is at
		PoiItem poi = (PoiItem) pois.getAdapter().getItem(far);
		shadowOf(pois).performItemClick(far);
		assertTrue(map.isFinishing());
		shadowOf(rep).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The shown location becomes the chosen place's snippet.
		assertEquals(poi.getSnippet(), text(rep.getWindow().getDecorView(), R.id.tv_problem_loc));

		click(rep, R.id.tv_problem_report);
		waitForToast("故障上报成功，我们会尽快处理");
		JSONObject r = onlyReport();
		assertEquals("failure", r.getString("kind"));
		assertEquals("1", r.getString("type"));
		assertEquals("刹车失灵", r.getString("content"));
		assertEquals("浙AE1001", r.getString("carNumber"));
		assertTrue(JSON.parseObject(r.getString("imgPath")).getString("image1").contains("/upload/"));
		// address is stored as a JSON string with the address text and the coordinates of the
		// picked place.
		JSONObject place = JSON.parseObject(r.getString("address"));
		assertEquals(poi.getSnippet(), place.getString("address"));
		assertEquals(poi.getLatLonPoint().getLatitude(), place.getDoubleValue("latitude"), 1e-6);

		type(rep, R.id.et_problem_description, "车灯不亮"); // a second report: the place stays, the type is back to 其他
		click(rep, R.id.tv_problem_report);
		waitFor("second report", () -> EcarServer.reports().size() == 2);
		// Type "2" in the second record shows the type went back after the first submit. The
		// address string is carried over unchanged.
		assertEquals("2", EcarServer.reports().get(1).getString("type"));
		assertEquals(r.getString("address"), EcarServer.reports().get(1).getString("address"));
	}

	@Test
	public void mapCentreCanBePickedAsThePlace() {
		MapAddressActivity map = open(MapAddressActivity.class);
		View root = map.getWindow().getDecorView();
		waitFor("address at the phone", () -> text(root, R.id.tv_address_title).length() > 0);
		((MapView) map.findViewById(R.id.mv_map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.259, 120.152)));
		waitFor("address at the centre", () -> text(root, R.id.tv_address_title).contains("断桥"));
		click(map, R.id.tv_address_title);
		// The title tap returns report_address as JSON, with the title text and the camera
		// target's coordinates.
		JSONObject place = JSON.parseObject(shadowOf(map).getResultIntent().getStringExtra("report_address"));
		assertEquals(text(root, R.id.tv_address_title), place.getString("address"));
		assertEquals(30.259, place.getDoubleValue("latitude"), 1e-6);
		assertEquals(120.152, place.getDoubleValue("longitude"), 1e-6);
	}

	@Test
	public void photosOpenInPreview() throws Exception {
		loginTestUser();
		MainActivity main = openMain();
		click(main, R.id.ll_setting_problem);
		ProblemReportActivity rep = follow(main, ProblemReportActivity.class);
		pickPhoto(rep, R.id.ll_problem_image_holder, png("a.png"));
		pickPhoto(rep, R.id.ll_problem_image_holder, png("b.png"));
		LinearLayout holder = rep.findViewById(R.id.ll_problem_image_holder);
		// Two photos plus the add slot, which stays last, make 3 children. Tapping child 1, the
		// second photo, opens the preview at index 1, shown as 2/2.
		assertEquals(3, holder.getChildCount());
		assertTrue(holder.getChildAt(1).findViewById(R.id.iv_problem_image).performClick());
		ImagePreviewActivity pre = follow(rep, ImagePreviewActivity.class);
		assertEquals("2/2", text(pre.getWindow().getDecorView(), R.id.tv_number));
		ViewPager pager = pre.findViewById(R.id.vp_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		click(pre, R.id.ll_back);
		assertTrue(pre.isFinishing());
	}

	@Test
	public void inputChecksSendNothing() {
		// With no active network, the report screen gets no current address, which the last check
		// below depends on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FeedbackActivity fb = open(FeedbackActivity.class);
		// Without a login user, both screens stop at the not-logged-in toast.
		click(fb, R.id.tv_feedback_submit);
		waitForToast(app.getString(R.string.user_not_login));
		ProblemReportActivity rep = open(ProblemReportActivity.class);
		type(rep, R.id.et_problem_description, "坏了");
		click(rep, R.id.tv_problem_report);
		waitForToast(app.getString(R.string.user_not_login));

		loginTestUser();
		// After login the checks run in order: empty title, then empty content, then empty
		// description, then no location. The server must end with no record.
		click(fb, R.id.tv_feedback_submit);
		waitForToast(app.getString(R.string.feedback_title_empty));
		type(fb, R.id.et_feedback_title, "标题");
		click(fb, R.id.tv_feedback_submit);
		waitForToast(app.getString(R.string.feedback_content_empty));
		type(rep, R.id.et_problem_description, "");
		click(rep, R.id.tv_problem_report);
		waitForToast(app.getString(R.string.report_content_empty));
		type(rep, R.id.et_problem_description, "坏了");
		click(rep, R.id.tv_problem_report); // offline: no current address, none picked
		waitForToast(app.getString(R.string.report_loc_empty));
		assertTrue(EcarServer.reports().isEmpty());
	}

	@Test
	public void failedPhotoUploadIsRetriedThenSent() throws Exception {
		loginTestUser();
		FeedbackActivity fb = open(FeedbackActivity.class);
		pickPhoto(fb, R.id.ll_feedback_image_holder, png("retry.png"));
		type(fb, R.id.et_feedback_title, "重传");
		type(fb, R.id.et_feedback_content, "图片重传");
		// With the server stopped, the photo upload fails. The screen shows the retry dialog and
		// the failure mark on the first photo.
		EcarServer.stop();
		click(fb, R.id.tv_feedback_submit);
		waitFor("upload failed dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		LinearLayout holder = fb.findViewById(R.id.ll_feedback_image_holder);
		assertEquals(View.VISIBLE, holder.getChildAt(0).findViewById(R.id.tv_problem_image_fail).getVisibility());
		EcarServer.start();
		Dialog d = ShadowDialog.getLatestDialog();
		// The server is back before the dialog's confirm retries the upload and submits.
		assertTrue(d.findViewById(R.id.tv_confirm).performClick()); // 重传并上报
		waitForToast("感谢您的反馈");
		assertTrue(JSON.parseObject(onlyReport().getString("imgPath")).getString("image1").contains("/upload/"));
	}

	@Test
	public void uploadsTakeAnErrorPageAsFailure() throws Exception {
		String img = png("page.png").getPath();
		// Every request is answered with an HTML error page instead of JSON.
		answerEveryCall("<html>502 Bad Gateway</html>");
		// The callbacks arrive on other threads, so a copy-on-write list takes the concurrent
		// adds, and the answers are compared after sorting.
		List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
		ImageEngine.uploadImage("3", img, new ImageProgressCallback() {
			public void onSuccess(String m) { got.add("ok"); }
			public void onFail(String m) { got.add("fail"); }
			public void progress(int percent) { }
		});
		ImageCallback image = new ImageCallback() {
			public void onSucceed(ImagePath p, String m) { got.add("ok"); }
			public void onFailed(int c, String m) { got.add("fail " + c); }
		};
		ImageEngine.uploadImage("3", img, image);
		ImageEngine.uploadImageByOKHttp("1", img, image);
		waitFor("three answers", () -> got.size() == 3);
		// The progress-callback upload reports a plain failure, and both ImageCallback uploads
		// report code -99999.
		assertEquals(List.of("fail", "fail -99999", "fail -99999"), got.stream().sorted().collect(java.util.stream.Collectors.toList()));
	}

	private static JSONObject onlyReport() {
		List<JSONObject> reports = EcarServer.reports();
		assertEquals(1, reports.size());
		return reports.get(0);
	}

	/** A small real PNG on the device, as the gallery would hold it. */
	private File png(String name) throws Exception {
		// A 64×48 RGB gradient. Multiplication binds before the shifts and the shifts before |, so
		// red is x*4, green is y*5 and blue is 120. For example, x=10 and y=2 give 40<<16 | 10<<8
		// | 120.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, x * 4 << 16 | y * 5 << 8 | 120);
			}
		}
		File f = new File(app.getCacheDir(), name);
		ImageIO.write(img, "png", f);
		return f;
	}

	/** Taps the add slot, chooses the album, and hands back the file as the picker's result. */
	private static void pickPhoto(Activity act, int holderId, File img) {
		LinearLayout holder = act.findViewById(holderId);
		// The last child is always the add slot. Its image opens the chooser, whose album option
		// is then pressed.
		assertTrue(holder.getChildAt(holder.getChildCount() - 1).findViewById(R.id.iv_problem_image).performClick());
		click(act, R.id.tv_problem_mode_photograph);
		idle(300);
		ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		// The started intent must be ACTION_PICK. It is answered with RESULT_OK and the file's URI
		// as data.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
	}
}
