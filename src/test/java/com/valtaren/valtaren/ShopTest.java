/*
 * Robolectric tests of the shop screens, run against the test store. Each test logs in a user
 * whose favourite doctor is 1, opens a screen directly or by following the intent a click started,
 * drives it with clicks and callbacks, and waits on store rows, toasts or shown texts. Lost
 * network is simulated by clearing the active NetworkInfo; server failures are simulated by
 * swapping the stub.server.request handler, and StubServer.startOnce restores the normal answers.
 * Dialogs and popups are reached through Robolectric's latest-dialog and latest-popup records, and
 * the helpers turn failed waits into messages listing what the screen or list showed.
 */
package com.valtaren.valtaren;

import static com.valtaren.valtaren.TestSupport.map;
import static com.valtaren.valtaren.TestSupport.store;
import static com.valtaren.valtaren.TestSupport.texts;
import static com.valtaren.valtaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtaren.valtaren.model.ShopOrderInfo;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.ui.ActivityItemDetail;
import com.valtaren.valtaren.ui.ActivityItemDisplay;
import com.valtaren.valtaren.ui.patient.ActivityEmrUpload;
import com.valtaren.valtaren.ui.ActivityShopOrderInfo;
import com.valtaren.valtaren.ui.ActivityShopOrderInfoRx;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.model.ReciverInfo;
import com.valtaren.valtaren.ui.ActivityAddAddressInfo;
import com.valtaren.valtaren.ui.ActivityCustomerService;
import com.valtaren.valtaren.ui.ActivityFAQInfo;
import com.valtaren.valtaren.ui.ActivitySelectArea;
import com.valtaren.valtaren.ui.patient.ActUserAccount;
import com.valtaren.valtaren.ui.patient.ActUserChongzhi;
import com.valtaren.valtaren.ui.patient.ActUserXiaofei;
import com.valtaren.valtaren.ui.patient.ActivityAccount;
import com.valtaren.valtaren.ui.patient.ActivityMyAddress;
import com.valtaren.valtaren.ui.patient.ActivityMyOrderList;
import com.valtaren.valtaren.ui.patient.ActivityReturnApply;
import com.valtaren.valtaren.ui.patient.ActivityReturnApplyInfo;
import com.valtaren.valtaren.ui.patient.ShopOrderDetailActivity;
import com.valtaren.valtaren.ui.patient.ActivityMyShopCar;
import com.valtaren.valtaren.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiPredicate;

/** The shop: lists, item pages, basket, orders, addresses, customer service, health coins. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** A logged-in user whose favourite doctor is 1 (the shop follows it). */
	private static User user(String phone) {
		// The favourite doctor is written to the store's user row as well as to the User object
		// and the saved login, so both the store and the app see doctor 1.
		User u = TestSupport.login(phone);
		store().user(phone).put("FavoriteDoctorId", "1");
		u.setFavoriteDoctorId("1");
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), u);
		return u;
	}

	/**
	 * Builds the activity with an explicit intent and runs it through setup; a null bundle adds no
	 * extras.
	 */
	private static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen the activity started last, checking it is of the class. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Pops the started intent, so a second follow for the same start fails with a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Both sides are compared through String.valueOf, so a Long 12 in the store matches a value
	 * given as the int 12 or the String "12".
	 */
	private static List<Map<String, Object>> rows(String table, String key, Object value) {
		List<Map<String, Object>> l = new java.util.ArrayList<>();
		for (Map<String, Object> r : store().rows(table)) {
			if (String.valueOf(value).equals(String.valueOf(r.get(key)))) {
				l.add(r);
			}
		}
		return l;
	}

	/**
	 * The NetworkInfo that online(false) took away, kept so online(true) can put it back. It is
	 * static, so it is shared by every test in the class.
	 */
	private static android.net.NetworkInfo network;

	/** Takes the network away (false) or gives it back (true). */
	private static void online(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Only the offline call saves the current network, so calls must alternate starting with
		// false: a second online(false) would save null, and online(true) would then restore null.
		if (!on) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Waits until the screen shows every text (the failure names what it shows). */
	private static void shows(Activity a, String... wanted) {
		try {
			// texts(a) is evaluated once per poll as the receiver of the method reference, and
			// every wanted text is checked against that one snapshot.
			waitUntil(String.join(", ", wanted), () -> java.util.Arrays.stream(wanted).allMatch(texts(a)::contains));
		} catch (AssertionError e) {
			// On timeout the error is extended with the screen's current texts, so the failure
			// shows what was there instead.
			throw new AssertionError(e.getMessage() + "; the screen shows:\n" + texts(a));
		}
	}

	/** The texts of every row of the list, bound by its adapter (layout-free). */
	private static String listed(ListView lv) {
		// Builds every row from the adapter with no convert view, so rows off screen and lists
		// never laid out are counted too.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			collect(lv.getAdapter().getView(i, null, lv), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Only visible TextViews are added, one per line; this includes buttons and edit fields.
		// Children are visited whatever their parent's visibility.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		// The condition ends the loop at once for a view that is not a ViewGroup.
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			collect(((android.view.ViewGroup) v).getChildAt(i), sb);
		}
	}

	private static void listShows(ListView lv, String wanted) {
		try {
			waitUntil(wanted, () -> listed(lv).contains(wanted));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; the list shows:\n" + listed(lv));
		}
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a click on an unwired
		// view fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	private static View popup() {
		// The popup shown most recently in the application, so the caller must have just opened
		// the one it wants.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w.getContentView();
	}

	private static void pressPositive() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Screens use both the support and the platform AlertDialog, so the button is taken from
		// whichever class the latest dialog is. The idle then runs the work the click posted.
		if (d instanceof android.support.v7.app.AlertDialog) {
			((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The pay-way chooser the order page shows (a newer one than the given). */
	private static android.app.Dialog payWays(android.app.Dialog older) {
		// Waits for a showing dialog that holds ll_items and is not the one given, so a second
		// payment cannot pick up the first chooser. Callers pick rows by the view ids 0 and 2.
		waitUntil("the pay ways", () -> ShadowDialog.getLatestDialog() != older && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ll_items) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void shopTabListsTheDoctorsItemsAndRecommendations() {
		User u = user("13900190871");
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View tab = main.findViewById(R.id.button_yun_shop_page_layout);
		assertEquals(View.VISIBLE, tab.getVisibility());
		tab.performClick();
		// The shop is the fragment tagged "second"; its child pages are the item list (0) and the
		// display list (1).
		waitUntil("the shop tab", () -> main.getSupportFragmentManager().findFragmentByTag("second") != null);
		List<android.support.v4.app.Fragment> pages = main.getSupportFragmentManager().findFragmentByTag("second")
				.getChildFragmentManager().getFragments();
		listShows(pages.get(0).getView().findViewById(R.id.lvGoods), "复合维生素 60片");
		// Prices show with two decimals, so an amount the store holds as 16800 appears as ¥168.00.
		listShows(pages.get(0).getView().findViewById(R.id.lvGoods), "¥168.00");
		click(main, R.id.tv_tab_display);
		listShows(pages.get(1).getView().findViewById(R.id.lvGoods), "辅助生殖咨询服务");
		// the contact popup: a reply that is no JSON is a failure; a reply after the screen is gone is dropped
		TestSupport.settle();
		pages.get(1).getView().findViewById(R.id.btn_phone).performClick();
		View pop = popup();
		((EditText) pop.findViewById(R.id.etPhone)).setText("13900190871");
		// Until StubServer.startOnce, every request is answered with an HTML page. That is not
		// JSON, and the app shows its server-failure toast.
		System.getProperties().put("stub.server.request", (BiPredicate<InputStream, OutputStream>) (in, out) -> {
			try { // an HTML page for any request
				// Reads to the blank line that ends the request headers: n counts consecutive CR
				// or LF bytes and stops at four, or at the end of the stream. Any body is left
				// unread.
				for (int c, n = 0; n < 4 && (c = in.read()) >= 0; n = c == '\r' || c == '\n' ? n + 1 : 0) {
				}
				// Content-Length 6 is the length of "<html>".
				out.write("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: 6\r\nConnection: close\r\n\r\n<html>".getBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return false;
		});
		pop.findViewById(R.id.btnAddPhone).performClick();
		waitUntil("the failure", () -> "服务端异常".equals(ShadowToast.getTextOfLatestToast()));
		server.StubServer.startOnce();
		// The second send goes out with normal answers, and the screen is destroyed right after.
		// The words row still arrives, so the request completes even though its reply has no
		// screen left.
		pop.findViewById(R.id.btnAddPhone).performClick();
		controller.pause().stop().destroy();
		waitUntil("the phone left", () -> rows("words", "patientId", u.getUserId()).size() == 1);
		TestSupport.settle();
	}

	@Test
	public void itemPageAddsToBasketAndBuysNow() {
		User u = user("13900190872");
		Bundle b = new Bundle();
		b.putInt("shopItemId", 2);
		b.putBoolean("isSign", false);
		// opened offline: customer service, the basket button and the refresh work before the item is there
		online(false);
		ActivityItemDetail item = open(ActivityItemDetail.class, b);
		click(item, R.id.rl_add_to_shop_car);
		click(item, R.id.iv_kefu);
		assertEquals("2", shadowOf(item).getNextStartedActivity().getStringExtra("scenceId"));
		online(true);
		click(item, R.id.iv_good_detai_refresh);
		waitUntil("the item", () -> texts(item).contains("会员价：¥168.00"));
		click(item, R.id.rl_add_to_shop_car);
		View pop = popup();
		// One tap on ivAdd makes the stored itemCount 2.
		pop.findViewById(R.id.ivAdd).performClick();
		pop.findViewById(R.id.btnSubmit).performClick();
		waitUntil("the basket row", () -> rows("baskets", "patientId", u.getUserId()).size() == 1);
		assertEquals(2L, ((Number) rows("baskets", "patientId", u.getUserId()).get(0).get("itemCount")).longValue());
		// Buy now opens the popup again; submitting stores an order with status 10 and starts the
		// order page. The wait uses peek so the intent is still there for follow.
		click(item, R.id.rl_buy_now);
		popup().findViewById(R.id.btnSubmit).performClick();
		waitUntil("the order page", () -> shadowOf(item).peekNextStartedActivity() != null);
		ActivityShopOrderInfo order = follow(item, ActivityShopOrderInfo.class);
		// The order page shows the full-width ￥ sign, not the ¥ of the item page.
		assertTrue(texts(order).contains("￥168.00"));
		assertEquals(10L, ((Number) rows("orders", "patientId", u.getUserId()).get(0).get("orderStatus")).longValue());
	}

	@Test
	public void nearbyPharmacyOpensTheMapWithApproximateLocationOnly() {
		user("13900190879");
		Bundle b = new Bundle();
		b.putInt("shopItemId", 3);
		b.putBoolean("isSign", true);
		ActivityItemDetail item = open(ActivityItemDetail.class, b);
		shows(item, "提交需求");
		click(item, R.id.llNearbyShop);
		ListView shops = popup().findViewById(R.id.list_nearby_shop);
		waitUntil("the pharmacies", () -> shops.getAdapter().getCount() == 2);
		shops.performItemClick(null, 0, 0);
		waitUntil("the permission request", () -> shadowOf(item).getLastRequestedPermission() != null);
		// the user allows only the approximate location
		item.onRequestPermissionsResult(3, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		// The permission answer is delivered by calling the callback directly with request code 3.
		// A coarse-only grant is enough for the map to open with the pharmacy's name as its title
		// extra.
		Intent map = shadowOf(item).getNextStartedActivity();
		assertEquals(ActivityBaiduMap.class.getName(), map.getComponent().getClassName());
		assertEquals("康泰大药房", map.getStringExtra("hospitalName"));
	}

	@Test
	public void displayItemConsultLeavePhoneAndUploadPrescription() {
		User u = user("13900190870");
		Bundle b = new Bundle();
		b.putSerializable("shopItemId", 3);
		online(false); // customer service and the refresh work before the item is there
		ActivityItemDisplay item = open(ActivityItemDisplay.class, b);
		click(item, R.id.iv_kefu);
		assertEquals("3", shadowOf(item).getNextStartedActivity().getStringExtra("scenceId"));
		online(true);
		click(item, R.id.iv_good_detai_refresh);
		shows(item, "黄体酮胶囊 100mg*20粒");
		// Viewing the item leaves one note in the words table. Leaving a phone number makes it
		// two, and the second word contains the number in parentheses.
		waitUntil("the viewed note", () -> rows("words", "patientId", u.getUserId()).size() == 1);
		click(item, R.id.tv_good_detail_shop_cart);
		View pop = popup();
		((EditText) pop.findViewById(R.id.etPhone)).setText("13900190870");
		pop.findViewById(R.id.btnAddPhone).performClick();
		waitUntil("the phone left", () -> rows("words", "patientId", u.getUserId()).size() == 2);
		assertTrue(String.valueOf(rows("words", "patientId", u.getUserId()).get(1).get("word")).contains("(13900190870)"));
		// The buy button on a display item opens the record upload screen, flagged as coming from
		// this screen.
		click(item, R.id.tv_good_detail_buy);
		Intent upload = shadowOf(item).getNextStartedActivity();
		assertEquals(ActivityEmrUpload.class.getName(), upload.getComponent().getClassName());
		assertTrue(upload.getBooleanExtra("isFromAcitvityItemDisplay", false));
	}

	@Test
	public void basketChangesCountRemovesAndChecksOut() {
		User u = user("13900190873");
		String pid = u.getUserId();
		// Two basket rows of one item each: item 1 at 5900 and item 4 at 2900.
		store().add("baskets", map("patientId", pid, "doctorId", "1", "itemId", 1L, "itemCount", 1L, "unitPrice", 5900L,
				"totalPrice", 5900L, "titleSnap", "叶酸片 0.4mg*93片", "thumbSnap", "/images/item1.png"));
		store().add("baskets", map("patientId", pid, "doctorId", "1", "itemId", 4L, "itemCount", 1L, "unitPrice", 2900L,
				"totalPrice", 2900L, "titleSnap", "排卵试纸 20条", "thumbSnap", "/images/item4.png"));
		ActivityMyShopCar car = open(ActivityMyShopCar.class, null);
		ListView list = car.findViewById(R.id.lvShopItems);
		waitUntil("the basket", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btnEdit).performClick();
		// the row's view recycled for the second item shows that item's count, not the editor
		View recycled = list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.llNumEdit).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.llNumNormal).getVisibility());
		// Row 0 is built again with no convert view, because the old view was rebound to the
		// second item.
		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btnEdit).performClick();
		// Two taps on ivAdd take item 1 from 1 to 3, and after Save the store row holds 3.
		row.findViewById(R.id.ivAdd).performClick();
		row.findViewById(R.id.ivAdd).performClick();
		row.findViewById(R.id.btnSave).performClick();
		waitUntil("the new count", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3L, ((Number) rows("baskets", "itemId", 1).get(0).get("itemCount")).longValue());
		// remove the second, check out the first
		((android.widget.CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check_box)).setChecked(true);
		// The second row's box was checked on a freshly built view, so the adapter must keep the
		// choice for tv_delete to remove that item after confirmation.
		click(car, R.id.tv_delete);
		pressPositive();
		waitUntil("the removal", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows("baskets", "patientId", pid).size());
		// Selecting all now covers only item 1, 3 × 5900 = 17700, shown as ￥177.00. Checkout
		// passes an order with that total and empties the basket.
		click(car, R.id.all_chek_box);
		shows(car, "￥177.00");
		click(car, R.id.tv_go_to_pay);
		waitUntil("the order", car::isFinishing);
		ShopOrderInfo order = (ShopOrderInfo) shadowOf(car).getNextStartedActivity().getSerializableExtra("shopOrderInfo");
		assertEquals(17700, order.getTotalPrice());
		assertEquals(0, rows("baskets", "patientId", pid).size());
	}

	@Test
	public void orderPaidOnDeliveryWithPostageOfTheArea() {
		User u = user("13900190874");
		Map<String, Object> o = unpaidOrder(u, "叶酸片 0.4mg*93片", 1L, 0L);
		Bundle b = new Bundle();
		// The store map becomes a ShopOrderInfo through a fastjson round trip, so the screen gets
		// the fields the store holds.
		b.putSerializable("shopOrderInfo", com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(o), ShopOrderInfo.class));
		ActivityShopOrderInfo page = open(ActivityShopOrderInfo.class, b);
		// Postage for the stored address is 600, so the page shows ￥6.00 and 5900 + 600 = 6500 as
		// ￥65.00.
		shows(page, "￥6.00", "￥65.00");
		assertTrue(texts(page).contains("张三"));
		click(page, R.id.btnSubmit);
		// WeChat: the stand-in answers cancelled, the order stays unpaid
		android.app.Dialog ways = payWays(null);
		ways.findViewById(0).performClick();
		waitUntil("the WeChat answer", () -> "您取消了支付".equals(ShadowToast.getTextOfLatestToast()));
		// o is the store's own row, read without fetching; the cancelled payment leaves its status
		// at 10.
		assertEquals(10L, ((Number) o.get("orderStatus")).longValue());
		// paying again on the same page adds the postage once
		click(page, R.id.btnSubmit);
		// Passing the earlier chooser makes payWays wait for a new one; row 2 then asks for
		// confirmation.
		payWays(ways).findViewById(2).performClick();
		pressPositive();
		waitUntil("the order list", page::isFinishing);
		assertEquals(ActivityMyOrderList.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Status 11 with postPrice 600, not 1200, shows the postage was counted once even though
		// the page paid twice.
		assertEquals(11L, ((Number) o.get("orderStatus")).longValue());
		assertEquals(600L, ((Number) o.get("postPrice")).longValue());
	}

	/** An unpaid order of one item of 59 yuan, and the user's address in Guangzhou's Tianhe district. */
	private static Map<String, Object> unpaidOrder(User u, String name, long itemId, long isSign) {
		// postPrice starts at 0, so the postage the pages show must come from the address's area
		// rather than from the order.
		Map<String, Object> o = store().add("orders", map("patientId", u.getUserId(), "doctorId", "1", "orderName", name,
				"orderStatus", 10L, "totalPrice", 5900L, "postPrice", 0L, "orderItemInfos", java.util.Arrays.asList(map("itemId", itemId,
						"titleSnap", name, "thumbSnap", "", "itemCount", 1L, "unitPrice", 5900L, "isSignSnap", isSign))));
		store().add("addresses", map("patientId", u.getUserId(), "reciverName", "张三", "phone", u.getMobile(), "shipTo", "广东省广州市天河区体育西路1号",
				"provinceId", "44", "provinceName", "广东省", "cityId", "4401", "cityName", "广州市", "districtId", "440106", "districtName", "天河区"));
		return o;
	}

	@Test
	public void prescriptionOrderPaysOnDeliveryWithThePostageOfTheAddressPicked() {
		User u = user("13900190880");
		Map<String, Object> o = unpaidOrder(u, "黄体酮胶囊 100mg*20粒", 3L, 1L);
		Bundle b = new Bundle();
		b.putSerializable("shopOrderInfo", com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(o), ShopOrderInfo.class));
		ActivityShopOrderInfoRx page = open(ActivityShopOrderInfoRx.class, b);
		shows(page, "￥6.00", "￥65.00");
		// another address picked: paying before its postage is known does not pay the old one
		CountDownLatch held = new CountDownLatch(1);
		// The current handler is wrapped so every request from here on blocks until the latch is
		// released and then gets the usual answer. This holds back the new postage reply while the
		// test pays.
		BiPredicate<InputStream, OutputStream> serve = (BiPredicate<InputStream, OutputStream>) System.getProperties().get("stub.server.request");
		System.getProperties().put("stub.server.request", (BiPredicate<InputStream, OutputStream>) (in, out) -> {
			try { // the postage is answered once the test lets it
				held.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return serve.test(in, out);
		});
		click(page, R.id.llAddress);
		ReciverInfo futian = com.alibaba.fastjson.JSON.parseObject("{\"id\":\"9\",\"reciverName\":\"张三\",\"phone\":\"13900190880\","
				+ "\"shipTo\":\"广东省深圳市福田区\",\"provinceId\":\"44\",\"cityId\":\"4403\",\"districtId\":\"440304\"}", ReciverInfo.class);
		// The address picker's result is delivered by hand with a Futian address, whose postage
		// has to be fetched again.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("reciverInfo", futian).putExtra("isPerfect", true));
		((android.widget.CheckBox) page.findViewById(R.id.cb_choose)).setChecked(true);
		// Paying while that postage is still pending shows the postage-failure toast and pays
		// nothing.
		click(page, R.id.btnSubmit);
		pressPositive();
		assertEquals("邮费计算失败，请重新选择地址", ShadowToast.getTextOfLatestToast());
		held.countDown();
		server.StubServer.startOnce();
		// Once released, the new postage of 1000 shows as ￥10.00, and 5900 + 1000 as ￥69.00. The
		// order is then paid with postPrice 1000.
		shows(page, "￥10.00", "￥69.00");
		click(page, R.id.btnSubmit);
		pressPositive();
		waitUntil("the order list", page::isFinishing);
		assertEquals(11L, ((Number) o.get("orderStatus")).longValue());
		assertEquals(1000L, ((Number) o.get("postPrice")).longValue());
	}

	@Test
	public void addressAddedWithTheAreaPickerThenPickedAndDeleted() {
		User u = user("13900190875");
		ActivityMyAddress list = open(ActivityMyAddress.class, null);
		click(list, R.id.fl_new_address);
		ActivityAddAddressInfo add = follow(list, ActivityAddAddressInfo.class);
		((EditText) add.findViewById(R.id.etReciverName)).setText("李四");
		((EditText) add.findViewById(R.id.etPhoneNum)).setText("13900190875");
		((EditText) add.findViewById(R.id.etDetail)).setText("体育西路1号");
		click(add, R.id.llAddress);
		ActivitySelectArea area = follow(add, ActivitySelectArea.class);
		ListView areas = area.findViewById(R.id.listArea);
		// Each level is awaited with the wanted name at index 1, the position every tap uses.
		waitUntil("广东省", () -> areas.getAdapter().getCount() > 1 && "广东省".equals(areas.getAdapter().getItem(1)));
		// a tap offline leaves the provinces as they are; a back press before the districts arrive keeps the provinces
		online(false);
		// The offline tap must leave the provinces listed, because the online tap right after
		// picks the same row.
		areas.performItemClick(null, 1, 1);
		online(true);
		areas.performItemClick(null, 1, 1);
		waitUntil("广州市", () -> "广州市".equals(areas.getAdapter().getItem(1)));
		areas.performItemClick(null, 1, 1);
		// Back is pressed before the districts arrive. After TestSupport.settle the provinces must
		// still show, so the late district reply must not replace them.
		area.onBackPressed();
		TestSupport.settle();
		assertEquals("广东省", areas.getAdapter().getItem(1));
		// The three taps walk province, city and district, and the last one finishes the picker.
		for (String name : new String[] {"广东省", "广州市", "天河区"}) {
			waitUntil(name, () -> areas.getAdapter().getCount() > 1 && name.equals(areas.getAdapter().getItem(1)));
			areas.performItemClick(null, 1, 1);
		}
		assertTrue(area.isFinishing());
		// The picker's result intent is passed to the add screen by hand.
		shadowOf(add).receiveResult(new Intent(add, ActivitySelectArea.class), Activity.RESULT_OK, shadowOf(area).getResultIntent());
		assertEquals("广东省广州市天河区", ((TextView) add.findViewById(R.id.tvAddress)).getText().toString());
		click(add, R.id.btn_right);
		waitUntil("the address saved", add::isFinishing);
		Map<String, Object> saved = rows("addresses", "patientId", u.getUserId()).get(0);
		// The saved shipTo joins the picked area and the typed detail.
		assertEquals("广东省广州市天河区体育西路1号", saved.get("shipTo"));
		assertEquals("440106", saved.get("districtId"));
		ActivityMyAddress mine = open(ActivityMyAddress.class, null);
		ListView lv = mine.findViewById(R.id.lvAddress);
		waitUntil("the address listed", () -> lv.getAdapter().getCount() == 1);
		// Tapping an address returns it as the screen's result; a long press followed by
		// confirmation deletes it.
		lv.performItemClick(null, 0, 0);
		assertEquals("李四", ((ReciverInfo) shadowOf(mine).getResultIntent().getSerializableExtra("reciverInfo")).getReciverName());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		pressPositive();
		waitUntil("the deletion", () -> rows("addresses", "patientId", u.getUserId()).isEmpty());
	}

	/** The row of the order in the all-orders tab, bound by its adapter. */
	private static View orderRow(ListView lv, Map<String, Object> order) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// The store id is turned into text to equal ShopOrderInfo.getId, so rows are found by
			// order and not by position.
			if (String.valueOf(order.get("id")).equals(((ShopOrderInfo) lv.getAdapter().getItem(i)).getId())) {
				return lv.getAdapter().getView(i, null, lv);
			}
		}
		throw new AssertionError("no row for order " + order.get("id"));
	}

	private static Map<String, Object> order(String pid, long status) {
		// One item at 16800 plus postage 600 gives the total 17400, in whatever status is given.
		return store().add("orders", map("patientId", pid, "doctorId", "1", "orderName", "复合维生素 60片", "orderStatus", status,
				"totalPrice", 17400L, "postPrice", 600L, "orderItemInfos", java.util.Arrays.asList(map("itemId", 2L, "titleSnap", "复合维生素 60片",
						"thumbSnap", "", "itemCount", 1L, "unitPrice", 16800L, "isSignSnap", 0L))));
	}

	@Test
	public void myOrdersCancelConfirmReturnAndDetail() {
		User u = user("13900190876");
		// Three orders with statuses 10, 31 and 39; each row offers a different action, reached
		// through orderRow by id.
		Map<String, Object> unpaid = order(u.getUserId(), 10), delivered = order(u.getUserId(), 31), paid = order(u.getUserId(), 39);
		ActivityMyOrderList page = open(ActivityMyOrderList.class, null);
		ListView lv = page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvMyOrders);
		waitUntil("the orders", () -> lv.getAdapter().getCount() == 3);
		orderRow(lv, unpaid).findViewById(R.id.btnCancelOrder).performClick();
		pressPositive();
		waitUntil("the cancel", () -> "已取消订单".equals(ShadowToast.getTextOfLatestToast()));
		orderRow(lv, delivered).findViewById(R.id.btnConfirmOrder).performClick();
		pressPositive();
		waitUntil("the receipt", () -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
		// Cancelling took status 10 to 0, and confirming took 31 to 40.
		assertEquals(0L, ((Number) unpaid.get("orderStatus")).longValue());
		assertEquals(40L, ((Number) delivered.get("orderStatus")).longValue());
		orderRow(lv, paid).findViewById(R.id.btnReturnApply).performClick();
		// The return takes two confirmations before the apply screen starts.
		pressPositive();
		pressPositive();
		ActivityReturnApply apply = follow(page, ActivityReturnApply.class);
		click(apply, R.id.btnApply);
		// An empty reason is refused with a toast; once a reason is given, the order goes from 39
		// to 32.
		assertEquals("请填写退/换货理由", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.etReturnReason)).setText("包装破损");
		click(apply, R.id.btnApply);
		waitUntil("the return apply", apply::isFinishing);
		assertEquals(32L, ((Number) paid.get("orderStatus")).longValue());
		Bundle b = new Bundle();
		b.putString("shopOrderId", String.valueOf(paid.get("id")));
		ActivityReturnApplyInfo info = open(ActivityReturnApplyInfo.class, b);
		listShows(info.findViewById(R.id.lvReturnApplyInfo), "包装破损");
		// a pull to refresh offline ends
		android.support.v4.widget.SwipeRefreshLayout swipe = info.findViewById(R.id.swipeRefreshLayout);
		online(false);
		// With the network off, onRefresh must stop the spinner itself. The assert runs at once,
		// with no reply to wait for.
		swipe.setRefreshing(true);
		info.onRefresh();
		assertTrue(!swipe.isRefreshing());
		online(true);
		// The delivered order's row opens its detail, which shows the status text after
		// confirmation.
		orderRow(lv, delivered).findViewById(R.id.llMoreInfo).performClick();
		ShopOrderDetailActivity detail = follow(page, ShopOrderDetailActivity.class);
		assertTrue(texts(detail).contains("订单状态：已确认收货"));
	}

	@Test
	public void customerServiceSendsAndShowsHistoryAndFaq() {
		User u = user("13900190877");
		// An agent greeting stored in advance. The chat list must not show it after the send; it
		// appears only after a pull to refresh.
		store().add("words", map("patientId", Long.valueOf(u.getUserId()), "scenceType", 2, "scenceId", "1", "word", "您好，请问有什么可以帮您？",
				"isAgent", true, "createTime", "2020-01-01 10:00:00"));
		Bundle b = new Bundle();
		b.putInt("scenceType", 2);
		b.putString("scenceId", "1");
		ActivityFAQInfo faq = open(ActivityFAQInfo.class, b);
		listShows(faq.findViewById(R.id.lvFaqInfos), "叶酸要吃多久？");
		click(faq, R.id.btnQuery);
		ActivityCustomerService chat = follow(faq, ActivityCustomerService.class);
		((EditText) chat.findViewById(R.id.etMessage)).setText("叶酸什么时候发货？");
		click(chat, R.id.btnSend);
		waitUntil("the word sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView words = chat.findViewById(R.id.lvMessages);
		listShows(words, "叶酸什么时候发货？");
		assertTrue(!listed(words).contains("您好，请问有什么可以帮您？"));
		assertEquals(1, rows("words", "word", "叶酸什么时候发货？").size());
		// The answer is stamped with the current time, and the wait relies on the screen's
		// periodic refresh alone, with no onRefresh call.
		store().add("words", map("patientId", Long.valueOf(u.getUserId()), "scenceType", 2, "scenceId", "1", "word", "今天下午发货",
				"isAgent", true, "createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
		waitUntil("the agent's answer by the 10-second refresh alone", () -> texts(chat).contains("今天下午发货"));
		// onRefresh then loads the older history, including the greeting.
		chat.onRefresh();
		listShows(words, "您好，请问有什么可以帮您？");
	}

	@Test
	public void healthCoinsBalanceTopUpSpendingAndTopUps() {
		User u = user("13900190878");
		// The balance comes from the user row's HealthMoney, set to 30 to match a top-up of 50
		// less a spend of 20. The screen shows 0 until its reply arrives.
		store().recharge("13900190878", 50);
		store().add("spends", map("UserId", u.getUserId(), "ptid", Long.valueOf(u.getUserId()), "type", "礼物", "HealthMoney", "-20",
				"Beizhu", "送给李慧芳的鲜花", "CreatedOn", "2024-05-01 10:00:00"));
		store().user("13900190878").put("HealthMoney", 30L);
		ActUserAccount account = open(ActUserAccount.class, null);
		TextView money = account.findViewById(R.id.tvMoney);
		assertEquals("0", money.getText().toString());
		waitUntil("the balance", () -> "30".equals(money.getText().toString()));
		click(account, R.id.btn_right);
		ActUserXiaofei spent = follow(account, ActUserXiaofei.class);
		listShows(spent.findViewById(R.id.liv), "送给李慧芳的鲜花");
		click(account, R.id.tvAddHealthMoney);
		// follow only checks that the top-up screen starts; the list of top-ups is opened
		// separately.
		follow(account, ActivityAccount.class);
		ActUserChongzhi topUps = open(ActUserChongzhi.class, null);
		// The top-up of 50 is listed with the paid status.
		listShows(topUps.findViewById(R.id.liv), "已支付");
	}
}
