/*
 * Helpers shared by the app's Robolectric tests. A static block starts the in-process server
 * before any helper runs, and login() writes a user both to the server's store and to the app's
 * preferences. waitUntil() steps the main looper until a condition holds. settle() builds on it to
 * wait until no background pool thread is running a task and nothing is queued on the looper.
 * fromMyTab() relies on settle() to let the main screen's startup requests finish before it taps a
 * row.
 */
package com.valtaren.valtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.StringUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Store;
import server.StubServer;

/** Shared test helpers: the in-process stand-in server, waiting for replies, screens and their texts. */
public class TestSupport {

	static {
		StubServer.startOnce();
	}

	/** Each test ends once what it started is done: no reply of it reaches the tests after it. */
	public static void settle() {
		try {
			// Only pool workers that are busy with a task count here. Idle pool threads, other
			// threads and the test's own thread are ignored, and the looper must also have no
			// queued work.
			waitUntil("the app's requests to end", () -> Thread.getAllStackTraces().entrySet().stream()
					.noneMatch(e -> e.getKey() != Thread.currentThread() && working(e.getValue()))
					&& shadowOf(Looper.getMainLooper()).isIdle());
		} catch (AssertionError e) {
			// On timeout, the error is thrown again with the name and top frame of each worker
			// that is still busy.
			StringBuilder sb = new StringBuilder(e.getMessage()); // which threads still work, and where
			Thread.getAllStackTraces().forEach((t, stack) -> {
				if (t != Thread.currentThread() && working(stack)) {
					sb.append('\n').append(t.getName()).append(" at ").append(stack.length > 0 ? stack[0] : "");
				}
			});
			throw new AssertionError(sb.toString());
		}
	}

	/** A pool thread that runs a task (an idle one waits in getTask). */
	private static boolean working(StackTraceElement[] stack) {
		// A getTask frame anywhere in the stack means the worker is waiting for work, so it counts
		// as idle. A stack with runWorker and no getTask is busy.
		boolean worker = false;
		for (StackTraceElement frame : stack) {
			if (frame.getMethodName().equals("getTask")) {
				return false;
			}
			worker |= frame.getMethodName().equals("runWorker");
		}
		return worker;
	}

	public static Store store() {
		StubServer.startOnce(); // points the server at this sandbox's copy of the store
		return StubServer.store();
	}

	/**
	 * Registers the phone with the stand-in server (password "123456") and stores the user the
	 * way ActivityLogin does after a successful login.
	 */
	public static User login(String phone) {
		Map<String, Object> row = new HashMap<>(store().addUser(phone, "123456"));
		// Keys that start with an underscore are dropped. Only the remaining fields go through the
		// JSON round trip into a User.
		row.keySet().removeIf(k -> k.startsWith("_"));
		User user = JSON.parseObject(JSON.toJSONString(row), User.class);
		user.setMobile(phone);
		// The password is kept as the Md5 hash of the plain one.
		user.setPassword(StringUtil.getInstance().Md5("123456"));
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/**
	 * Runs the main looper, its clock 100 ms ahead each round, until the condition holds (replies
	 * arrive from other threads).
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The 60-second limit is wall-clock time, while the looper's clock gains 100 ms per round.
		// A 3-second delay therefore runs after 30 rounds, which is well under a second of real
		// time.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// The looper is advanced before the check so that replies already posted to the main
			// thread run first.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which settle() catches to list the busy threads.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of every shown TextView (buttons included) of the activity, one per line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view skips its whole subtree, even children that are themselves
		// VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		// Views are visited depth first in child order, so the lines follow the view tree, not
		// screen position.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps a row of the main screen's my tab; the intent it starts, checked to open the screen. */
	public static Intent fromMyTab(int row, Class<? extends Activity> screen) {
		Activity main = open(MainActivity.class, null);
		main.findViewById(R.id.button_my_page_layout).performClick();
		settle(); // the main screen's own replies (update check, home) land before the test goes on
		// The empty loop drains every intent queued so far, so the next call returns only the one
		// started by the row tap.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the main screen started on its own (its storage permission request)
		}
		main.findViewById(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// If the tap started nothing, intent is null and this line throws NullPointerException
		// instead of failing the assertion.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String message(AlertDialog dialog) {
		// A null dialog gives null. A dialog with no message gives the string "null" through
		// String.valueOf.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A row for the server store from key, value, key, value, ... */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		// Keys must be Strings or the cast fails. An odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its later value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
