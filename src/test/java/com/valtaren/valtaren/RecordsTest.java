/*
 * Robolectric tests of the patient record screens, each run against the test store. They cover
 * uploading, listing, viewing and deleting medical records; adding temperatures through the wheels
 * and reading them back from the stored arrays and the chart's data; a daylight-saving zone and an
 * unreachable server; the reminder alarm and its notification; the web temperature form fed by two
 * wheel screens; and the hospital map's marker, routes, parking search and navigation hand-off.
 * Screens are driven by clicks, started intents are followed with buildActivity, replies are
 * awaited with TestSupport.waitUntil, and chart and routeEnd read results out of drawn views.
 */
package com.valtaren.valtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import antistatic.spinnerwheel.AbstractWheel;
import area.wheel.widget.WheelView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.tencent.smtt.sdk.WebView;
import com.valtaren.valtaren.baidumap.ActivityBaiduMap;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.temperature.ActivityAddTemp;
import com.valtaren.valtaren.temperature.ActivitySetTip;
import com.valtaren.valtaren.temperature.ActivityTemperature;
import com.valtaren.valtaren.temperature.LongRuningService;
import com.valtaren.valtaren.temperature.TempView;
import com.valtaren.valtaren.ui.ActivityShowBigPicture;
import com.valtaren.valtaren.ui.patient.ActivityEmrListNew;
import com.valtaren.valtaren.ui.patient.ActivityEmrUpload;
import com.valtaren.valtaren.ui.patient.ActivityTemperatureForm;
import com.valtaren.valtaren.ui.patient.ActivityTemperatureOld;
import com.valtaren.valtaren.ui.patient.WheelViewDateActivity;
import com.valtaren.valtaren.ui.patient.WheelViewNumberActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XEnum;

import server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BiPredicate;

/** Medical records, temperature and the hospital map. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** Upload a record with a picture, it shows in the list by type and today, view it, delete it. */
	@Test
	public void emrUploadListViewDelete() throws Exception {
		User user = TestSupport.login("13900190861");
		// Saving the user again makes favourite doctor 1 part of the stored login; the uploaded
		// row later carries that doctor's name.
		user.setFavoriteDoctorId("1");
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		// Taken before the upload and searched after it, so this list must reflect rows the upload
		// adds without being fetched again.
		List<Map<String, Object>> emrs = TestSupport.store().rows("emrs");
		ActivityEmrListNew list = Robolectric.buildActivity(ActivityEmrListNew.class).setup().get();
		ExpandableListView lv = list.findViewById(R.id.emrListView);
		list.findViewById(R.id.btnUpload).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		ActivityEmrUpload upload = Robolectric.buildActivity(ActivityEmrUpload.class, next).setup().get();
		// Saving with no picture is refused with a toast and leaves the screen open.
		upload.findViewById(R.id.btn_right).performClick();
		assertEquals("请添加病历图片", ShadowToast.getTextOfLatestToast());
		// The rb_bchao choice is stored as RecordType 2, as asserted below.
		upload.findViewById(R.id.rb_bchao).performClick();
		((TextView) upload.findViewById(R.id.et_title)).setText("孕检B超");
		upload.findViewById(R.id.btn_add_picture).performClick();
		// The picture request is answered the way a picker would: RESULT_OK and the URI of a
		// three-byte temporary .jpg. The upload accepts it even though the bytes are not a real
		// image.
		Intent pick = shadowOf(upload).getNextStartedActivity();
		File photo = File.createTempFile("emr", ".jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		upload.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the upload", upload::isFinishing);
		// String.valueOf lets the match work whether the store holds UserId as text or as a
		// number.
		Map<String, Object> row = emrs.stream().filter(e -> user.getUserId().equals(String.valueOf(e.get("UserId")))).findFirst().get();
		assertEquals("2", String.valueOf(row.get("RecordType")));
		assertEquals("孕检B超", row.get("RecordTitle"));
		// the list reloads on the upload broadcast: B超 (group 2) and 今日上传 (group 5)
		TestSupport.waitUntil("the reloaded list", () -> lv.getExpandableListAdapter().getChildrenCount(2) == 1);
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(5));
		assertEquals("李慧芳", row.get("DoctorName"));
		TestSupport.waitUntil("the shown upload", () -> TestSupport.texts(list).contains("李慧芳\n"));
		// view: a child click opens the pictures of its group
		lv.expandGroup(2);
		// The group is expanded first, because only then does its child have a flat position.
		// getView builds the row without layout, and performItemClick at that position goes
		// through the list's child-click handling.
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		View child = lv.getAdapter().getView(flat, null, lv);
		lv.performItemClick(child, flat, 0);
		Intent big = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityShowBigPicture.class.getName(), big.getComponent().getClassName());
		assertEquals(row.get("PhotoPath"), big.getStringArrayListExtra("imageUrls").get(0));
		// delete by long press
		lv.getOnItemLongClickListener().onItemLongClick(lv, child, flat, 0);
		// The long-click listener is called directly with the same row and position. It raises a
		// confirmation, and the positive button sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the adapter count and the shown text are awaited because the list is redrawn only
		// after the delete reply. The store row must be gone as well.
		TestSupport.waitUntil("the delete", () -> lv.getExpandableListAdapter().getChildrenCount(2) == 0);
		TestSupport.waitUntil("the row gone", () -> !TestSupport.texts(list).contains("李慧芳\n"));
		assertTrue(emrs.stream().noneMatch(e -> user.getUserId().equals(String.valueOf(e.get("UserId")))));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** A day's temperature with its switches and remark is stored and drawn in the 30- and 90-day charts. */
	@Test
	public void temperatureAddShowsInChart() throws Exception {
		User user = TestSupport.login("13900190862");
		// Opening the chart screen makes the app create this user's Temperature object. The wait
		// for its objectId makes sure the object exists before anything is saved into it.
		ActivityTemperature chartScreen = Robolectric.buildActivity(ActivityTemperature.class).setup().get();
		// The store's Temperature objects. Each holds per-day lists (temperatures, tongfangs,
		// remarks) indexed by date-wheel position.
		List<Map<String, Object>> rows = TestSupport.store().bmob("Temperature");
		TestSupport.waitUntil("the new record", () -> rows.stream().anyMatch(r -> user.getUserId().equals(r.get("userId")) && r.get("objectId") != null));
		chartScreen.findViewById(R.id.btn_right).performClick();
		Intent addIntent = shadowOf(chartScreen).getNextStartedActivity();
		ActivityAddTemp add = Robolectric.buildActivity(ActivityAddTemp.class, addIntent).setup().get();
		((AbstractWheel) add.findViewById(R.id.wheel_date)).setCurrentItem(89); // yesterday
		((AbstractWheel) add.findViewById(R.id.wheel_temp)).setCurrentItem(12); // 36.7
		// Wheel item 12 reads 36.7, and item 13 reads 36.8 in the clock-change test, so the
		// temperature wheel steps by 0.1.
		assertEquals("36.7℃", ((TextView) add.findViewById(R.id.tv_temp_info)).getText().toString());
		((Switch) add.findViewById(R.id.is_tongfang)).setChecked(true);
		((Switch) add.findViewById(R.id.is_yuejing)).setChecked(true);
		((TextView) add.findViewById(R.id.edt_beizhu)).setText("感冒");
		// Saving writes into the list slot of the chosen date item: yesterday, at item 89, lands
		// at index 89 of each list, and a checked tongfang switch is stored as "1".
		add.findViewById(R.id.btn_save).performClick();
		TestSupport.waitUntil("the save", add::isFinishing);
		Map<String, Object> row = rows.stream().filter(r -> user.getUserId().equals(r.get("userId"))).findFirst().get();
		assertEquals("36.7", ((List<?>) row.get("temperatures")).get(89));
		assertEquals("1", ((List<?>) row.get("tongfangs")).get(89));
		assertEquals("感冒", ((List<?>) row.get("remarks")).get(89));
		// The add screen's result is handed to the chart screen by hand. The wait then polls the
		// chart as it is redrawn until yesterday's point holds 36.7.
		shadowOf(chartScreen).receiveResult(addIntent, Activity.RESULT_OK, null);
		TestSupport.waitUntil("the redrawn chart", () -> {
			List<LineData> d = chart(chartScreen).getDataSource();
			// In the 30-day chart yesterday is point 28 of 30; in the 90-day chart it is point 88
			// of 90.
			return d != null && !d.isEmpty() && d.get(0).getDataSet().get(28) == 36.7;
		});
		LineChart chart = chart(chartScreen);
		assertEquals(30, chart.getCategories().size());
		// Yesterday's switches show at point 28 as a RING2 dot, a true entry in the YJ data set
		// and the first anchor.
		assertEquals(XEnum.DotStyle.RING2, chart.getDataSource().get(0).getDotStyles().get(28));
		assertEquals(Boolean.TRUE, chart.getYJDataSet().get(28));
		assertEquals(28, chart.getAnchorDataPoint().get(0).getDataChildID());
		// The three-month button draws a new chart, so chart() is read again rather than reusing
		// the old reference.
		chartScreen.findViewById(R.id.btn_last_three_month).performClick();
		chart = chart(chartScreen);
		assertEquals(90, chart.getCategories().size());
		assertEquals(36.7, chart.getDataSource().get(0).getDataSet().get(88), 0);
		// the earliest day the wheel offers, 90 days back, saves too
		ActivityAddTemp earliest = Robolectric.buildActivity(ActivityAddTemp.class, addIntent).setup().get();
		((AbstractWheel) earliest.findViewById(R.id.wheel_date)).setCurrentItem(0);
		((AbstractWheel) earliest.findViewById(R.id.wheel_temp)).setCurrentItem(12);
		// A second add screen from the same intent saves into the same Temperature object. Item 0
		// is 90 days back and lands at index 0.
		earliest.findViewById(R.id.btn_save).performClick();
		TestSupport.waitUntil("the earliest day", earliest::isFinishing);
		row = rows.stream().filter(r -> user.getUserId().equals(r.get("userId"))).findFirst().get();
		assertEquals("36.7", ((List<?>) row.get("temperatures")).get(0));
	}

	/** The day the clocks go forward and the next keep their own entries; after a failed load the range buttons draw nothing. */
	@Test
	public void temperatureClockChangeAndFailedLoad() throws Exception {
		// The default zone is global to the JVM, so it is saved here and restored in finally;
		// otherwise later tests would run in the summer-time zone.
		TimeZone zone = TimeZone.getDefault();
		Calendar forward = Calendar.getInstance();
		forward.add(Calendar.DAY_OF_MONTH, -40);
		Calendar backward = Calendar.getInstance();
		backward.add(Calendar.DAY_OF_MONTH, 40);
		// The zone is one hour ahead of UTC. Its clocks go forward at 2:00 on the day 40 days ago
		// and back at 2:00 on the day 40 days ahead, so today is in summer time and the forward
		// day has only 23 hours. The zero day-of-week arguments make both rules fall on an exact
		// day of the month.
		TimeZone.setDefault(new SimpleTimeZone(3600000, "Summer", forward.get(Calendar.MONTH), forward.get(Calendar.DAY_OF_MONTH), 0, 7200000,
				backward.get(Calendar.MONTH), backward.get(Calendar.DAY_OF_MONTH), 0, 7200000));
		try {
			User user = TestSupport.login("13900190863");
			Robolectric.buildActivity(ActivityTemperature.class).setup();
			List<Map<String, Object>> rows = TestSupport.store().bmob("Temperature");
			TestSupport.waitUntil("the new record", () -> rows.stream().anyMatch(r -> user.getUserId().equals(r.get("userId")) && r.get("objectId") != null));
			// Item 50 is 40 days back, counting from item 89 as yesterday, which is the day the
			// clocks went forward; item 51 is the day after. item - 38 gives temperature items 12
			// and 13, which read as 36.7 and 36.8.
			for (int item : new int[] {50, 51}) { // 40 days back, the shorter day, and the day after
				// A new add screen is built each round because each one finishes on save.
				ActivityAddTemp add = Robolectric.buildActivity(ActivityAddTemp.class).setup().get();
				((AbstractWheel) add.findViewById(R.id.wheel_date)).setCurrentItem(item);
				((AbstractWheel) add.findViewById(R.id.wheel_temp)).setCurrentItem(item - 38); // 36.7, 36.8
				add.findViewById(R.id.btn_save).performClick();
				TestSupport.waitUntil("the save", add::isFinishing);
			}
			List<?> temps = (List<?>) rows.stream().filter(r -> user.getUserId().equals(r.get("userId"))).findFirst().get().get("temperatures");
			assertEquals("36.7", temps.get(50));
			assertEquals("36.8", temps.get(51));
		} finally {
			TimeZone.setDefault(zone);
		}
		// Every request now goes to a handler that returns false without writing anything, and the
		// screen reports this with its network-failure toast. StubServer.startOnce in finally
		// restores the normal answers for later tests.
		System.getProperties().put("stub.server.request", (BiPredicate<InputStream, OutputStream>) (in, out) -> false); // unreachable
		try {
			ActivityTemperature offline = Robolectric.buildActivity(ActivityTemperature.class).setup().get();
			// The range buttons are pressed only after the failure toast, so they act on a screen
			// with no data loaded and must add no chart view.
			TestSupport.waitUntil("the failed load", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
			offline.findViewById(R.id.btn_last_one_month).performClick();
			offline.findViewById(R.id.btn_last_three_month).performClick();
			assertEquals(0, ((ViewGroup) offline.findViewById(R.id.temperature_layout)).getChildCount());
		} finally {
			StubServer.startOnce(); // reachable again
		}
	}

	/**
	 * Uses reflection to read the private chart field of the TempView that is the first child of
	 * the layout's first child. Renaming that field makes every caller fail with a
	 * RuntimeException.
	 */
	private static LineChart chart(ActivityTemperature activity) {
		ViewGroup layout = activity.findViewById(R.id.temperature_layout);
		TempView view = (TempView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
		try {
			Field f = TempView.class.getDeclaredField("chart");
			f.setAccessible(true);
			return (LineChart) f.get(view);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The reminder switched on sets an alarm at the chosen time whose receiver posts the notice; switched off it posts none. */
	@Test
	public void temperatureReminder() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Turning the switch on and saving 8:30 starts LongRuningService. Robolectric only records
		// that start, so the test builds the service from the recorded intent and runs it itself.
		ActivitySetTip tip = Robolectric.buildActivity(ActivitySetTip.class).setup().get();
		((Switch) tip.findViewById(R.id.switch_open_tips)).setChecked(true);
		TimePicker picker = tip.findViewById(R.id.time_picker);
		picker.setCurrentHour(8);
		picker.setCurrentMinute(30);
		tip.findViewById(R.id.btn_save_time).performClick();
		assertEquals("设置提醒成功", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(tip).getNextStartedService();
		Robolectric.buildService(LongRuningService.class, service).create().startCommand(0, 1);
		// The service is expected to have scheduled the alarm. Its trigger must read 8:30 in the
		// default zone and lie in the future whatever the time of the run, so once 8:30 has passed
		// today the trigger must fall on a later day.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the alarm's PendingIntent queues its broadcast; idling the main looper delivers
		// it to the receiver, which posts exactly one notification with the reminder ticker.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("今天你测体温了吗？", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
		// switched off: the alarm posts nothing
		nm.cancelAll();
		// Notifications were cleared just above, so the count below covers only the second firing.
		// The fresh settings screen still shows the switch on, so the choice is kept across
		// screens.
		ActivitySetTip tip2 = Robolectric.buildActivity(ActivitySetTip.class).setup().get();
		assertTrue(((Switch) tip2.findViewById(R.id.switch_open_tips)).isChecked());
		((Switch) tip2.findViewById(R.id.switch_open_tips)).setChecked(false);
		// The switch was turned off without pressing save, and that alone must stop the reminder
		// from posting.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	/** The user's temperature page, and the form saving the values the two wheels return. */
	@Test
	public void temperatureWebForm() throws Exception {
		User user = TestSupport.login("13900190863");
		ActivityTemperatureOld page = Robolectric.buildActivity(ActivityTemperatureOld.class).setup().get();
		// The page loads the URL stored on the logged-in user.
		assertEquals(user.getUrl(), ((WebView) page.findViewById(R.id.webArticle)).getUrl());
		page.findViewById(R.id.btn_right).performClick();
		Intent formIntent = shadowOf(page).getNextStartedActivity();
		ActivityController<ActivityTemperatureForm> formController = Robolectric.buildActivity(ActivityTemperatureForm.class, formIntent).setup();
		ActivityTemperatureForm form = formController.get();
		form.findViewById(R.id.btn_right).performClick();
		// Saving before a temperature is chosen is refused with a toast.
		assertEquals("请输入体温", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.lil_temperature).performClick();
		Intent numIntent = shadowOf(form).getNextStartedActivity();
		WheelViewNumberActivity number = Robolectric.buildActivity(WheelViewNumberActivity.class, numIntent).setup().get();
		((WheelView) number.findViewById(R.id.wl_integer)).setCurrentItem(10);
		((WheelView) number.findViewById(R.id.wl_decimal)).setCurrentItem(9);
		number.findViewById(R.id.btn_confirm).performClick();
		// The number screen's result code and intent are handed back by hand. Integer item 10 with
		// decimal item 9 comes back as 40.9.
		shadowOf(form).receiveResult(numIntent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
		assertEquals("40.9", ((TextView) form.findViewById(R.id.tv_int)).getText().toString());
		form.findViewById(R.id.lil_date).performClick();
		WheelViewDateActivity date = Robolectric.buildActivity(WheelViewDateActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		((WheelView) date.findViewById(R.id.wl_date)).setCurrentItem(88);
		// Date item 88 is yesterday. Unlike the number screen, this result is never delivered, so
		// the test relies on the form's pause and resume alone to show the chosen date.
		date.findViewById(R.id.btn_confirm).performClick();
		formController.pause().resume();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Yesterday formatted as yyyy-MM-dd in the default zone, compared with the form's date
		// text.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
		assertEquals(day, ((TextView) form.findViewById(R.id.tv_date)).getText().toString());
		form.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the save", form::isFinishing);
		// The form finishes with its "result" extra set to true, and the store gains a temps row
		// for this user with yesterday's date and 40.9 as text.
		assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("result", false));
		assertTrue(TestSupport.store().rows("temps").stream().anyMatch(r -> user.getUserId().equals(String.valueOf(r.get("UserId")))
				&& day.equals(r.get("Date")) && "40.9".equals(r.get("Temperature"))));
	}

	/** Hospital marker, routes by transit / car / bike from the location fix, a parking lot as destination, navigation hand-off. */
	@Test
	public void hospitalMap() throws Exception {
		// The hospital's coordinates come from the store's places rows, so the intent carries the
		// same point the store holds.
		Map<String, Object> h = TestSupport.store().rows("places").stream().filter(p -> "北京协和医院".equals(p.get("HospitalName"))).findFirst().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBaiduMap.class)
				.putExtra("latitude", ((Number) h.get("lat")).doubleValue()).putExtra("longitude", ((Number) h.get("lng")).doubleValue())
				.putExtra("city", "北京").putExtra("hospitalName", "北京协和医院");
		ActivityBaiduMap map = Robolectric.buildActivity(ActivityBaiduMap.class, intent).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		assertEquals("北京协和医院", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		// The first overlay is the hospital marker, placed at the intent's coordinates.
		LatLng hospital = ((Marker) baiduMap.getOverlays().get(0)).getPosition();
		assertEquals(39.9139, hospital.latitude, 1e-9);
		// transit: route summary, steps list and the route picker
		map.findViewById(R.id.rb_bus).performClick();
		// lil_title becomes visible once the transit result is shown.
		TestSupport.waitUntil("the transit route", () -> map.findViewById(R.id.lil_title).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) map.findViewById(R.id.tv_route_info)).getText().toString().startsWith("步行->公交"));
		assertTrue(((ListView) map.findViewById(R.id.list_view)).getAdapter().getCount() >= 2);
		map.findViewById(R.id.btn_more).performClick();
		// The picker's first item is route 1, followed by the same summary shown above.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString().startsWith("路线1: 步行->公交"));
		// bike; car with its route options
		map.findViewById(R.id.rb_ride).performClick();
		// Each travel mode draws its polyline in its own colour. The wait passes once the line of
		// that colour ends exactly at the hospital's latitude.
		TestSupport.waitUntil("the bike route", () -> routeEnd(baiduMap, 0xAAFF6600) == hospital.latitude);
		map.findViewById(R.id.rb_drive).performClick();
		TestSupport.waitUntil("the car route", () -> routeEnd(baiduMap, 0xAA3366FF) == hospital.latitude);
		assertEquals(View.VISIBLE, map.findViewById(R.id.lil_operations).getVisibility());
		map.findViewById(R.id.layout_change_route).performClick();
		// The car route offers four options; option 1 is chosen before the parking search.
		assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// parking nearby becomes the destination of a car route
		map.findViewById(R.id.layout_park).performClick();
		// The parking search replaces the overlays. The wait needs the first overlay to carry
		// extra info, which marks it as a lot, and clicking it adds a TextView popup as the map
		// view's first child.
		TestSupport.waitUntil("the parking lots", () -> !baiduMap.getOverlays().isEmpty() && baiduMap.getOverlays().get(0).getExtraInfo() != null);
		baiduMap.clickMarker((Marker) baiduMap.getOverlays().get(0));
		TestSupport.waitUntil("the parking popup", () -> ((ViewGroup) map.findViewById(R.id.bmapView)).getChildCount() > 0);
		TextView popup = (TextView) ((ViewGroup) map.findViewById(R.id.bmapView)).getChildAt(0);
		assertEquals("北京市东城区帅府园3号", popup.getText().toString());
		// Tapping the popup raises a confirmation. Accepting makes the lot the car route's
		// destination, and the wait looks for that route ending at latitude 39.9142.
		popup.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil("the route to the parking lot", () -> routeEnd(baiduMap, 0xAA3366FF) == 39.9142);
		// start navigation: with no map app nothing opens; with Baidu Map installed it is handed the destination
		map.findViewById(R.id.layout_start_navi).performClick();
		// With no navigation app installed the tap starts nothing. Once a package with the Baidu
		// Map app's name is installed in the shadow package manager, the tap starts a navi URI
		// carrying the lot's latitude and longitude.
		assertEquals(null, shadowOf(map).getNextStartedActivity());
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		baidu.applicationInfo = new ApplicationInfo();
		baidu.applicationInfo.packageName = baidu.packageName;
		shadowOf(map.getPackageManager()).installPackage(baidu);
		map.findViewById(R.id.layout_start_navi).performClick();
		assertEquals("baidumap://map/navi?location=39.9142,116.4185", shadowOf(map).getNextStartedActivity().getDataString());
	}

	/** The latitude where the drawn route of the given colour ends, or 0 when none is drawn. */
	private static double routeEnd(BaiduMap map, int color) {
		for (Overlay o : map.getOverlays()) {
			// Only the first polyline of the colour is read. When none matches, the result is 0,
			// which never equals a hospital or lot latitude, so callers' waits keep polling.
			if (o instanceof Polyline && ((Polyline) o).getColor() == color) {
				List<LatLng> points = ((Polyline) o).getPoints();
				return points.get(points.size() - 1).latitude;
			}
		}
		return 0;
	}
}
