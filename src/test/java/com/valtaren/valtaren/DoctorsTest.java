/*
 * Exercises finding and following doctors under Robolectric: the famous-doctor home tab, the
 * department search, the doctor detail page, the QR follow, favourites and the followed doctor's
 * studio home. open keeps every ActivityController so that destroy can pause, stop and destroy
 * each screen after the test, which ends timers such as the banner loop. favs and serverFavourite
 * read the in-memory server so that a follow is proven to have reached it, and not just the cache.
 * next asserts and consumes the next started activity, and clickAfterPause waits out the detail
 * page's two-second click guard.
 */
package com.valtaren.valtaren;

import static com.valtaren.valtaren.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretro.pns.model.Message;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityListDoctor;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.ui.QRCodeReadActivity;
import com.valtaren.valtaren.ui.SelcetDepartmentActivity;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.ui.doctor.ActivityDocterClassroom;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorBrief;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorDetail;
import com.valtaren.valtaren.ui.patient.ActivityDoctorAlienDetail;
import com.valtaren.valtaren.ui.patient.ActivityFavoriteDoctor;
import com.valtaren.valtaren.util.SPUtil;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import area.wheel.widget.WheelView;
import area.wheel.widget.adapters.ArrayWheelAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Famous-doctor home, finding, detail, QR follow, favourites, studio home. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

	/**
	 * Controllers are held in the order they were opened. The home test removes index 0 itself, so
	 * teardown does not destroy that screen twice.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	/** Starts a screen; it is destroyed after the test (stopping its timers). */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible, so views
		// and loads are live when it returns.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	@After
	public void destroy() {
		// The store is settled before the screens are torn down.
		TestSupport.settle();
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	/** Follows: the server's favourite rows of the user for the doctor (type 1 follow, 2 praise). */
	private static long favs(User u, String doctorId, int type) {
		// Fields are compared as text because the store mixes numbers and strings (Type 1L,
		// ObjectId "3"). Returning a count means assertEquals(1, ...) also catches a duplicated
		// follow.
		return TestSupport.store().rows("favs").stream().filter(f -> String.valueOf(f.get("UserId")).equals(u.getUserId())
				&& String.valueOf(f.get("ObjectId")).equals(doctorId) && String.valueOf(f.get("Type")).equals("" + type)).count();
	}

	private static String serverFavourite(String phone) {
		// String.valueOf turns a missing FavoriteDoctorId into the text "null", so comparisons
		// fail cleanly instead of throwing.
		return String.valueOf(TestSupport.store().user(phone).get("FavoriteDoctorId"));
	}

	private static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity consumes the intent, so successive calls walk through started
		// screens in order.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** ActivityDoctorDetail ignores clicks within two seconds (wall clock) of the last one. */
	private static void clickAfterPause(View v) {
		try {
			// 2100 ms clears the two-second guard with a 100 ms margin.
			Thread.sleep(2100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		v.performClick();
	}

	@Test
	public void famousDoctorHomeListsBannerAndFollows() {
		String phone = "13900190821";
		User u = TestSupport.login(phone);
		// The banner threads alive before the home screen opens are snapshotted, so the end of the
		// test can tell that this screen's loop finished.
		Set<Thread> before = flipperThreads();
		Activity main = open(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.liv_doctor);
		TestSupport.waitUntil("the doctor list", () -> list.getAdapter().getCount() > 4);
		assertEquals("李慧芳", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvName)).getText().toString());
		ViewGroup flipper = (ViewGroup) main.findViewById(R.id.flipper);
		// The flipper's last child holds the ad strip, which must gain one child per banner row in
		// the store.
		TestSupport.waitUntil("the banners", () -> ((ViewGroup) flipper.getChildAt(flipper.getChildCount() - 1)
				.findViewById(R.id.show_ad)).getChildCount() == TestSupport.store().rows("banners").size());
		// The item click passes a null view; only the position picks the doctor.
		list.performItemClick(null, 2, 2);
		Doctor picked = (Doctor) next(main, ActivityDoctorDetail.class).getSerializableExtra("doctor");
		assertEquals("李慧芳", picked.getName());
		// getView with a null convertView builds a fresh row, and the follow icon is clicked on
		// that row.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("王建国", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		String followed = SPUtil.getUserCache(main).getFavoriteDoctorId();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // a follow offline is not kept as followed
		row.findViewById(R.id.imgAttention).performClick();
		assertTrue(ShadowToast.showedToast("请连接网络"));
		// The cached favourite is unchanged after the offline click.
		assertEquals(followed, SPUtil.getUserCache(main).getFavoriteDoctorId());
		shadowOf(cm).setActiveNetworkInfo(online);
		row.findViewById(R.id.imgAttention).performClick();
		TestSupport.waitUntil("the follow", () -> ShadowToast.showedToast("关注成功"));
		// One follow must land in three places: a Type 1 fav row for doctor "2", the server user's
		// FavoriteDoctorId and the cached user.
		assertEquals(1, favs(u, "2", 1));
		assertEquals("2", serverFavourite(phone));
		assertEquals("2", SPUtil.getUserCache(main).getFavoriteDoctorId());
		assertFalse(main.isFinishing()); // the home tab stays open
		TestSupport.settle();
		// Index 0 is the home screen, the only one opened. After it is destroyed, the wait
		// succeeds once no banner thread exists beyond the snapshot.
		started.remove(0).pause().stop().destroy(); // the banner stops turning with its screen
		TestSupport.waitUntil("the banner's loop to end", () -> before.containsAll(flipperThreads()));
	}

	private static Set<Thread> flipperThreads() {
		Set<Thread> threads = new HashSet<>();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			// Banner threads are recognised by a stack frame naming an inner class of
			// ImageFlipper.
			if (Arrays.toString(stack).contains("ImageFlipper$")) threads.add(t);
		});
		return threads;
	}

	@Test
	public void findDoctorsThenFollowInTheirStudio() {
		String phone = "13900190822";
		User u = TestSupport.login(phone);
		Activity select = open(SelcetDepartmentActivity.class, null);
		// Provinces load asynchronously into TempData, and the pickers need them first.
		TestSupport.waitUntil("the provinces", () -> !TempData.provinces.isEmpty());
		select.findViewById(R.id.tv_address).performClick();
		select.findViewById(R.id.btn_confirm).performClick();
		select.findViewById(R.id.tv_city).performClick();
		WheelView city = (WheelView) select.findViewById(R.id.wl_city), hospital = (WheelView) select.findViewById(R.id.wl_hospital);
		// Moving the city wheel to index 1 refills the hospital wheel. The test checks its first
		// entry, then returns to city 0 before confirming.
		city.setCurrentItem(1);
		assertEquals("深圳市妇幼保健院", ((ArrayWheelAdapter<?>) hospital.getViewAdapter()).getItemText(0));
		city.setCurrentItem(0);
		select.findViewById(R.id.btn_confirm).performClick();
		select.findViewById(R.id.tv_department).performClick();
		// The department picker reuses the hospital wheel, so index 1 selects the second hospital
		// of the chosen city.
		hospital.setCurrentItem(1);
		select.findViewById(R.id.btn_confirm).performClick();
		assertEquals("广东省", text(select, R.id.tv_address));
		assertEquals("广州市", text(select, R.id.tv_city));
		assertEquals("中山大学附属第一医院", text(select, R.id.tv_department));
		select.findViewById(R.id.btn_right).performClick();
		Intent search = next(select, ActivityListDoctor.class);

		Activity list = open(ActivityListDoctor.class, search);
		ListView found = (ListView) list.findViewById(R.id.liv_doctor);
		// names concatenates every row's name, so the wait demands exactly these two doctors in
		// this order.
		TestSupport.waitUntil("the found doctors", () -> names(found).equals("李慧芳王建国"));
		found.performItemClick(null, 2, 2);
		Intent toStudio = next(list, ActivityDoctorAlienDetail.class);
		list.findViewById(R.id.image_right).performClick();
		next(list, SelcetDepartmentActivity.class); // the search icon opens the search

		Activity studio = open(ActivityDoctorAlienDetail.class, toStudio);
		TestSupport.waitUntil("the studio", () -> TestSupport.texts(studio).contains("王建国医生工作室"));
		int fans = Integer.parseInt(text(studio, R.id.tvAttentionNum));
		studio.findViewById(R.id.rlDoctorAttention).performClick();
		TestSupport.waitUntil("the follow", studio::isFinishing);
		assertEquals(1, favs(u, "2", 1));
		assertEquals("2", serverFavourite(phone));
		assertEquals(fans + 1, Integer.parseInt(text(studio, R.id.tvAttentionNum)));
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tvName);
			// Rows without a tvName view add nothing to the string.
			names.append(name == null ? "" : name.getText());
		}
		return names.toString();
	}

	@Test
	public void doctorDetailFollowLikeAndPages() {
		User u = TestSupport.login("13900190823");
		Doctor d = new Doctor();
		d.setDoctorId("3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDoctorDetail.class).putExtra("doctor", d);
		Activity detail = open(ActivityDoctorDetail.class, intent);
		TestSupport.waitUntil("the doctor", () -> text(detail, R.id.tvDoctor).equals("陈晓梅"));
		// Follow and like counts are read before the actions, so the reopened page can be checked
		// for exactly one more of each.
		int fans = Integer.parseInt(text(detail, R.id.tvConcern)), likes = Integer.parseInt(text(detail, R.id.tvPraise));
		detail.findViewById(R.id.btn_attention).performClick();
		TestSupport.waitUntil("the follow", () -> text(detail, R.id.btn_attention).equals("已关注"));
		// The like follows the follow click, so it is delayed past the page's two-second guard.
		clickAfterPause(detail.findViewById(R.id.btn_praise));
		TestSupport.waitUntil("the like", () -> text(detail, R.id.btn_praise).equals("已点赞"));
		assertEquals("陈晓梅", text(detail, R.id.tvDoctor));
		assertEquals(1, favs(u, "3", 1));
		assertEquals(1, favs(u, "3", 2));

		// The same intent is reopened, so the counts and button labels come from the server rather
		// than from the first screen's state.
		Activity again = open(ActivityDoctorDetail.class, intent);
		TestSupport.waitUntil("the counts", () -> text(again, R.id.tvConcern).equals("" + (fans + 1)));
		assertEquals("" + (likes + 1), text(again, R.id.tvPraise));
		assertEquals("已关注", text(again, R.id.btn_attention));
		assertEquals("已点赞", text(again, R.id.btn_praise));

		// buttons and screens are paired by index, and each class name only has to end with the
		// listed name.
		int[] buttons = {R.id.btnBrief, R.id.btnClassroom, R.id.btnDiscuss, R.id.btn_gifts};
		String[] screens = {"ActivityDoctorBrief", "ActivityDocterClassroom", "ActivityDiscussList", "MyGiftList"};
		Intent[] intents = new Intent[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			clickAfterPause(again.findViewById(buttons[i]));
			intents[i] = shadowOf(again).getNextStartedActivity();
			assertTrue(screens[i], intents[i].getComponent().getClassName().endsWith(screens[i]));
		}
		Activity brief = open(ActivityDoctorBrief.class, intents[0]);
		assertTrue(TestSupport.texts(brief).contains("国内较早开展辅助生殖技术的专家之一。"));
		Activity classroom = open(ActivityDocterClassroom.class, intents[1]);
		ListView articles = (ListView) classroom.findViewById(R.id.livClassroom);
		TestSupport.waitUntil("the articles", () -> articles.getAdapter().getCount() > 2);
		assertEquals("试管婴儿的流程介绍", ((TextView) articles.getAdapter().getView(1, null, articles).findViewById(R.id.tvTitle)).getText().toString());
		clickAfterPause(again.findViewById(R.id.btnSeeDoctor));
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the see-doctor chooser opens the map for the doctor's hospital after a short
		// delay, so the test peeks until the intent exists.
		shadowOf(choose).clickOnItem(0);
		TestSupport.waitUntil("the hospital map", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals("深圳市妇幼保健院", next(again, ActivityBaiduMap.class).getStringExtra("hospitalName"));
		ViewGroup hospitals = (ViewGroup) again.findViewById(R.id.lil_Hospitals);
		// The first hospital row starts the see-doctor screen carrying the doctor.
		hospitals.getChildAt(0).performClick();
		assertTrue(next(again, com.valtaren.valtaren.ui.ActivitySeeDoctor.class).hasExtra("doctor"));
	}

	@Test
	public void followByQrCode() {
		String phone = "13900190824";
		// a silent phone: no beep (Robolectric's MediaPlayer knows no raw resource)
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Activity qr = open(QRCodeReadActivity.class, null);
		QRCodeReaderView reader = (QRCodeReaderView) qr.findViewById(R.id.qrdecoderview);
		String code = "http://www.health-app.example/app?type=1&userid=4";
		// While logged out, the code is still accepted: a login toast is shown, no dialog stays
		// open and no favourite is cached.
		assertTrue(reader.feed(code)); // logged out: asked to log in, no doctor kept as followed
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse("4".equals(SPUtil.getUserCache(qr).getFavoriteDoctorId()));
		assertTrue(reader.feed("http://www.health-app.example/app")); // not a doctor's code
		User u = TestSupport.login(phone);
		assertTrue(reader.feed(code)); // each later code is still read
		// After login, the same code follows doctor 4 and the scanner screen finishes.
		TestSupport.waitUntil("the follow", qr::isFinishing);
		assertEquals(1, favs(u, "4", 1));
		assertEquals("4", serverFavourite(phone));
	}

	@Test
	public void favouriteDoctorsOpenTheirStudio() throws Exception {
		User u = TestSupport.login("13900190825");
		Map<String, Object> fav = new HashMap<>();
		// A follow row (Type 1, ModuleType 2) is seeded for doctor "3" only, so the favourites
		// list must show that doctor and no other.
		fav.put("UserId", u.getUserId());
		fav.put("Type", 1L);
		fav.put("ModuleType", 2L);
		fav.put("ObjectId", "3");
		TestSupport.store().add("favs", fav);
		Activity favs = open(ActivityFavoriteDoctor.class, null);
		TestSupport.waitUntil("the followed doctors", () -> TestSupport.texts(favs).contains("陈晓梅"));
		assertFalse(TestSupport.texts(favs).contains("王建国"));
		((ListView) favs.findViewById(R.id.liv_doctor)).performItemClick(null, 1, 1);
		Intent toStudio = next(favs, ActivityDoctorAlienDetail.class);
		Activity studio = open(ActivityDoctorAlienDetail.class, toStudio);
		TestSupport.waitUntil("the studio", () -> TestSupport.texts(studio).contains("陈晓梅医生工作室"));
		// A studio opened from the favourites list hides its follow control.
		assertEquals(View.GONE, studio.findViewById(R.id.rlDoctorAttention).getVisibility());
		refreshOffline(studio.findViewById(R.id.swipeRefreshLayout));
	}

	/** A swipe to refresh with no network ends its spinner. */
	private static void refreshOffline(SwipeRefreshLayout swipe) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The private mListener field is read by reflection because no pull gesture is simulated.
		// The listener is then called directly, exactly as a pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true); // as a pull down does before it calls the listener
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// The network is restored before the assertion, so a failure does not leave later code
		// offline.
		shadowOf(cm).setActiveNetworkInfo(online);
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void studioHomeShowsCardNoticesAndChat() throws Exception {
		String phone = "13900190826";
		User u = TestSupport.login(phone);
		u.setFavoriteDoctorId("1");
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), u);
		Message m = new Message();
		// A locally saved, unread text from doctor-1 to this patient gives the home card a latest
		// chat line to show for the followed doctor 1.
		m.setChatId("doctor-1-patient-" + u.getUserId());
		m.setChatType("peer");
		m.setUserId("doctor-1");
		m.setToUserId("patient-" + u.getUserId());
		m.setMessageType("text");
		m.setContent("记得按时复诊");
		m.setCreateTime(System.currentTimeMillis());
		m.setIsRead("0");
		m.save();
		Activity main = open(MainActivity.class, null);
		TestSupport.waitUntil("the doctor card", () -> TestSupport.texts(main).contains("李慧芳"));
		String texts = TestSupport.texts(main);
		assertTrue(texts, texts.contains("主任医师") && texts.contains("记得按时复诊"));
		// Only AlertDialogs contribute titles, each followed by ';'. Both notice titles must
		// appear, in any order.
		TestSupport.waitUntil("the notices", () -> ShadowDialog.getShownDialogs().size() >= 2);
		StringBuilder titles = new StringBuilder();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				titles.append(shadowOf((AlertDialog) dialog).getTitle()).append(';');
			}
		}
		assertTrue(titles.toString(), titles.toString().contains("门诊时间调整") && titles.toString().contains("就诊须知"));
		// The notice count kept in the "userobject01" preferences must equal the two notices
		// shown.
		assertEquals(2, new SPUtil(main, "userobject01").getSPInt("notificationNumber"));
		main.findViewById(R.id.ll_attention).performClick();
		// Tapping follow on the studio home writes a Type 1 row for doctor "1" on the server, and
		// the server user records doctor "1" as the favourite.
		TestSupport.waitUntil("the follow", () -> favs(u, "1", 1) == 1);
		assertEquals("1", serverFavourite(phone));
		refreshOffline(main.findViewById(R.id.swipe_refresh_layout));
	}
}
