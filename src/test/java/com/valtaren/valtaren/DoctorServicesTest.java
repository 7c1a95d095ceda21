/*
 * Drives the patient-side doctor service screens under Robolectric against the in-memory server
 * that TestSupport exposes. Each test logs in its own phone number, opens screens by intent, waits
 * for asynchronous loads with waitUntil, and then checks both the views and the rows in the store.
 * Coin flows follow one pattern: seed a balance with recharge, press the button, answer the
 * question in confirm, then wait for the outcome in waitForDialog. Both helpers reset
 * ShadowAlertDialog after use, so the next getLatestAlertDialog only sees a newer dialog. row,
 * contains and find locate a visible list row by its exact text.
 */
package com.valtaren.valtaren;

import static com.valtaren.valtaren.TestSupport.message;
import static com.valtaren.valtaren.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Referral;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityDiscuss;
import com.valtaren.valtaren.ui.ActivityDoctorOrderList;
import com.valtaren.valtaren.ui.ActivityGiftList;
import com.valtaren.valtaren.ui.ActivityUserOrder;
import com.valtaren.valtaren.ui.ActivityUserOrderListNew;
import com.valtaren.valtaren.ui.doctor.ActivityDiscussList;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorDetail;
import com.valtaren.valtaren.ui.doctor.ActivityDoctorNotifications;
import com.valtaren.valtaren.ui.patient.ActivityAsk;
import com.valtaren.valtaren.ui.patient.ActivityMyTransfer;
import com.valtaren.valtaren.ui.patient.referralDetail;
import com.valtaren.valtaren.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Doctor notices, gifts, asking, referral and booking. */
@RunWith(RobolectricTestRunner.class)
public class DoctorServicesTest {

	@After
	public void settle() {
		TestSupport.settle();
	}
	/**
	 * Each test appends its own last digit to this prefix, so every test gets a separate user, and
	 * one test's balance, posts and referrals never reach another test's assertions.
	 */
	private static final String PHONE = "1390019083";

	@Test
	public void noticesListBothStylesAndOpenLongOneAsItems() {
		TestSupport.login(PHONE + "1");
		Activity a = open(ActivityDoctorNotifications.class, intent(ActivityDoctorNotifications.class).putExtra("doctorId", "1"));
		ListView list = a.findViewById(R.id.listNotification);
		// The notices arrive asynchronously, so the adapter count is only checked once a notice
		// title is on screen.
		TestSupport.waitUntil("the notices", () -> TestSupport.texts(a).contains("就诊须知"));
		assertEquals(2, list.getAdapter().getCount());
		// The first notice's multi-line content is shown as a single text joined with newlines,
		// while the second notice is plain text.
		assertTrue(TestSupport.texts(a).contains("请携带身份证\n请提前十五分钟到达\n复诊请带上既往病历"));
		assertTrue(TestSupport.texts(a).contains("本周六上午门诊暂停一次。"));
		// Clicking the multi-line notice opens a dialog whose items are its lines, so item 1 is
		// the second line. Clicking the single-line notice shows its text as the dialog message
		// instead.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("就诊须知", dialog.getTitle().toString());
		assertEquals("请提前十五分钟到达", dialog.getItems()[1].toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("本周六上午门诊暂停一次。", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void giftCostsCoinsAndIsRefusedWhenTooDear() {
		String phone = PHONE + "2";
		perfect(TestSupport.login(phone));
		// Worked balance: the user starts with 30 coins, and the first gift costs 20, leaving 10.
		// The second gift needs 20 but only 10 remain, so it is refused and the balance stays at
		// 10.
		TestSupport.store().recharge(phone, 30);
		Doctor doctor = new Doctor();
		doctor.setDoctorId("1");
		Activity a = open(ActivityGiftList.class, intent(ActivityGiftList.class).putExtra("doctor", doctor));
		TestSupport.waitUntil("the gifts", () -> TestSupport.texts(a).contains("锦旗"));
		row(a, "锦旗").findViewById(R.id.btn_gift).performClick();
		confirm("是否支付20健康币");
		waitForDialog("赠送成功");
		assertEquals(10L, TestSupport.store().user(phone).get("HealthMoney"));
		row(a, "锦旗").findViewById(R.id.btn_gift).performClick();
		confirm("是否支付20健康币");
		waitForDialog("健康币余额不足");
		assertEquals(10L, TestSupport.store().user(phone).get("HealthMoney"));
		a.onBackPressed();
		// Only the accepted gift is counted in the result intent, so the refused attempt leaves
		// the count at 1.
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("gift", 0));
	}

	@Test
	public void askGetsReplyAndFollowUp() {
		User user = perfect(TestSupport.login(PHONE + "3"));
		Intent ask = intent(ActivityAsk.class).putExtra("DoctorId", "1").putExtra("isZhuiWen", false);
		// Saving with empty content only shows a toast, so a fresh screen is opened for the real
		// question.
		open(ActivityAsk.class, ask).findViewById(R.id.btnSave).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		Activity a = open(ActivityAsk.class, ask);
		((EditText) a.findViewById(R.id.edtTitle)).setText("孕早期");
		((EditText) a.findViewById(R.id.edtContent)).setText("孕早期可以运动吗");
		a.findViewById(R.id.btnSave).performClick();
		waitForDialog("留言成功");
		// lastPost finds the new post by this user so that the store can attach a reply to its
		// ptsId. The reply is visible to "all".
		Map<String, Object> post = lastPost(user);
		TestSupport.store().reply(post.get("ptsId"), "适量散步即可", "all");
		// A post from another user (UserId 0) whose Content and Reply use the ##dorretro##
		// separator shares the doctor's board with ours. The board has to load past it before our
		// reply can appear.
		TestSupport.store().add("posts", TestSupport.map("UserId", 0L, "_name", "孙女士", "DoctorId", 1L, "Title", "", "Content", "饮食##dorretro##清淡",
				"CreatedOn", "2018-07-01 10:00:00", "Reply", "少食多餐##dorretro##1", "Replydate", "2018-07-01 12:00:00", "IsReply", 1L));
		Activity doctorBoard = open(ActivityDiscussList.class, intent(ActivityDiscussList.class).putExtra("DoctorId", "1"));
		TestSupport.waitUntil("the doctor's board", () -> TestSupport.texts(doctorBoard).contains("适量散步即可")); // a two-part text too

		// The consult list is reached the same way the "my" tab opens it, so it lists only the
		// logged-in user's questions.
		Activity board = open(ActivityDiscuss.class, TestSupport.fromMyTab(R.id.ll_my_consult, ActivityDiscuss.class));
		TestSupport.waitUntil("my question with its reply", () -> TestSupport.texts(board).contains("适量散步即可"));
		assertTrue(TestSupport.texts(board).contains("提问：孕早期可以运动吗"));
		// The follow-up button starts ActivityAsk, and its started intent is opened directly to
		// post the follow-up.
		row(board, "提问：孕早期可以运动吗").findViewById(R.id.btn_zhuiwen).performClick();
		Activity follow = open(ActivityAsk.class, shadowOf(board).getNextStartedActivity());
		((EditText) follow.findViewById(R.id.edtContent)).setText("每天走多久");
		follow.findViewById(R.id.btnSave).performClick();
		waitForDialog("留言成功");
		Activity again = open(ActivityDiscuss.class, intent(ActivityDiscuss.class));
		TestSupport.waitUntil("my question again", () -> TestSupport.texts(again).contains("适量散步即可"));
		// The follow-up text is only checked after the reply area has been clicked on the reloaded
		// list.
		row(again, "提问：孕早期可以运动吗").findViewById(R.id.rl_reply).performClick();
		assertTrue(TestSupport.texts(again).contains("每天走多久"));
	}

	@Test
	public void allianceListsTheFollowedDoctorsPartners() {
		User user = TestSupport.login(PHONE + "4");
		user.setFavoriteDoctorId("1");
		// The alliance screen reads the followed doctor from the cached user, so the cache is
		// saved before the screen opens.
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		Activity a = open(ActivityMyTransfer.class, intent(ActivityMyTransfer.class));
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.lilDoctorAlien);
		TestSupport.waitUntil("the alliance", () -> rows.getChildCount() > 0); // the title may name a doctor already
		assertTrue(TestSupport.texts(a).contains("陈晓梅") && TestSupport.texts(a).contains("王建国"));
		assertTrue(!TestSupport.texts(a).contains("张玉兰"));
		// Rows keep the server's order, so the second row is expected to open the doctor with id
		// "3".
		rows.getChildAt(1).performClick();
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("doctorId"));
	}

	@Test
	public void referralAcceptNeedsCoinsAndRefuse() {
		String phone = PHONE + "5";
		User user = TestSupport.login(phone);
		// referral appends a new referral row with Status 0 and a price of 30. The balance is
		// still 0 here, so the first accept has to fail.
		Activity a = open(referralDetail.class, referral(user, "需要做宫腔镜检查"));
		assertTrue(TestSupport.texts(a).contains("需要做宫腔镜检查"));
		a.findViewById(R.id.btn_confirm).performClick();
		confirm("确定接受此次转诊并支付30健康币吗？");
		waitForDialog("您的健康币余额不足，请充值！");
		// Worked balance: 40 coins minus the 30-coin referral leaves 10. Status then becomes 1 on
		// the referral just appended, which is the last row in the store.
		TestSupport.store().recharge(phone, 40);
		a.findViewById(R.id.btn_confirm).performClick();
		confirm("确定接受此次转诊并支付30健康币吗？");
		waitForDialog("确认成功，请耐心等待医生审核~~！");
		assertEquals(10L, TestSupport.store().user(phone).get("HealthMoney"));
		assertEquals(1L, TestSupport.store().rows("referrals").get(TestSupport.store().rows("referrals").size() - 1).get("Status"));

		// A second referral is refused: its Status becomes 2, and the balance stays at 10 because
		// refusing costs nothing.
		Activity b = open(referralDetail.class, referral(user, "转至生殖中心"));
		b.findViewById(R.id.btn_cancel).performClick();
		confirm("确定拒绝吗？");
		waitForDialog("拒绝转诊成功");
		assertEquals(2L, TestSupport.store().rows("referrals").get(TestSupport.store().rows("referrals").size() - 1).get("Status"));
		assertEquals(10L, TestSupport.store().user(phone).get("HealthMoney"));
	}

	@Test
	public void bookFromDoctorThenNavigateAndCancel() {
		String phone = PHONE + "6";
		User user = TestSupport.login(phone);
		user.setIdNum("110101199001011234");
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		Doctor doctor = new Doctor();
		doctor.setDoctorId("1");
		Activity detail = open(ActivityDoctorDetail.class, intent(ActivityDoctorDetail.class).putExtra("doctor", doctor));
		ViewGroup orders = detail.findViewById(R.id.lil_Orders);
		TestSupport.waitUntil("the doctor's schedules", () -> orders.getChildCount() > 0);
		// A schedule row on the doctor page starts ActivityUserOrder. Its extras are reused to
		// open the doctor's order list, so the booking runs through that list.
		orders.getChildAt(0).performClick();
		Intent fromDetail = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityUserOrder.class.getName(), fromDetail.getComponent().getClassName());

		Activity list = open(ActivityDoctorOrderList.class, intent(ActivityDoctorOrderList.class).putExtras(fromDetail.getExtras()));
		assertTrue(TestSupport.texts(list).contains("个可预约号源"));
		ListView lv = list.findViewById(R.id.lvOrders);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity order = open(ActivityUserOrder.class, shadowOf(list).getNextStartedActivity());
		order.findViewById(R.id.btnOrder).performClick();
		confirm("确定预约吗？");
		// With no coins, the booking is refused and the order screen stays open. After the
		// 100-coin recharge, the booking goes through.
		waitForDialog("健康币不足");
		TestSupport.store().recharge(phone, 100);
		order.findViewById(R.id.btnOrder).performClick();
		confirm("确定预约吗？");
		TestSupport.waitUntil("the booking", order::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
		// The booking costs 20, so 100 becomes 80. The order screen and the order list both
		// finish.
		assertEquals(80L, TestSupport.store().user(phone).get("HealthMoney"));

		// After booking, the order screen starts the user's order list, where the new booking
		// waits for the visit.
		Activity mine = open(ActivityUserOrderListNew.class, shadowOf(order).getNextStartedActivity());
		TestSupport.waitUntil("my booking", () -> TestSupport.texts(mine).contains("待就诊"));
		View row = row(mine, "李慧芳");
		row.findViewById(R.id.btnUpload).performClick();
		// Uploading a voucher is refused at this time with an explanatory dialog.
		assertEquals("该段时间不能上传凭证哦~~", message(ShadowAlertDialog.getLatestAlertDialog()));
		row.findViewById(R.id.btnNavi).performClick();
		// The map is started asynchronously, so the test peeks until an intent exists before
		// consuming it.
		TestSupport.waitUntil("the map", () -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent map = shadowOf(mine).getNextStartedActivity();
		assertEquals(ActivityBaiduMap.class.getName(), map.getComponent().getClassName());
		row.findViewById(R.id.btnCancle).performClick();
		confirm("确定取消本次预约吗？");
		TestSupport.waitUntil("the cancel", () -> TestSupport.texts(mine).contains("已取消"));
		// Cancelling refunds the 20 coins, so the balance returns from 80 to 100.
		assertEquals(100L, TestSupport.store().user(phone).get("HealthMoney"));
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** The user completes the profile, as ActivityUserEdit would leave the cache. */
	private static User perfect(User user) {
		user.setIsPerfect(1);
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		// The cache and the server row are both marked, so a fresh login still sees a completed
		// profile.
		TestSupport.store().user(user.getMobile()).put("IsPerfect", 1L); // the main screen logs in again
		return user;
	}

	private static Intent referral(User user, String reason) {
		Map<String, Object> row = new HashMap<>();
		row.put("UserId", user.getUserId());
		// The price is stored as the text "30", which matches the 30-coin question the screen
		// asks.
		row.put("HealthMoney", "30");
		row.put("Status", 0L);
		row.put("Reason", reason);
		TestSupport.store().add("referrals", row);
		// A fastjson round trip turns the same map into the Referral extra, so the screen shows
		// exactly the reason and price that were just stored.
		return intent(referralDetail.class).putExtra("Referral", JSON.parseObject(JSON.toJSONString(row), Referral.class));
	}

	private static Map<String, Object> lastPost(User user) {
		Map<String, Object> last = null;
		// UserId is compared as text because the store may hold it as a number. The loop keeps the
		// last match, and the method returns null if this user has no post.
		for (Map<String, Object> p : TestSupport.store().rows("posts"))
			if (user.getUserId().equals(String.valueOf(p.get("UserId")))) last = p;
		return last;
	}

	/** The shown list row holding the text. */
	private static View row(Activity a, String text) {
		// Only the first ListView found depth-first in the window is searched. getChildAt covers
		// only the rows currently laid out, so a row scrolled off screen is not found and the
		// method throws AssertionError.
		ListView list = find(a.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getChildCount(); i++)
			if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
		throw new AssertionError("no row with " + text);
	}

	private static boolean contains(View v, String text) {
		// The match is on the full text, not a substring, which is why callers pass complete
		// labels such as the question with its prefix.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/**
	 * Depth-first pre-order search: it returns the first view of the class, or null when none
	 * exists.
	 */
	private static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) return t;
			}
		return null;
	}

	/** Checks the shown question and presses its positive button. */
	private static void confirm(String question) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After reset, a later getLatestAlertDialog cannot return this dialog again, so the next
		// confirm or wait only matches a newly shown one.
		ShadowAlertDialog.reset();
	}

	private static void waitForDialog(String text) {
		TestSupport.waitUntil("a dialog saying " + text, () -> text.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		ShadowAlertDialog.reset();
	}
}
