/*
 * Drives one fresh-install launch through Robolectric. It marks the current version as already
 * seen so the start screen skips its guide, then waits for the start activity to finish and checks
 * that it launched the login activity. It then builds that activity from the same intent, prints
 * its visible texts and renders its window at 720 by 1280 into a PNG.
 */
package com.valtaren.valtaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valtaren.valtaren.ui.ActivityLogin;
import com.valtaren.valtaren.ui.ActivityStart;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does (the README's start command): the launcher on a fresh
 * install, the welcome guide skipped, reaches the login screen, whose texts are printed and
 * whose screenshot is saved to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@After
	public void settle() {
		// Runs after every test, failed ones included, so that work this test started cannot reach
		// the next test.
		TestSupport.settle();
	}

	@Test
	public void launcherReachesLogin() throws Exception {
		new TestSupport();
		SPUtil.saveLastversion(RuntimeEnvironment.getApplication(), Util.getVerCode(RuntimeEnvironment.getApplication()));
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		// Each round moves the main looper's clock 100 ms ahead, so the splash's delayed finish
		// runs without waiting that long in real time.
		TestSupport.waitUntil("the splash to end", start::isFinishing);
		Intent started = shadowOf(start).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started intent and does not run it, so the login screen is
		// built here from that intent.
		Activity login = Robolectric.buildActivity(ActivityLogin.class, started).setup().get();
		System.out.println("=== screen: " + login.getClass().getSimpleName() + "\n" + TestSupport.texts(login));
		View root = login.getWindow().getDecorView();
		// The window has no real screen in a test, so it is measured and laid out at a fixed size
		// before it is drawn. NATIVE graphics mode makes the canvas hold real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws FileNotFoundException if the target folder does not exist under
		// the working directory.
		try (FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
