/*
 * Drives the account screens end to end under Robolectric against a local server reached through
 * TestSupport and StubServer. Covered are first launch and relaunch, tab switching driven by
 * EventBus posts, storage permission refusal, login, registration, password reset and change,
 * profile editing and the settings screen. Each test uses its own phone number made of PHONE plus
 * two digits, so server-side users of different tests never collide. Robolectric records started
 * activities without launching them. So screens are opened with TestSupport.open, the recorded
 * intents are read with next, and results are handed back by hand with receiveResult. Network
 * replies arrive off the test thread, so assertions that depend on them go through
 * TestSupport.waitUntil.
 */
package com.valtaren.valtaren;

import static com.valtaren.valtaren.TestSupport.message;
import static com.valtaren.valtaren.TestSupport.open;
import static com.valtaren.valtaren.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.pns.fragment.FindFragment;
import com.dorretro.pns.fragment.FragmentMainHome2New;
import com.dorretro.pns.fragment.FragmentMainMy;
import com.dorretro.pns.fragment.FragmentYunShop;
import com.dorretro.pns.service.PullChatMessageService;
import com.dorretro.pns.service.PullNotificationService;
import com.valtaren.valtaren.event.AttentionEvent;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityAboutUs;
import com.valtaren.valtaren.ui.ActivityChangePswTypes;
import com.valtaren.valtaren.ui.ActivityFeedBack;
import com.valtaren.valtaren.ui.ActivityInput;
import com.valtaren.valtaren.ui.ActivityLogin;
import com.valtaren.valtaren.ui.ActivityLoginForgotPwdChangePwd;
import com.valtaren.valtaren.ui.ActivityLoginForgotPwdPhone;
import com.valtaren.valtaren.ui.ActivityMore;
import com.valtaren.valtaren.ui.ActivitySelcetDepartment;
import com.valtaren.valtaren.ui.ActivityStart;
import com.valtaren.valtaren.ui.ActivityUserChangePwd;
import com.valtaren.valtaren.ui.ClipImageActivity;
import com.valtaren.valtaren.ui.FragmentMainDoctor;
import com.valtaren.valtaren.ui.FragmentWelcome;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.ui.patient.ActivityRegister;
import com.valtaren.valtaren.ui.patient.ActivityUserEdit;
import com.valtaren.valtaren.ui.patient.ActivityUserView;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;
import com.valtaren.valtaren.util.Util;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import area.wheel.widget.WheelView;
import server.StubServer;

/** Launch, main tabs, log in, register, passwords, profile and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * This is the same call checkTabs uses to let loading finish, so requests still running from
	 * one test are settled before the next test starts.
	 */
	@After
	public void settle() {
		TestSupport.settle();
	}
	/**
	 * These are nine digits; each test appends two more, from 11 to 19, to get its own
	 * eleven-digit number.
	 */
	private static final String PHONE = "139001908";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstLaunchShowsGuideAndEndsOnLogin() {
		ActivityStart start = open(ActivityStart.class, null);
		assertTrue(shown(start) instanceof FragmentWelcome);
		((ViewGroup) start.findViewById(R.id.ll)).getChildAt(3).performClick();
		start.findViewById(R.id.btn_guide).performClick();
		assertEquals(Util.getVerCode(app), SPUtil.getLastversion(app));
		assertEquals(ActivityLogin.class.getName(), next(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void launchWithStoredUserLogsInAgainOrSaysNoNetwork() {
		// Saving the current version as the last one takes the start screen past the guide, which
		// is how the next test starts without it. The stored login then runs again, and the name
		// changed on the server shows that the cached user was refreshed.
		SPUtil.saveLastversion(app, Util.getVerCode(app));
		TestSupport.login(PHONE + "11");
		TestSupport.store().user(PHONE + "11").put("UserName", "复诊用户");
		ActivityStart start = open(ActivityStart.class, null);
		// The test waits on both finishing and the new name, because the re-login reply arrives
		// over the network.
		TestSupport.waitUntil("re-login", () -> start.isFinishing() && "复诊用户".equals(SPUtil.getUserCache(app).getName()));
		assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());

		// With no active network, the start screen shows a dialog instead of logging in. Idling
		// the main looper after the click lets the posted finish take effect before the check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityStart offline = open(ActivityStart.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不可用，即将退出", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void mainTabsFollowTheFavouriteDoctorAndDoubleBackExits() {
		TestSupport.login(PHONE + "12");
		// setup runs the activity through create, start and resume, so the screen is built as on a
		// device.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			checkTabs(controller.get());
		} finally {
			controller.pause().stop().destroy(); // leaves no EventBus subscriber behind
		}
	}

	@Test
	public void refusedStorageIsAskedOnceAndThePullServicesStart() {
		TestSupport.store(); // the stand-in server answers the main screen
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			MainActivity main = controller.get();
			// The main screen asks for storage permission while it is being created, with request
			// code 4.
			PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
			assertEquals(4, asked.requestCode);
			while (shadowOf(app).getNextStartedService() != null) {
				// what started before the answer
			}
			// The denial triggers the two pull services, first the chat one and then the
			// notification one.
			main.onRequestPermissionsResult(4, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
			// The same request object is still the last one only if the denial caused no new
			// request.
			assertTrue(asked == shadowOf(main).getLastRequestedPermission()); // not asked again
			assertEquals(PullChatMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
			assertEquals(PullNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		} finally {
			controller.pause().stop().destroy();
		}
	}

	private void checkTabs(MainActivity main) {
		View shopTab = main.findViewById(R.id.button_yun_shop_page_layout);
		// With no favourite doctor, the first tab is FragmentMainDoctor and the shop tab is
		// hidden.
		assertTrue(shown(main) instanceof FragmentMainDoctor);
		assertEquals(View.GONE, shopTab.getVisibility());
		main.findViewById(R.id.button_find_page_layout).performClick();
		assertTrue(shown(main) instanceof FindFragment);
		main.findViewById(R.id.button_my_page_layout).performClick();
		assertTrue(shown(main) instanceof FragmentMainMy);
		main.findViewById(R.id.button_message_page_layout).performClick();
		assertTrue(shown(main) instanceof FragmentMainDoctor);
		TestSupport.settle(); // the tabs have loaded (the my tab's login reply saves the user it read before)

		// following a doctor from the home list stores it and posts these (FamousDoctorAdapter)
		User me = SPUtil.getUserCache(app);
		// The user is saved before the events are posted, so anything the events trigger reads the
		// new favourite.
		me.setFavoriteDoctorId("1");
		SPUtil.saveUserInfo(app, me);
		EventBus.getDefault().post(new EventUpdateHome("1"));
		EventBus.getDefault().post(new AttentionEvent("1", 0));
		// Once favourite doctor "1" is set, the first tab turns into FragmentMainHome2New.
		assertTrue(shown(main) instanceof FragmentMainHome2New);
		// the studio shows the doctor's notices; its reply must not find it removed already
		TestSupport.waitUntil("the studio's notices", () -> new SPUtil(app, "userobject01").getSPInt("notificationNumber") > 0);
		assertEquals(View.VISIBLE, shopTab.getVisibility());
		shopTab.performClick();
		assertTrue(shown(main) instanceof FragmentYunShop);
		TestSupport.settle(); // the studio and the shop have loaded

		// unfollowing in the settings posts these (ActivityMore)
		me.setFavoriteDoctorId("");
		SPUtil.saveUserInfo(app, me);
		EventBus.getDefault().post(new EventUpdateHome(""));
		EventBus.getDefault().post(new AttentionEvent("", 1));
		assertTrue(shown(main) instanceof FragmentMainDoctor);
		assertEquals(View.GONE, shopTab.getVisibility());

		// The first back press only toasts and keeps the activity. A second press straight
		// afterwards finishes it once the main looper has run.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void logInChecksPhoneAndPassword() {
		// The server row returned by addUser holds the UserId that the cached user is later
		// compared with.
		Map<String, Object> user = TestSupport.store().addUser(PHONE + "13", "abc123");
		ActivityLogin empty = open(ActivityLogin.class, null);
		// Empty fields are refused before any request, so the toast can be checked without
		// waiting.
		empty.findViewById(R.id.btnLogin).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		ActivityLogin wrong = login(PHONE + "13", "abc124");
		TestSupport.waitUntil("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login starts nothing, and AutoLogin stays logged out.
		assertNull(next(wrong));
		assertFalse(AutoLogin.isLogin(app));

		ActivityLogin right = login(PHONE + "13", "abc123");
		TestSupport.waitUntil("login", right::isFinishing);
		assertEquals(MainActivity.class.getName(), next(right).getComponent().getClassName());
		User stored = SPUtil.getUserCache(app);
		// String.valueOf lets the row's value, whatever its type, be compared with the cached id
		// string.
		assertEquals(String.valueOf(user.get("UserId")), stored.getUserId());
		// The cache keeps the MD5 of the password, not the typed text.
		assertEquals(StringUtil.getInstance().Md5("abc123"), stored.getPassword());

		// the eye button shows the password, a second press hides it again
		EditText password = (EditText) right.findViewById(R.id.etPassword);
		right.findViewById(R.id.btnSeePsw).performClick();
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		right.findViewById(R.id.btnSeePsw).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void registerWithCaptchaAndSmsCodeLogsIn() {
		String phone = PHONE + "14";
		ActivityRegister reg = open(ActivityRegister.class, null);
		type(reg, R.id.edtName, phone);
		reg.findViewById(R.id.btnGetCode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		answerCaptcha(dialog, "wrong");
		TestSupport.waitUntil("captcha refused", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		answerCaptcha(dialog, TestSupport.store().captcha());
		TestSupport.waitUntil("SMS code", () -> TestSupport.store().smsCode(phone) != null);
		type(reg, R.id.edtAuthCode, TestSupport.store().smsCode(phone));
		type(reg, R.id.edtPassword, "pw2024");
		type(reg, R.id.edtRePassword, "pw2024");
		reg.findViewById(R.id.btnReg).performClick();
		TestSupport.waitUntil("register and login", reg::isFinishing);
		assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
		Map<String, Object> user = TestSupport.store().user(phone);
		assertEquals(StringUtil.getInstance().Md5("pw2024"), user.get("_pwd"));
		assertEquals(String.valueOf(user.get("UserId")), SPUtil.getUserCache(app).getUserId());
	}

	@Test
	public void anOddSmsReplyIsAFailure() {
		String phone = PHONE + "19";
		// A one-element array lets the lambda, which may only capture effectively final variables,
		// see the reply that the loop below changes.
		String[] reply = {""};
		TestSupport.store(); // the server of this test
		BiPredicate<InputStream, OutputStream> server = (BiPredicate<InputStream, OutputStream>) System.getProperties().get("stub.server.request");
		// The handler replaced in the system property answers this test's requests. A request
		// whose first line names "send-register-message-full" gets reply[0] as a 200 response, and
		// every other request goes to the handler saved in server.
		System.getProperties().put("stub.server.request", (BiPredicate<InputStream, OutputStream>) (in, out) -> {
			try { // the SMS request gets reply[0], any other the server's
				// The 64 KiB mark lets reset rewind after the request line has been read, so the
				// saved handler still receives the whole request.
				in.mark(65536);
				StringBuilder line = new StringBuilder();
				for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
					line.append((char) b);
				}
				in.reset();
				if (line.indexOf("send-register-message-full") < 0) {
					return server.test(in, out);
				}
				// Bytes are read one at a time, keeping the last four in an int, until the CR LF
				// CR LF that ends the request head, or until the end of the stream.
				for (int b = 0, last = 0; b >= 0 && last != 0x0d0a0d0a; last = last << 8 | (b = in.read())) {
					// the request's head
				}
				byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
				// Content-Length is the UTF-8 byte count rather than the character count, since
				// the Chinese text takes several bytes per character. The headers are plain ASCII,
				// so ISO-8859-1 encodes them byte for byte.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html;charset=UTF-8\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();
			} catch (IOException e) {
				// connection ended
			}
			return false;
		});
		try {
			ActivityRegister reg = open(ActivityRegister.class, null);
			type(reg, R.id.edtName, phone);
			reg.findViewById(R.id.btnGetCode).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ImageView image = (ImageView) dialog.findViewById(R.id.iv_code);
			TestSupport.waitUntil("captcha image", () -> image.getDrawable() != null);
			// A JSON reply carrying only Data and an HTML page must both be treated as a failed
			// request for the code.
			for (String text : new String[] {"{\"Data\":\"系统繁忙\"}", "<html>系统繁忙</html>"}) {
				reply[0] = text;
				// The toast count is taken before each send, so the wait needs a new toast and not
				// the previous round's identical text.
				int toasts = ShadowToast.shownToastCount();
				// the served captcha, read without TestSupport.store(), which would put the server's answers back
				((EditText) dialog.findViewById(R.id.edt_auth_code)).setText(StubServer.store().captcha());
				dialog.findViewById(R.id.btn_send).performClick();
				TestSupport.waitUntil("the failure", () -> ShadowToast.shownToastCount() > toasts
						&& "获取验证码失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
			}
			// After a failure the dialog stays open and the get-code button is enabled again, so
			// the user can retry.
			assertTrue(dialog.isShowing());
			assertTrue(reg.findViewById(R.id.btnGetCode).isEnabled());
		} finally {
			// The server's own handling has to return even if an assertion failed, or later tests
			// would get reply[0].
			StubServer.startOnce(); // the server's own answers again
		}
	}

	@Test
	public void forgotPasswordResetsItWithTheSmsCode() {
		String phone = PHONE + "15";
		TestSupport.store().addUser(phone, "old111");
		ActivityLoginForgotPwdPhone ask = open(ActivityLoginForgotPwdPhone.class, null);
		type(ask, R.id.edtName, phone);
		ask.findViewById(R.id.btnGetCode).performClick();
		// A null answer makes answerCaptcha type the captcha the server served.
		answerCaptcha(ShadowAlertDialog.getLatestAlertDialog(), null);
		TestSupport.waitUntil("SMS code", () -> TestSupport.store().smsCode(phone) != null);
		type(ask, R.id.edtAuthCode, TestSupport.store().smsCode(phone));
		ask.findViewById(R.id.btnNext).performClick();
		Intent reset = next(ask);
		// The two passwords differ only in letter case. This is refused on the screen, without a
		// request, so the toast is checked at once.
		ActivityLoginForgotPwdChangePwd mismatch = open(ActivityLoginForgotPwdChangePwd.class, reset);
		type(mismatch, R.id.edt_newPassword, "new222a");
		type(mismatch, R.id.edt_rePassword, "NEW222A");
		mismatch.findViewById(R.id.btn_save).performClick();
		assertEquals("再次输入的密码不相等", ShadowToast.getTextOfLatestToast());
		assertFalse(mismatch.isFinishing());
		// A new screen opened with the same reset intent starts with empty fields for the matching
		// attempt.
		ActivityLoginForgotPwdChangePwd change = open(ActivityLoginForgotPwdChangePwd.class, reset);
		type(change, R.id.edt_newPassword, "new222");
		type(change, R.id.edt_rePassword, "new222");
		change.findViewById(R.id.btn_save).performClick();
		TestSupport.waitUntil("reset", change::isFinishing);
		assertEquals(ActivityLogin.class.getName(), next(change).getComponent().getClassName());
		// After the reset the app returns to login, and the server keeps the MD5 of the new
		// password.
		assertEquals(StringUtil.getInstance().Md5("new222"), TestSupport.store().user(phone).get("_pwd"));
	}

	@Test
	public void changePasswordNeedsTheOldOne() {
		String phone = PHONE + "16";
		TestSupport.login(phone);
		ActivityChangePswTypes types = open(ActivityChangePswTypes.class, null);
		types.findViewById(R.id.rlType1).performClick();
		Intent intent = next(types);
		assertEquals(ActivityUserChangePwd.class.getName(), intent.getComponent().getClassName());

		// The old password "123456" is the one this test's login left. A wrong one is refused on
		// the screen before any request.
		ActivityUserChangePwd wrong = changePassword(intent, "123457", "654321", "654321");
		assertEquals("原密码不正确!", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());

		ActivityUserChangePwd mismatch = changePassword(intent, "123456", "pw654321", "PW654321");
		assertEquals("再次输入的密码不相等", ShadowToast.getTextOfLatestToast());
		assertFalse(mismatch.isFinishing());

		// A successful change returns to ActivityLogin and leaves AutoLogin logged out, so the
		// user must sign in with the new password.
		ActivityUserChangePwd right = changePassword(intent, "123456", "654321", "654321");
		TestSupport.waitUntil("change", right::isFinishing);
		assertEquals(ActivityLogin.class.getName(), next(right).getComponent().getClassName());
		assertEquals(StringUtil.getInstance().Md5("654321"), TestSupport.store().user(phone).get("_pwd"));
		assertFalse(AutoLogin.isLogin(app));
	}

	@Test
	public void profileShowsAndSavesNameIdAreaAndAvatar() throws Exception {
		String phone = PHONE + "17";
		TestSupport.login(phone);
		ActivityUserView view = open(ActivityUserView.class, null);
		// Opening the profile waits until the phone field is filled, because the profile is loaded
		// over the network.
		TestSupport.waitUntil("profile", () -> phone.equals(text(view, R.id.tvPhone)));
		assertEquals("用户0817", text(view, R.id.tvName));
		view.findViewById(R.id.btn_right).performClick();
		ActivityUserEdit edit = open(ActivityUserEdit.class, next(view));

		edit.findViewById(R.id.rlName).performClick();
		Intent input = next(edit);
		assertEquals("用户0817", input.getStringExtra("name"));
		ActivityInput in = open(ActivityInput.class, input);
		type(in, R.id.etName, "林小雨");
		type(in, R.id.etID, "440106199001010021");
		in.findViewById(R.id.btnFinish).performClick();
		// receiveResult hands the input screen's result code and intent back to the edit screen,
		// as if it had returned from startActivityForResult with that intent.
		shadowOf(edit).receiveResult(input, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());

		edit.findViewById(R.id.rlArea).performClick();
		Intent area = next(edit);
		ActivitySelcetDepartment city = open(ActivitySelcetDepartment.class, area);
		TestSupport.waitUntil("provinces", () -> ((WheelView) city.findViewById(R.id.wl_province)).getViewAdapter() != null);
		((WheelView) city.findViewById(R.id.wl_city)).setCurrentItem(1);
		city.findViewById(R.id.tv_address).performClick();
		city.findViewById(R.id.btn_confirm).performClick();
		city.findViewById(R.id.tv_department).performClick(); // the city's hospitals
		city.findViewById(R.id.btn_confirm).performClick();
		assertEquals("深圳市妇幼保健院", text(city, R.id.tv_department));
		city.findViewById(R.id.btn_right).performClick();
		shadowOf(edit).receiveResult(area, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("广东省 深圳市", text(edit, R.id.tvArea));

		// Granting storage permission beforehand lets the avatar item go straight to the album
		// without a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		edit.findViewById(R.id.rlHead).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent album = next(edit);
		File photo = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 600×400 PNG in the cache directory plays the photo the album returns.
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A RESULT_OK with the file's URI leads the edit screen to start ClipImageActivity, whose
		// result then supplies the avatar.
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent clipIntent = next(edit);
		ClipImageActivity clip = open(ClipImageActivity.class, clipIntent);
		clip.findViewById(R.id.btn_right).performClick();
		shadowOf(edit).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

		edit.findViewById(R.id.btn_right).performClick();
		// Saving ends with a dialog; the server row is then checked for every field this flow set.
		TestSupport.waitUntil("saved", () -> "修改信息成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		Map<String, Object> user = TestSupport.store().user(phone);
		assertEquals("林小雨", user.get("UserName"));
		assertEquals("440106199001010021", user.get("IdNum"));
		assertEquals(1L, user.get("Sex"));
		assertEquals("1990-1-1", user.get("Birthday"));
		assertEquals("12", user.get("CityId"));
		// The avatar counts as uploaded when the store holds a file under the path in the user's
		// "Pictrue" field.
		assertNotNull(TestSupport.store().file((String) user.get("Pictrue")));
		assertEquals("林小雨", SPUtil.getUserCache(app).getName());
	}

	@Test
	public void settingsShowVersionAndSendFeedbackUnfollowAndLogOut() {
		String phone = PHONE + "18";
		User me = TestSupport.login(phone);
		// The favourite is set in three places: the cached user, a "favs" row with Type 1,
		// ModuleType 2 and the doctor id, and the server's user row.
		me.setFavoriteDoctorId("2");
		SPUtil.saveUserInfo(app, me);
		Map<String, Object> fav = new HashMap<>();
		fav.put("UserId", Long.valueOf(me.getUserId()));
		fav.put("Type", 1L);
		fav.put("ModuleType", 2L);
		fav.put("ObjectId", "2");
		TestSupport.store().add("favs", fav);
		TestSupport.store().user(phone).put("FavoriteDoctorId", "2");

		ActivityMore more = open(ActivityMore.class, null);
		assertEquals("当前版本 :1.0", text(more, R.id.tv_version));
		more.findViewById(R.id.rll_update).performClick();
		// The update entry runs a check that reports results, and the server's version is not
		// newer, so the "latest version" toast appears.
		TestSupport.waitUntil("update check", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		more.findViewById(R.id.rll_aboutus).performClick();
		assertEquals(ActivityAboutUs.class.getName(), next(more).getComponent().getClassName());
		more.findViewById(R.id.rll_feedback).performClick();
		ActivityFeedBack feedback = open(ActivityFeedBack.class, next(more));
		type(feedback, R.id.edtTitle, "lin@example.com");
		type(feedback, R.id.edtContent, "希望增加夜间模式");
		// Saving asks for confirmation first, and the positive button sends the feedback.
		feedback.findViewById(R.id.btnSave).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil("feedback", () -> "保存成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		// The newest feedback row is the last one in the list.
		assertEquals("希望增加夜间模式", TestSupport.store().rows("feedback").get(TestSupport.store().rows("feedback").size() - 1).get("Content"));

		more.findViewById(R.id.rll_cancel_attention).performClick();
		// Unfollowing clears the favourite on the server and in the cache, then closes settings.
		TestSupport.waitUntil("unfollow", more::isFinishing);
		assertEquals("", TestSupport.store().user(phone).get("FavoriteDoctorId"));
		assertEquals("", SPUtil.getUserCache(app).getFavoriteDoctorId());

		ActivityMore again = open(ActivityMore.class, null);
		// With no favourite left, a fresh settings screen hides the unfollow entry.
		assertEquals(View.GONE, again.findViewById(R.id.rll_cancel_attention).getVisibility());
		again.findViewById(R.id.btn_quit).performClick();
		assertEquals(ActivityLogin.class.getName(), next(again).getComponent().getClassName());
		assertFalse(AutoLogin.isLogin(app));
	}

	/**
	 * Each call removes and returns the oldest recorded started intent, or null when none is left,
	 * which is how a test asserts that nothing started.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Fragment shown(FragmentActivity activity) {
		// Idling first lets pending fragment transactions commit before the lookup in
		// R.id.layout_contain.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.layout_contain);
	}

	/**
	 * Text is set directly instead of typed, so text watchers run but no key events are sent.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns as soon as login is clicked, and each caller waits for the outcome it expects.
	 */
	private static ActivityLogin login(String phone, String password) {
		ActivityLogin login = open(ActivityLogin.class, null);
		type(login, R.id.etAccount, phone);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	private static ActivityUserChangePwd changePassword(Intent intent, String old, String password, String again) {
		// Each attempt opens a new screen with the same intent, so every attempt starts from empty
		// fields.
		ActivityUserChangePwd change = open(ActivityUserChangePwd.class, intent);
		type(change, R.id.edt_oldPwd, old);
		type(change, R.id.edt_newPassword, password);
		type(change, R.id.edt_rePassword, again);
		change.findViewById(R.id.btn_save).performClick();
		return change;
	}

	/** Waits for the captcha image, types the answer (null: the served captcha) and sends it. */
	private static void answerCaptcha(AlertDialog dialog, String answer) {
		ImageView image = (ImageView) dialog.findViewById(R.id.iv_code);
		// Waiting on the drawable means the captcha request has completed before an answer is
		// typed.
		TestSupport.waitUntil("captcha image", () -> image.getDrawable() != null);
		((EditText) dialog.findViewById(R.id.edt_auth_code)).setText(answer == null ? TestSupport.store().captcha() : answer);
		dialog.findViewById(R.id.btn_send).performClick();
	}
}
