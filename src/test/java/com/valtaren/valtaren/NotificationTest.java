/*
 * Robolectric tests of push registration and the two pull services. The logged-in run checks four
 * things: the main screen registers the user and starts the chat and notice services; the
 * services' pulls turn rows added to the test store into system notifications, a chat event and a
 * stored message; and logging out removes the registration. The second run covers device-only
 * registration, restarts after boot and after destruction, and the push click handler with and
 * without the overlay permission. Both tests share the store and process-wide singletons, so each
 * ends with TestSupport.settle.
 */
package com.valtaren.valtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.WindowManager;

import com.dorretro.pns.event.ChatMessageReceivedEvent;
import com.dorretro.pns.manager.ChatManager;
import com.dorretro.pns.model.Message;
import com.dorretro.pns.service.PullChatMessageService;
import com.dorretro.pns.service.PullNotificationService;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityMore;
import com.valtaren.valtaren.ui.ActivityStart;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;

/** PNS registration, the two pull services, their restarts and the Umeng click dialog. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** Counts the chat events PullChatMessageService posts. */
	public static class ChatEvents {
		/**
		 * Incremented once per delivered event; the test waits until it is exactly 1.
		 */
		int count;

		public void onEvent(ChatMessageReceivedEvent event) {
			count++;
		}
	}

	@Test
	public void pushNoticesAndChatArriveUntilLogout() {
		User user = TestSupport.login("13900190842");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The registration id is the user id with a "patient-" prefix. User 42, for example,
		// registers as patient-42, paired with the device token SPUtil keeps.
		String me = "patient-" + user.getUserId();
		TestSupport.waitUntil("the user's PNS registration", () -> registered(me, SPUtil.getUUID(app)));
		// MainActivity is expected to start the chat service before the notice service, and each
		// read pops the intent it returns, so the two reads must stay in this order.
		Intent chatService = shadowOf(app).getNextStartedService();
		Intent noticeService = shadowOf(app).getNextStartedService();
		assertEquals(PullChatMessageService.class.getName(), chatService.getComponent().getClassName());
		assertEquals(PullNotificationService.class.getName(), noticeService.getComponent().getClassName());

		TestSupport.store().notify(me, "复诊提醒", "明天上午九点复诊");
		TestSupport.store().notify(me, "检查结果", "您的检查结果已出");
		// The service is built from the very intent MainActivity started, so it gets the same
		// extras; one start command is enough to pull both stored notices.
		Robolectric.buildService(PullNotificationService.class, noticeService).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		TestSupport.waitUntil("two notifications", () -> shadowOf(manager).getAllNotifications().size() == 2);
		// Notifications are indexed in posting order. The first is checked by its title and the
		// flag on its tap intent, the second by its text.
		Notification first = shadowOf(manager).getNotification(0);
		assertEquals("复诊提醒", shadowOf(first).getContentTitle());
		assertTrue(shadowOf(first.contentIntent).getSavedIntent().getBooleanExtra("isFromNotification", false));
		assertEquals("您的检查结果已出", shadowOf(shadowOf(manager).getNotification(1)).getContentText());

		// a fresh process has no pull in flight (the ChatManager singleton outlives a test)
		ChatManager.getInstance(app).setPulling(false);
		// The counter is registered before the service starts, so the event cannot be posted with
		// no listener. It is unregistered afterwards, so later posts in this process do not reach
		// it.
		ChatEvents events = new ChatEvents();
		EventBus.getDefault().register(events);
		TestSupport.store().chat("2", user.getUserId(), "text", "记得按时服药");
		Robolectric.buildService(PullChatMessageService.class, chatService).create().startCommand(0, 1);
		TestSupport.waitUntil("the chat event", () -> events.count == 1);
		EventBus.getDefault().unregister(events);
		// The pulled chat is also stored locally, addressed to the same patient- id used for
		// registration.
		assertEquals("记得按时服药", DataSupport.where("toUserId = ?", me).findFirst(Message.class).getContent());

		ActivityMore more = Robolectric.buildActivity(ActivityMore.class).setup().get();
		// The quit button on the More screen logs out. The wait passes only once no registration
		// row pairs this user with this device.
		more.findViewById(R.id.btn_quit).performClick();
		TestSupport.waitUntil("the PNS unregistration", () -> !registered(me, SPUtil.getUUID(app)));
	}

	@Test
	public void servicesRestartAndPushClickShowsDialog() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.store(); // the stand-in server answers the main screen
		Robolectric.buildActivity(MainActivity.class).setup();
		// With no login only the device is registered, so the match is on the device token in the
		// devices rows alone.
		TestSupport.waitUntil("the device's PNS registration", 
				() -> TestSupport.store().rows("devices").stream().anyMatch(d -> SPUtil.getUUID(app).equals(d.get("deviceToken"))));

		// Each service is created up front so that destroy() can be called on it below.
		ServiceController<PullChatMessageService> chat = Robolectric.buildService(PullChatMessageService.class).create();
		ServiceController<PullNotificationService> notices = Robolectric.buildService(PullNotificationService.class).create();
		// The boot broadcast is expected to start both services, chat first. Destroying each one
		// is then expected to start that same service again.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(PullChatMessageService.class.getName(), nextStartedService(app));
		assertEquals(PullNotificationService.class.getName(), nextStartedService(app));
		chat.destroy();
		assertEquals(PullChatMessageService.class.getName(), nextStartedService(app));
		notices.destroy();
		assertEquals(PullNotificationService.class.getName(), nextStartedService(app));

		// without the overlay permission the tap opens the app; with it, the message shows over other apps
		PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, new UMessage("王医生回复了您的提问"));
		assertEquals(ActivityStart.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ShadowSettings.setCanDrawOverlays(true);
		PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, new UMessage("王医生回复了您的提问"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("王医生回复了您的提问", shadowOf(dialog).getMessage().toString());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
	}

	/**
	 * Idles the main looper first, because broadcast delivery and anything the services post run
	 * only then; it then pops the next started service. If nothing was started, the null intent
	 * fails with a NullPointerException rather than an assertion.
	 */
	private static String nextStartedService(Application app) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	/**
	 * True only when one row matches both the id and the token. A row for this user on another
	 * device, or for another user on this device, does not count.
	 */
	private static boolean registered(String id, String token) {
		for (Map<String, Object> r : TestSupport.store().rows("regs")) {
			if (id.equals(r.get("id")) && token.equals(r.get("deviceToken"))) return true;
		}
		return false;
	}
}
