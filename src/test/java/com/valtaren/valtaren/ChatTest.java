/*
 * Drives a patient's chat with a doctor under Robolectric, checking both the room's list and what
 * the server store received. The first test opens the room from the home screen's consult card,
 * sends a text, a picture and a voice note, then has the doctor answer. The second cuts the server
 * off, watches each kind of message fail, and resends the text once the server is back. The
 * MediaRecorder shadow registered through @Config gives the voice path real bytes to upload.
 * waitSent ties the two sides together: it polls the local Message table until n rows are marked
 * sent, then reads the server rows for the same user.
 */
package com.valtaren.valtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretro.pns.activity.ActivityChatRoom;
import com.dorretro.pns.model.Message;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.MainActivity;
import com.valtaren.valtaren.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/** Chat with the favourite doctor from the studio home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.RecorderWritingFile.class)
public class ChatTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** Robolectric's recorder writes nothing: this one leaves a short AMR file, as a microphone would. */
	@Implements(MediaRecorder.class)
	public static class RecorderWritingFile extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			super.stop();
			// getOutputPath() is the file the app chose for the recording, so the app later finds
			// these bytes where it expects them.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes());
				// The header is followed by 3200 zero bytes, so the file has some length beyond
				// its header.
				out.write(new byte[32 * 100]);
			} catch (Exception e) {
				// stop() declares no checked exception, so a write failure is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void chatWithDoctor() throws Exception {
		User user = TestSupport.login("13900190841");
		user.setFavoriteDoctorId("1");
		// The user is saved with favourite doctor "1" so the home screen loads that doctor's card.
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		// Granting RECORD_AUDIO up front lets the voice button record without a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 2000x1500 PNG at quality 100 is large, so the check on the uploaded picture's size
			// below can tell a shrunk copy from the original.
			Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil("the doctor card", () -> TestSupport.texts(home.get()).contains("李慧芳"));
		home.get().findViewById(R.id.ll_consult).performClick();
		// Home is paused as though the room covered it; it is resumed near the end to check the
		// chat preview.
		home.pause();
		// The intent the consult tap started is kept and used again to reopen the room after the
		// doctor replies.
		Intent toRoom = shadowOf(home.get()).getNextStartedActivity();
		ActivityChatRoom room = Robolectric.buildActivity(ActivityChatRoom.class, toRoom).setup().get();
		// Messages are stored locally and on the server under this id, and waitSent filters on it.
		String me = "patient-" + user.getUserId();

		((EditText) room.findViewById(R.id.et_content)).setText("医生您好，我想复诊");
		room.findViewById(R.id.btn_send).performClick();
		waitSent(me, 1);
		room.findViewById(R.id.btn_image).performClick();
		// The picker the image button started is answered with RESULT_OK and the photo's file Uri.
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitSent(me, 2);
		View voice = room.findViewById(R.id.btn_voice);
		// The button is held down for a little over a second before it is released.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		List<Map<String, Object>> sent = waitSent(me, 3);
		assertEquals("医生您好，我想复诊", sent.get(0).get("content"));
		assertEquals("doctor-1", sent.get(0).get("toUserId"));
		// The uploaded picture, found under /external/file/ plus its mediaUrl, must be smaller
		// than the original file.
		assertTrue(TestSupport.store().file("/external/file/" + sent.get(1).get("mediaUrl")).length < photo.length());
		assertTrue(sent.get(2).get("mediaUrl").toString().endsWith(".amr"));
		assertEquals(3, ((ListView) room.findViewById(R.id.lv_chat)).getAdapter().getCount());
		room.finish();

		// Tomorrow at 14:30 is used, so the expected label carries a date other than today's.
		Calendar afternoon = Calendar.getInstance();
		afternoon.add(Calendar.DATE, 1);
		afternoon.set(Calendar.HOUR_OF_DAY, 14);
		afternoon.set(Calendar.MINUTE, 30);
		// the doctor's voice reaches a phone that has never recorded (no recordings folder yet)
		File recordings = new File(Environment.getExternalStorageDirectory(), "chat_recorder_audios");
		// listFiles() returns null when the folder is missing, so this loop relies on the earlier
		// voice note having created it.
		for (File f : recordings.listFiles()) f.delete();
		recordings.delete();
		String voiceUrl = sent.get(2).get("mediaUrl").toString();
		TestSupport.store().chat("1", user.getUserId(), "voice", voiceUrl);
		// Only the text's createTime is set, so the label check below has a known time.
		TestSupport.store().chat("1", user.getUserId(), "text", "请把检查单也发来").put("createTime", afternoon.getTimeInMillis());
		ActivityChatRoom again = Robolectric.buildActivity(ActivityChatRoom.class, toRoom).setup().get();
		ListView list = (ListView) again.findViewById(R.id.lv_chat);
		// Five rows means three sent plus two received, and the voice must also be downloaded into
		// the recordings folder under its mediaUrl name.
		TestSupport.waitUntil("the doctor's messages", () -> list.getAdapter().getCount() == 5 && new File(recordings, voiceUrl).exists());
		assertEquals("请把检查单也发来", ((Message) list.getAdapter().getItem(4)).getContent());
		// A null convertView makes the adapter build a fresh row, so chat_time reflects item 4
		// alone.
		TextView time = (TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.chat_time);
		assertEquals(new SimpleDateFormat("MM月dd日 14:30").format(afternoon.getTime()), time.getText().toString());
		again.finish();
		home.resume();
		TestSupport.waitUntil("the chat preview", () -> TestSupport.texts(home.get()).contains("请把检查单也发来"));
		// The full lifecycle teardown stops the home screen from keeping work running into the
		// next test.
		home.pause().stop().destroy();
	}

	/** A picture or voice whose upload fails shows as failed; a text the server never got is sent again by a tap on its row's resend mark. */
	@Test
	public void resendFailedText() throws Exception {
		User user = TestSupport.login("13900190842");
		Doctor doctor = new Doctor();
		doctor.setDoctorId("1");
		doctor.setName("李慧芳");
		// The doctor is passed as an intent extra, so this room opens without the home screen.
		ActivityChatRoom room = TestSupport.open(ActivityChatRoom.class, new Intent().putExtra("doctor", doctor));
		TestSupport.settle();
		String me = "patient-" + user.getUserId();
		// While this property holds a handler that answers false to every request, the server
		// counts as unreachable.
		System.getProperties().put("stub.server.request", (BiPredicate<InputStream, OutputStream>) (in, out) -> false); // unreachable
		((EditText) room.findViewById(R.id.et_content)).setText("还在发烧");
		room.findViewById(R.id.btn_send).performClick();
		// sendStatus 2 marks a failed message and 1 a sent one, as waitSent's query shows.
		TestSupport.waitUntil("the send to fail", () -> DataSupport.where("userId = ? and sendStatus = 2", me).count(Message.class) == 1);
		ListView list = (ListView) room.findViewById(R.id.lv_chat);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		room.findViewById(R.id.btn_image).performClick();
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TestSupport.waitUntil("the picture shown as failed", () -> list.getAdapter().getCount() == 2
				&& ((Message) list.getAdapter().getItem(1)).getSendStatus() == 2);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		View voice = room.findViewById(R.id.btn_voice);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		TestSupport.waitUntil("the voice shown as failed", () -> "语音发送失败".equals(ShadowToast.getTextOfLatestToast())
				&& ((Message) list.getAdapter().getItem(2)).getSendStatus() == 2);
		StubServer.startOnce(); // reachable again
		// Row 0 is the failed text; tapping its fail mark resends only that message.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mysend_fail_img).performClick();
		// waitSent(me, 1) confirms that only the text reached the server; the failed picture and
		// voice are not resent.
		assertEquals("还在发烧", waitSent(me, 1).get(0).get("content"));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.mysend_fail_img).getVisibility());
	}

	/** The messages the server got from the patient, once it holds n and the app marked them sent. */
	private static List<Map<String, Object>> waitSent(String me, int n) {
		// The local count is waited on first, so the server rows are complete when read; it must
		// equal n exactly, so an extra sent row keeps the wait going.
		TestSupport.waitUntil(n + " messages sent", () -> DataSupport.where("userId = ? and sendStatus = 1", me).count(Message.class) == n);
		List<Map<String, Object>> sent = new ArrayList<>();
		// Only rows whose userId equals me are kept, in the order the store returns them.
		for (Map<String, Object> m : TestSupport.store().rows("messages")) {
			if (me.equals(m.get("userId"))) sent.add(m);
		}
		// The server must hold exactly n rows from this user; more means duplicate sends.
		assertEquals(n, sent.size());
		return sent;
	}
}
