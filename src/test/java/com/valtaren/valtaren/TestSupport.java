package com.valtaren.valtaren;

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
		row.keySet().removeIf(k -> k.startsWith("_"));
		User user = JSON.parseObject(JSON.toJSONString(row), User.class);
		user.setMobile(phone);
		user.setPassword(StringUtil.getInstance().Md5("123456"));
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/**
	 * Runs the main looper, its clock 100 ms ahead each round, until the condition holds (replies
	 * arrive from other threads).
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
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

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String message(AlertDialog dialog) {
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A row for the server store from key, value, key, value, ... */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
