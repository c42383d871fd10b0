/*
 * Drives the account screens end to end under Robolectric against the HTTP server at
 * ServerConfig.SERVER_URL. Each test opens activities, types and clicks through helpers inherited
 * from AppTestBase. It then checks toasts, UserCache, SPUtils and the account as my/info.json
 * returns it. The private helpers post form requests straight to the server and read codes with
 * EcarServer.lastCode, so a test can start registered or logged in without going through the UI.
 * Results of screens started for a result are passed back by hand with handBack.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkDispatcher;
import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.cache.VerifyPhoneCacheManager;
import com.torsarel.android.ecar.engine.ServerConfig;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.ui.*;
import com.torsarel.android.ecar.util.SPUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.EcarServer;

/** The account jobs: log in, new phone + terms, register, log out, account, identity verification, avatar. */
public class AccountJobsTest extends AppTestBase {
	static final String PHONE = "13800000001";
	static final String ID = "11010519491231002X";

	@Test
	public void logInWithSmsCode() {
		// The login screen sends codes only to known phones, so the account must exist on the
		// server before the UI is used.
		registerOnServer(PHONE);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.tv_setting_login);
		LoginActivity login = follow(mc.get(), LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		click(login, R.id.tv_login_send);
		waitForToast("验证码已发送");
		// The code is read back from the server, as no SMS is received.
		type(login, R.id.et_login_verify, EcarServer.lastCode(PHONE));
		click(login, R.id.rl_login);
		// The login screen finishes only after its push alias step, so the wait is on isFinishing
		// rather than on the toast alone.
		waitFor("login closes after the push alias", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		User cached = UserCache.getUser();
		assertEquals(PHONE, cached.getCode());
		assertEquals(cached.getToken(), SPUtils.getString(app, "token", null));
		assertEquals(PHONE, serverUser().getString("code"));
		// The drawer label is read after pause and resume, so MainActivity has gone through
		// onResume with the new login.
		mc.pause().resume();
		assertEquals(PHONE, text(mc.get(), R.id.tv_setting_login));

		// the code's send time outlives the app: saved when the map closes, read when it opens again
		long sent = VerifyPhoneCacheManager.getInstance().getLoginVerifyPhoneTime(PHONE);
		assertTrue(sent > 0);
		mc.pause().stop().destroy();
		// Clearing the singleton through reflection makes the next getInstance start empty, so the
		// time it returns must come back from storage.
		setStatic("com.torsarel.android.ecar.cache.VerifyPhoneCacheManager", "mInstance", null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(sent, VerifyPhoneCacheManager.getInstance().getLoginVerifyPhoneTime(PHONE));
	}

	@Test
	public void testAccountLogsInOnlyWithItsCode() {
		// TEST_PHONE accepts only the code 246810; any other code gives the test account error and
		// leaves nobody logged in.
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_phone, TEST_PHONE);
		type(login, R.id.et_login_verify, "000000");
		click(login, R.id.rl_login);
		waitForToast("测试账号或密码错误");
		assertNull(UserManager.getInstance().getLoginUser());
		type(login, R.id.et_login_verify, "246810");
		click(login, R.id.rl_login);
		waitFor("login closes", login::isFinishing);
		assertEquals(TEST_PHONE, UserCache.getUser().getCode());
	}

	@Test
	public void newPhoneReadsTermsThenLoginCreatesAccount() {
		// the login screen only issues codes to known phones; a new phone has one from the register screen
		post("user/smsCode.json", "type=2&phoneNumber=" + PHONE);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_verify, EcarServer.lastCode(PHONE));
		click(login, R.id.rl_login);
		// A phone without an account is sent to the terms screen instead of being logged in; the
		// wait polls for that started activity.
		waitFor("terms screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		InstructionActivity terms = follow(login, InstructionActivity.class);
		readAllTerms(terms);
		click(terms, R.id.tv_intruction_finish);
		waitForToast("注册并登录成功");
		// Accepting all terms both creates the account and logs in, then goes on to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PHONE, UserCache.getUser().getCode());
		assertEquals(PHONE, serverUser().getString("code"));
	}

	@Test
	public void termsFinishComesBackWhenLoginFails() {
		// Opened directly with the extras the login screen passes, so no account is needed until
		// the finish click.
		InstructionActivity terms = open(InstructionActivity.class,
				new Intent(app, InstructionActivity.class).putExtra("phoneNumber", PHONE).putExtra("verifyCode", "123456"));
		readAllTerms(terms);
		EcarServer.stop(); // the network is gone
		click(terms, R.id.tv_intruction_finish);
		// The finish button is hidden while the request runs; seeing it again with the progress
		// bar gone shows the failure restored the screen.
		waitFor("finish button back", () -> terms.findViewById(R.id.tv_intruction_finish).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, terms.findViewById(R.id.pb_intruction_loading).getVisibility());
	}

	@Test
	public void registerReadsTermsThenCodeThenAccount() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_login_phone, PHONE);
		click(login, R.id.tv_login_send);
		// Send on the login screen with an unknown phone opens RegisterActivity instead of sending
		// a code.
		waitFor("register screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		click(reg, R.id.ll_register_protocol);
		// The terms must be accepted on the register screen first; without them sending a code is
		// refused (see inputChecksToastAndSendNothing).
		IntentForResult req = shadowOf(reg).getNextStartedActivityForResult();
		InstructionActivity terms = open(InstructionActivity.class, req.intent);
		readAllTerms(terms);
		click(terms, R.id.ll_back);
		// The register screen learns the terms were accepted only from this delivered result.
		handBack(reg, req, terms);
		type(reg, R.id.et_register_phone, PHONE);
		click(reg, R.id.tv_register_send);
		waitForToast("验证码已发送");
		type(reg, R.id.et_register_verify, EcarServer.lastCode(PHONE));
		click(reg, R.id.rl_register_register);
		waitForToast("注册成功");
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PHONE, UserCache.getUser().getCode());
		assertEquals(PHONE, serverUser().getString("code"));
	}

	@Test
	public void logOutClearsUserAndCache() {
		loginTestUser();
		// Kept before logout, so the old token can be tried on the server afterwards.
		String token = SPUtils.getString(app, "token", null);
		AccountActivity account = open(AccountActivity.class);
		click(account, R.id.phone_ll);
		LogoutActivity logout = follow(account, LogoutActivity.class);
		assertEquals(TEST_PHONE, text(logout, R.id.tv_logout_phone));
		click(logout, R.id.tv_logout);
		clickDialog(R.id.tv_confirm);
		waitFor("logged out", () -> UserManager.getInstance().getLoginUser() == null);
		waitFor("cache cleared", () -> UserCache.getUser() == null);
		assertEquals(MainActivity.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
		// The server must reject the old token, so logging out ends the session there too.
		assertFalse(post("my/info.json", "id=1&token=" + token).getBooleanValue("success"));
	}

	@Test
	public void accountShowsPhoneVerificationAndRows() {
		loginTestUser();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.ll_setting_account);
		AccountActivity account = follow(mc.get(), AccountActivity.class);
		assertEquals(TEST_PHONE, text(account, R.id.phone_account_tv));
		// The ID number is shown masked: its first three and last four characters with stars in
		// between.
		assertTrue(text(account, R.id.tv_account_card_id).matches("330\\*+1234"));
		assertEquals(View.GONE, account.findViewById(R.id.ll_account_bank_card).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.ll_ID_photo_id).getVisibility());
		click(account, R.id.instruction_ll);
		Intent i = shadowOf(account).getNextStartedActivity();
		assertEquals(InstructionActivity.class.getName(), i.getComponent().getClassName());
		// Opened from the account screen the terms are only for reading; the default true makes a
		// missing extra fail.
		assertFalse(i.getBooleanExtra("is_must_read", true));
		click(account, R.id.ll_account_id_card);
		BindIDCardActivity card = follow(account, BindIDCardActivity.class);
		assertEquals("测试", text(card, R.id.tv_bind_name));
	}

	@Test
	public void verifyByIdCardThenUnbind() {
		newLoggedInUser();
		SelectBindActivity select = open(SelectBindActivity.class);
		click(select, R.id.ll_account_id_card);
		BindIDCardActivity bind = follow(select, BindIDCardActivity.class);
		type(bind, R.id.et_bind_name, "张三");
		type(bind, R.id.et_bind_card, ID);
		click(bind, R.id.rl_bind);
		waitForToast("实名认证成功");
		assertTrue(bind.isFinishing());
		// authState 1 follows ID card verification; the bank card route expects 2 and the ID photo
		// route 3.
		assertEquals(1, serverUser().getIntValue("authState"));
		AccountActivity account = open(AccountActivity.class);
		assertEquals(View.GONE, account.findViewById(R.id.ll_account_bank_card).getVisibility());
		assertTrue(text(account, R.id.tv_account_card_id).matches("110\\*+002X"));
		click(account, R.id.ll_account_id_card);
		BindIDCardActivity unbind = follow(account, BindIDCardActivity.class);
		assertEquals("张三", text(unbind, R.id.tv_bind_name));
		click(unbind, R.id.rl_bind);
		waitForToast("解绑成功");
		assertEquals(0, serverUser().getIntValue("authState"));
		// Both the server and the cached user must drop back to 0 after unbinding.
		assertEquals(0, UserCache.getUser().getAuthState());
	}

	@Test
	public void verifyByBankCardThenUnbind() {
		newLoggedInUser();
		SelectBindActivity select = open(SelectBindActivity.class);
		click(select, R.id.ll_account_bank_card);
		BindBankCardActivity bind = follow(select, BindBankCardActivity.class);
		type(bind, R.id.et_bind_name, "张三");
		type(bind, R.id.et_bank_card, "6222020000000000001");
		type(bind, R.id.et_id_certificate, ID);
		click(bind, R.id.rl_bind);
		waitFor("bound", bind::isFinishing);
		assertEquals(2, serverUser().getIntValue("authState"));
		AccountActivity account = open(AccountActivity.class);
		assertEquals(View.VISIBLE, account.findViewById(R.id.ll_account_bank_card).getVisibility());
		// With a bank card the bank card row is shown and the ID card row hidden.
		assertEquals(View.GONE, account.findViewById(R.id.ll_account_id_card).getVisibility());
		click(account, R.id.ll_account_bank_card);
		BindBankCardActivity unbind = follow(account, BindBankCardActivity.class);
		click(unbind, R.id.rl_bind);
		clickDialog(R.id.tv_confirm);
		waitFor("unbound", unbind::isFinishing);
		JSONObject u = serverUser();
		assertEquals(0, u.getIntValue("authState"));
		// Unbinding also clears the stored bank account number on the server.
		assertNull(u.getString("bankAccountNumber"));
	}

	@Test
	public void bankCardChecksCancelAndFailuresGiveTheButtonBack() {
		newLoggedInUser();
		BindBankCardActivity bind = open(BindBankCardActivity.class);
		View pb = bind.findViewById(R.id.pb_bind);
		// Checks run in order, bank card number before name; each failed check only toasts, and
		// the progress bar never shows.
		click(bind, R.id.rl_bind);
		assertEquals("请填写银行卡号", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pb.getVisibility());
		type(bind, R.id.et_bank_card, "6222020000000000001");
		type(bind, R.id.et_id_certificate, ID);
		click(bind, R.id.rl_bind);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pb.getVisibility());
		type(bind, R.id.et_bind_name, "张三");
		EcarServer.stop(); // the network is gone
		click(bind, R.id.rl_bind);
		waitForToast("绑定失败");
		assertEquals(View.GONE, pb.getVisibility());
		// The in-memory user is made to look bound without the server knowing, so the unbind path
		// is reached and then fails against the stopped server.
		User u = UserManager.getInstance().getLoginUser(); // as a bound account
		u.setAuthState(2);
		u.setBankAccountNumber("6222020000000000001");
		BindBankCardActivity unbind = open(BindBankCardActivity.class);
		click(unbind, R.id.rl_bind);
		// Cancel must hand the button back without starting a request.
		clickDialog(R.id.tv_cancel);
		assertEquals(View.GONE, unbind.findViewById(R.id.pb_bind).getVisibility());
		click(unbind, R.id.rl_bind);
		clickDialog(R.id.tv_confirm);
		waitForToast("解綁失败");
		assertEquals(View.GONE, unbind.findViewById(R.id.pb_bind).getVisibility());
	}

	@Test
	public void verifyByIdPhotosSentForReview() throws Exception {
		newLoggedInUser();
		SelectBindActivity select = open(SelectBindActivity.class);
		click(select, R.id.ll_ID_photo_id);
		BindIDPhotoActivity bind = follow(select, BindIDPhotoActivity.class);
		View slot = bind.findViewById(R.id.iv_problem_image);
		slot.performClick();
		IntentForResult pick = pickFromAlbum(bind);
		// The gallery answer is fed back as a file Uri to the JPEG written by image().
		shadowOf(bind).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("id.jpg"))));
		// Tapping the filled slot opens the preview instead of the photo sheet; 1/1 means one
		// picked image.
		slot.performClick();
		ImagePreviewActivity preview = follow(bind, ImagePreviewActivity.class);
		assertEquals("1/1", text(preview, R.id.tv_number));
		type(bind, R.id.et_id_certificate, "E12345678");
		type(bind, R.id.et_name, "John Smith");
		click(bind, R.id.tv_feedback_submit);
		waitForToast("请耐心等待审核");
		JSONObject u = serverUser();
		// authState 3 follows the ID photo route, and the first card image URL must point into the
		// server's upload directory, so the photo went through the upload.
		assertEquals(3, u.getIntValue("authState"));
		String url = JSON.parseObject(u.getString("cardImg")).getString("image1");
		assertTrue(url, url.startsWith(ServerConfig.SERVER_URL + "upload/"));
	}

	@Test
	public void avatarPickCropUploadShowsInDrawer() throws Exception {
		loginTestUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.iv_setting_user_icon);
		IntentForResult pick = pickFromAlbum(main);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("pick.jpg"))));
		// After the pick, MainActivity starts a crop request whose EXTRA_OUTPUT names the file it
		// will read; the test writes a JPEG there itself, as a crop app would.
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(out.getPath()));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Lets delayed main-thread work after the crop result run before the upload toast is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitForToast("更新用户头像成功");
		String head = serverUser().getString("headImg");
		assertTrue(head, head.startsWith(ServerConfig.SERVER_URL + "upload/"));
		assertEquals(head, UserCache.getUser().getHeadImg());
		ImageView icon = main.findViewById(R.id.iv_setting_user_icon);
		int defaultWidth = app.getDrawable(R.drawable.user_icon_default).getIntrinsicWidth();
		// The icon is compared by intrinsic width with the default drawable, so this holds only
		// while the avatar shown differs in width.
		waitFor("drawer shows the uploaded avatar", () -> icon.getDrawable().getIntrinsicWidth() != defaultWidth);
		// Counts Volley dispatcher threads before and after a second MainActivity, so a new
		// request queue per screen would show as more threads.
		long dispatchers = volleyThreads();
		Robolectric.buildActivity(MainActivity.class).setup(); // the screen opened again starts no new queue
		assertEquals(dispatchers, volleyThreads());
	}

	private static long volleyThreads() {
		// NetworkDispatcher extends Thread in Volley, so the live dispatchers of every request
		// queue are counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void inputChecksToastAndSendNothing() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// Each invalid input must toast without sending anything; the checks run empty first, then
		// length, then format.
		click(login, R.id.tv_login_send);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_phone, "1380000");
		click(login, R.id.tv_login_send);
		assertEquals("手机号必须为11位", ShadowToast.getTextOfLatestToast());
		// Eleven digits, but differing from a valid phone in the first digit, fails the format
		// check.
		type(login, R.id.et_login_phone, "23800000001");
		click(login, R.id.rl_login);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_phone, PHONE);
		type(login, R.id.et_login_verify, "12345");
		click(login, R.id.rl_login);
		assertEquals("验证码必须为6位数字", ShadowToast.getTextOfLatestToast());

		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.et_register_phone, "13800000002");
		click(reg, R.id.tv_register_send);
		// Register refuses to send a code before its terms are accepted.
		assertEquals("请先阅读并同意租车协议", ShadowToast.getTextOfLatestToast());

		InstructionActivity terms = open(InstructionActivity.class,
				new Intent(app, InstructionActivity.class).putExtra("phoneNumber", PHONE).putExtra("verifyCode", "123456"));
		click(terms, R.id.tv_intruction_finish);
		// Finishing the terms screen is refused until every document has been accepted.
		assertEquals("请先阅读完协议", ShadowToast.getTextOfLatestToast());

		newLoggedInUser();
		BindIDCardActivity bind = open(BindIDCardActivity.class);
		// Rows are name, ID number and expected toast; the last ID differs from ID only in its
		// final character and must fail the format check.
		String[][] cases = { { "", ID, "姓名不能为空" }, { "张", ID, "姓名格式不正确" }, { "张三", "", "身份证号不能为空" },
				{ "张三", "110105194912310021", "身份证号格式不正确" } };
		for (String[] c : cases) {
			type(bind, R.id.et_bind_name, c[0]);
			type(bind, R.id.et_bind_card, c[1]);
			click(bind, R.id.rl_bind);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Gives any request that was sent ten rounds of main looper time and real time to come
		// back, so its effects would show in the asserts below.
		for (int i = 0; i < 10; i++) { // let anything sent come back
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// The last toast is still the input error, so no server answer replaced it.
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(shadowOf(terms).getNextStartedActivity());
		// No code was issued for the phone typed into the register screen.
		assertNull(EcarServer.lastCode("13800000002"));
		assertFalse(bind.isFinishing());
		// newLoggedInUser registered PHONE with no real name; it stays null because no bind
		// request went out.
		assertNull(serverUser().getString("realName"));
	}

	// ---------------------------------------------------------------- helpers

	/** Opens each of the four documents from the terms screen, accepts it and hands its result back. */
	private void readAllTerms(InstructionActivity terms) {
		// Each pair is the row to tap on the terms screen and the accept button on the opened
		// document; the rent and insurance documents share tv_rent_accept.
		int[][] docs = { { R.id.ll_instruction_operate, R.id.tv_operate_accept },
				{ R.id.ll_instruction_charge, R.id.tv_charge_accept }, { R.id.ll_instruction_protocol, R.id.tv_rent_accept },
				{ R.id.ll_instruction_insurance_protocol, R.id.tv_rent_accept } };
		Class<?>[] classes = { OperationFlowActivity.class, ChargeRuleActivity.class, RentProtocolActivity.class,
				InsuranceProtocolActivity.class };
		// Each document must open as the expected activity and finish on accept; its result is
		// delivered before the next row is tapped.
		for (int i = 0; i < docs.length; i++) {
			click(terms, docs[i][0]);
			IntentForResult req = shadowOf(terms).getNextStartedActivityForResult();
			assertEquals(classes[i].getName(), req.intent.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity doc = open((Class<Activity>) classes[i], req.intent);
			click(doc, docs[i][1]);
			handBack(terms, req, doc);
		}
	}

	/** Hands what the finished screen set with setResult back to the screen that started it. */
	private static void handBack(Activity parent, IntentForResult req, Activity child) {
		assertTrue(child.isFinishing());
		// Robolectric does not return results by itself, so the child's result code and intent are
		// passed to the parent's onActivityResult.
		shadowOf(parent).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps "从相册选择" on the photo sheet and returns the gallery request it starts. */
	private static IntentForResult pickFromAlbum(Activity act) {
		View album = findText(act.getWindow().getDecorView(), "从相册选择");
		assertNotNull(album);
		assertTrue(album.isShown());
		album.performClick();
		// Lets delayed main-thread work after the tap run before the started request is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		return pick;
	}

	private static View findText(View v, String text) {
		// contentEquals compares with any CharSequence, since getText may return a Spannable
		// rather than a String.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// Depth first over the view tree; the first match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A small real JPEG in the app's files dir, as the gallery would hand it back. */
	private File image(String name) throws Exception {
		File f = new File(app.getFilesDir(), name);
		writeImage(f);
		return f;
	}

	private static void writeImage(File f) throws Exception {
		// A solid 200x200 JPEG is a real file BitmapFactory can decode for the crop and upload
		// paths.
		Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void clickDialog(int id) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(d.findViewById(id).performClick());
		// Idles the main looper so work posted by the click runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static JSONObject registerOnServer(String phone) {
		// The same type=2 request gives a new phone its code in
		// newPhoneReadsTermsThenLoginCreatesAccount, so it issues a code for a phone with no
		// account.
		post("user/smsCode.json", "type=2&phoneNumber=" + phone);
		return post("user/reg.json", "phoneNumber=" + phone + "&verifyCode=" + EcarServer.lastCode(phone));
	}

	/** A fresh phone registered on the server and logged in, with no verification yet. */
	private User newLoggedInUser() {
		// The data field of the reg.json answer holds the new user, parsed here into User.
		User u = JSON.parseObject(registerOnServer(PHONE).getString("data"), User.class);
		// The user goes into the manager, the cache and the saved token, the three places
		// logInWithSmsCode checks after a UI login, so screens open as logged in.
		UserManager.getInstance().setLoginUser(u);
		UserCache.saveUser(u);
		SPUtils.setString(app, "token", u.getToken());
		return u;
	}

	/** The logged-in account as the server holds it. */
	private JSONObject serverUser() {
		User u = UserManager.getInstance().getLoginUser();
		// The user's own token is used when set; otherwise the saved token stands in.
		String token = u.getToken() != null && !u.getToken().isEmpty() ? u.getToken() : SPUtils.getString(app, "token", null);
		JSONObject r = post("my/info.json", "id=" + u.getId() + "&token=" + token);
		// Fails with the whole answer as the message when the server rejects the id or token.
		assertTrue(r.toJSONString(), r.getBooleanValue("success"));
		return r.getJSONObject("data");
	}

	private static JSONObject post(String call, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.SERVER_URL + call).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written first; getInputStream then sends the request and throws on an
			// HTTP error status.
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Checked exceptions are wrapped, so callers and lambdas need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
