/*
 * Exercises the content screens against the server store in TestSupport: class and doctor article
 * lists, collections, the web page, cases, babies and flags, live consult and replays, inbox, seek
 * help, and the picture viewers. Each test seeds the store with store().add, drives the screen,
 * and uses waitUntil to poll for asynchronous results before checking widgets and store rows.
 * rows() counts data rows only, tap() clicks a row and returns the intent it started, favs() looks
 * for a collection row on the server, and login() saves a signed-in user for the screens to read.
 * settle() runs after every test.
 */
package com.valtaren.valtaren;

import static com.valtaren.valtaren.TestSupport.map;
import static com.valtaren.valtaren.TestSupport.store;
import static com.valtaren.valtaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dorretro.pns.activity.ArticleActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorretro.pns.view.TbsWebView;
import com.valtaren.valtaren.model.PatientPhotoInfo;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityArticle;
import com.valtaren.valtaren.ui.ActivityArticle2;
import com.valtaren.valtaren.ui.ActivityCaseDetail;
import com.valtaren.valtaren.ui.ActivityCases;
import com.valtaren.valtaren.ui.ActivityImageView;
import com.valtaren.valtaren.ui.ActivityLiveAndVodNew;
import com.valtaren.valtaren.ui.ActivityLogin;
import com.valtaren.valtaren.ui.ActivityMoreBabies;
import com.valtaren.valtaren.ui.ActivityMoreCases;
import com.valtaren.valtaren.ui.ActivityMoreFlags;
import com.valtaren.valtaren.ui.ActivityShowBigPicture;
import com.valtaren.valtaren.ui.ActivityUserCollect;
import com.valtaren.valtaren.ui.ActivityUserInBox;
import com.valtaren.valtaren.ui.ActivityUserInBoxDetail;
import com.valtaren.valtaren.ui.ActivityUserSeekHelp;
import com.valtaren.valtaren.ui.view.HVideoPlayer;
import com.valtaren.valtaren.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Content: articles, collections, cases, live, inbox, seek help, pictures. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/**
	 * getCount() includes header and footer views, so they are subtracted; a list with one header,
	 * 20 articles and one footer gives 22 - 1 - 1 = 20.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps a row and returns the screen it started, or null. */
	private static Intent tap(Activity host, ListView list, int position) {
		// The same number is passed as position and id, and the position counts any header views.
		list.performItemClick(null, position, position);
		// The main looper is drained so a startActivity posted by the click has run before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity() consumes the intent it returns, and returns null when the tap
		// started nothing.
		return shadowOf(host).getNextStartedActivity();
	}

	private static boolean favs(User user, Object articleId) {
		for (Map<String, Object> f : store().rows("favs")) {
			// Every field is compared through String.valueOf, so a row stored with Long values
			// matches the String user id and int article id.
			if (String.valueOf(f.get("UserId")).equals(user.getUserId()) && String.valueOf(f.get("Type")).equals("3")
					&& String.valueOf(f.get("ObjectId")).equals(String.valueOf(articleId))) {
				return true;
			}
		}
		return false;
	}

	private static User login(String phone, String favoriteDoctorId) {
		User user = TestSupport.login(phone);
		// The user is saved to SPUtil after the change, because the screens read the signed-in
		// user from there.
		user.setFavoriteDoctorId(favoriteDoctorId);
		user.setIsPerfect(1);
		SPUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	private static void addClassArticle(String title) {
		// _class 1 puts the article in the class list, which is the same field the first test
		// counts.
		store().add("articles", map("_class", 1, "_doctor", 0, "ClassName", "课堂", "Title", title, "Author", "课堂",
				"Summary", "摘要", "ArticleDate", "2019-01-01", "_count", 0, "_body", "正文"));
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the second-to-last item scrolls near the end without a real fling.
		list.setSelection(list.getCount() - 2);
		// The wait ends only when the final item is on screen.
		waitUntil("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// The class list (a tab of the articles screen) pages on scrolling, and an article published meanwhile shows
	// no article twice; logged out, three articles may be read
	@Test
	public void classListPagesAndAllowsThreeArticlesBeforeLogin() {
		for (int i = 0; i < 35; i++) { // 40 with the 5 seeded: two full pages
			addClassArticle("课堂文章" + i);
		}
		// The class articles are counted from the store instead of being fixed, so seed changes do
		// not break the test.
		int total = 0;
		for (Map<String, Object> a : store().rows("articles")) {
			total += String.valueOf(a.get("_class")).equals("1") ? 1 : 0;
		}
		ArticleActivity host = Robolectric.buildActivity(ArticleActivity.class).setup().get();
		host.findViewById(R.id.tvClassroom).performClick();
		ListView list = (ListView) host.findViewById(R.id.livClassroom);
		waitUntil("the first page", () -> rows(list) == 20);
		scrollToEnd(list);
		// The lambda needs an effectively final copy of total.
		final int all = total;
		waitUntil("the second page", () -> rows(list) == all);
		addClassArticle("新课堂文章"); // the third page now holds only the second page's last article
		scrollToEnd(list);
		waitUntil("no more articles", () -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at all rather than all + 1, so the article added after paging was
		// neither listed nor repeated.
		assertEquals(all, rows(list));

		for (int i = 1; i <= 3; i++) {
			// Each read article's screen is also built, so opening it is part of what counts as
			// reading.
			Intent article = tap(host, list, i);
			assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
			Robolectric.buildActivity(ActivityArticle.class, article).setup();
		}
		// Opening an article that was already read is still allowed after the three reads.
		assertEquals(ActivityArticle.class.getName(), tap(host, list, 2).getComponent().getClassName());
		// A fourth distinct article starts nothing and instead shows a dialog asking the reader to
		// log in.
		assertNull(tap(host, list, 4));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The dialog's positive button is what leads to the login screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityLogin.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	// The followed doctor's articles; the article page collects and uncollects on the server and shares
	@Test
	public void doctorArticleIsCollectedUncollectedAndShared() {
		User user = login("13900190852", "1");
		ArticleActivity host = Robolectric.buildActivity(ArticleActivity.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.liv_Article);
		// Favourite doctor "1" has two articles in the store.
		waitUntil("the doctor's articles", () -> rows(list) == 2);
		assertTrue(TestSupport.texts(host).contains("多囊卵巢综合征怎么调理\n"));
		ActivityArticle page = Robolectric.buildActivity(ActivityArticle.class, tap(host, list, 1)).setup().get();
		View star = page.findViewById(R.id.image_right);

		star.performClick();
		waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Collecting writes a server row for article 2, which is the row tapped at position 1.
		assertTrue(favs(user, 2));
		// The host list's collect count shows 31 after the collect, without the host being
		// resumed.
		assertTrue(TestSupport.texts(host).contains("收藏 31\n"));
		// A second tap on the same star toggles the article back and deletes the server row.
		star.performClick();
		waitUntil("uncollected", () -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(favs(user, 2));

		page.findViewById(R.id.img_share).performClick();
		// OnekeyShare.getLastShown() records what was last shared, so title and url are read back
		// from it.
		assertEquals("多囊卵巢综合征怎么调理", OnekeyShare.getLastShown().getTitle());
		assertEquals("http://www.health-app.example/API/Article?ArticleId=2", OnekeyShare.getLastShown().getUrl());
	}

	// The web page shows the title and loads the url its caller gives (the health assessment of the my tab)
	@Test
	public void webPageShowsTitleAndUrl() {
		// ActivityArticle2 takes its title and its url from these two extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityArticle2.class)
				.putExtra("url", "http://www.health-app.example/API/PingGu?UserId=1001").putExtra("title", "健康评估");
		ActivityArticle2 page = Robolectric.buildActivity(ActivityArticle2.class, intent).setup().get();
		assertEquals("健康评估", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://www.health-app.example/API/PingGu?UserId=1001", ((TbsWebView) page.findViewById(R.id.webView)).getUrl());
	}

	// Uncollecting an article opened from the collection removes its row
	@Test
	public void uncollectingRemovesTheRow() {
		User user = login("13900190853", "");
		for (int id : new int[] { 1, 3 }) {
			// Type and ObjectId are stored as Long here, which favs() handles through
			// String.valueOf.
			store().add("favs", map("UserId", Long.parseLong(user.getUserId()), "Type", 3L, "ModuleType", 1L, "ObjectId", (long) id,
					"CreatedOn", "2019-01-01 10:00:00"));
		}
		ActivityUserCollect collect = Robolectric.buildActivity(ActivityUserCollect.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.liv_mycollect);
		waitUntil("the collected articles", () -> rows(list) == 2);
		assertTrue(TestSupport.texts(collect).contains("孕期血糖偏高怎么办\n"));
		// Row 1 is article 3, the one whose favourite row goes when the star is tapped below.
		ActivityArticle page = Robolectric.buildActivity(ActivityArticle.class, tap(collect, list, 1)).setup().get();
		// The article is already collected, so the star uncollects it.
		page.findViewById(R.id.image_right).performClick();
		// The collection list drops the row on its own, without being recreated.
		waitUntil("the row to go", () -> rows(list) == 1);
		assertFalse(TestSupport.texts(collect).contains("孕期血糖偏高怎么办\n"));
		assertTrue(!favs(user, 3) && favs(user, 1));
	}

	// A doctor's cases, all of them, and one case's page
	@Test
	public void casesLeadToMoreCasesAndTheCasePage() {
		// store() is called only for its side effect, before the cases screen sends its first
		// request.
		TestSupport.store(); // the stand-in server answers the cases
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCases.class).putExtra("doctorId", "1");
		ActivityCases cases = Robolectric.buildActivity(ActivityCases.class, intent).setup().get();
		// Doctor "1" has two cases in the store.
		waitUntil("the cases", () -> rows((ListView) cases.findViewById(R.id.lvCases)) == 2);
		assertTrue(TestSupport.texts(cases).contains("多囊姐妹的好孕之路\n"));
		cases.findViewById(R.id.lilMoreCases).performClick();
		// The intent that the more-cases tap started opens the full list.
		ActivityMoreCases more = Robolectric.buildActivity(ActivityMoreCases.class, shadowOf(cases).getNextStartedActivity()).setup().get();
		ActivityCaseDetail detail = Robolectric.buildActivity(ActivityCaseDetail.class,
				tap(more, (ListView) more.findViewById(R.id.lvCases), 1)).setup().get();
		assertEquals("备孕五年终于好孕", ((TextView) detail.findViewById(R.id.tvCaseTitle)).getText().toString());
		// The expected publish time ends with a space.
		assertEquals("发布时间:2018-05-01 ", ((TextView) detail.findViewById(R.id.tvPublishTime)).getText().toString());
	}

	// Babies (a tap enlarges a loaded picture) and flags, started by intent
	@Test
	public void babiesAndFlagsShowTheirPictures() {
		ArrayList<PatientPhotoInfo> photos = new ArrayList<>();
		for (String name : new String[] { "baby1", "flag1" }) {
			PatientPhotoInfo info = new PatientPhotoInfo();
			// The title is picked by name prefix, so both screens get one baby and one flag from
			// the same list.
			info.setTitle(name.startsWith("flag") ? "妙手回春" : "宝宝");
			info.setThumb("/images/" + name + ".png");
			info.setAddr("/images/" + name + ".png");
			photos.add(info);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMoreFlags.class).putExtra("flags", photos);
		ActivityMoreFlags flags = Robolectric.buildActivity(ActivityMoreFlags.class, intent).setup().get();
		assertTrue(TestSupport.texts(flags).contains("妙手回春\n"));

		intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMoreBabies.class).putExtra("babies", photos);
		ActivityMoreBabies babies = Robolectric.buildActivity(ActivityMoreBabies.class, intent).setup().get();
		GridView grid = (GridView) babies.findViewById(R.id.gvBabies);
		// The wait ends once ImageLoader's disk cache holds the picture under its full url, so the
		// tap below enlarges a loaded picture.
		waitUntil("the baby picture", () -> ImageLoader.getInstance().getDiskCache()
				.get("http://203.0.113.10:8080/images/baby1.png") != null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Enlarging shows a popup window rather than starting a new screen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	// The latest live, consult messages sent and listed (box open until 6 h before start), past lives played
	@Test
	public void liveConsultAndReplays() throws Exception {
		// The default time zone is process-wide, so it is saved here and restored in the finally
		// block.
		TimeZone saved = TimeZone.getDefault();
		try {
			// a zone where it is now 03:xx, and a live today at 12:30: the box must be open
			int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
			// The offset makes local time 03:xx. At utcHour 10 it is 3 - 10 = -7, giving
			// GMT-07:00. At utcHour 20, 3 - 20 = -17 is below -12, so 27 - 20 = 7 is used, giving
			// GMT+07:00 and 03:xx on the next day.
			int offset = 3 - utcHour < -12 ? 27 - utcHour : 3 - utcHour;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
			// today is formatted after the zone change, so it names the local date the live falls
			// on.
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Live 901 is in the past and goes to the replay list; live 902 is today at 12:30,
			// nine and a half hours after 03:xx.
			store().add("lives", map("id", 901L, "doctorId", 4L, "name", "往期直播", "intro", "<p>往期</p>", "startTime", "2018-01-01 12:30:00",
					"overTime", "2018-01-01 14:00:00", "isLive", false, "thumb", "/images/live9.png"));
			store().add("lives", map("id", 902L, "doctorId", 4L, "name", "产后恢复", "intro", "<p>产后恢复</p>", "startTime", today + " 12:30:00",
					"overTime", today + " 14:00:00", "isLive", false, "thumb", "/images/live9.png"));
			User user = login("13900190854", "4");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLiveAndVodNew.class).putExtra("doctorId", "4");
			ActivityController<ActivityLiveAndVodNew> screen = Robolectric.buildActivity(ActivityLiveAndVodNew.class, intent).setup();
			ActivityLiveAndVodNew live = screen.get();
			HVideoPlayer player = live.getmVideoPlayerStandard();
			waitUntil("the live", () -> TestSupport.texts(live).contains(today + " 12:30:00\n"));
			// The player starts with today's live, 902, preselected.
			assertTrue(player.getUrl().contains("/live/stream-902-"));
			player.startButton.performClick();
			// That live has isLive false, so starting it shows a toast instead of playing.
			assertEquals("医生暂未开通直播", ShadowToast.getTextOfLatestToast());

			live.findViewById(R.id.tvConsult).performClick();
			View box = live.findViewById(R.id.lilEdit);
			waitUntil("the comment box", () -> box.getVisibility() == View.VISIBLE);
			((EditText) live.findViewById(R.id.etContent)).setText("产后多久可以运动");
			live.findViewById(R.id.btnSend).performClick();
			ListView messages = (ListView) live.findViewById(R.id.lvDiscuss);
			waitUntil("the message listed", () -> rows(messages) == 1);
			// The newest posts row is the last one, and its content carries a prefix added by the
			// app.
			Map<String, Object> post = store().rows("posts").get(store().rows("posts").size() - 1);
			assertEquals("(直播)产后多久可以运动", post.get("Content"));
			assertEquals(user.getUserId(), String.valueOf(post.get("UserId")));

			live.findViewById(R.id.tvReview).performClick();
			ListView past = (ListView) live.findViewById(R.id.lvReview);
			waitUntil("the past lives", () -> rows(past) == 2);
			// Position 1 in the replay list is live 901, whose vod playlist url the player takes.
			past.performItemClick(null, 1, 1);
			assertEquals("http://203.0.113.20:1935/vod/dorretro-901-264.mp4_source/playlist.m3u8", player.getUrl());
			assertEquals(2, player.getState());

			// a message sent just before leaving is kept, its reply reaching the closed screen
			Thread.sleep(2000); // the send button ignores a second tap within two seconds
			((EditText) live.findViewById(R.id.etContent)).setText("产后可以吃什么");
			live.findViewById(R.id.btnSend).performClick();
			// The screen is torn down straight after the send, and settle() then lets the pending
			// request finish.
			screen.pause().stop().destroy();
			TestSupport.settle();
			assertEquals("(直播)产后可以吃什么", store().rows("posts").get(store().rows("posts").size() - 1).get("Content"));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	// Opening an unread message marks it read on the server; it moves to the read page
	@Test
	public void openingAMessageMarksItRead() {
		User user = login("13900190855", "");
		// The intent comes from the my tab's inbox entry, so the screen opens the way a user
		// reaches it.
		ActivityUserInBox inbox = Robolectric.buildActivity(ActivityUserInBox.class, TestSupport.fromMyTab(R.id.ll_my_inbox, ActivityUserInBox.class)).setup().get();
		// Fragment 0 is the unread page and fragment 1 the read page, in the order the manager
		// returns them.
		List<Fragment> pages = inbox.getSupportFragmentManager().getFragments();
		ListView unread = (ListView) pages.get(0).getView().findViewById(R.id.listview);
		ListView read = (ListView) pages.get(1).getView().findViewById(R.id.listview);
		waitUntil("the unread message", () -> rows(unread) == 1 && rows(read) == 0);
		ActivityUserInBoxDetail detail = Robolectric.buildActivity(ActivityUserInBoxDetail.class, tap(inbox, unread, 1)).setup().get();
		assertTrue(TestSupport.texts(detail).contains("您的账号13900190855已注册成功，祝您好孕！\n"));
		// Both pages update while the detail screen is open, without the inbox being resumed.
		waitUntil("the message to move", () -> rows(unread) == 0 && rows(read) == 1);
		// Every inbox row of this user must now have IsRead equal to 1.
		for (Map<String, Object> m : store().rows("inbox")) {
			if (String.valueOf(m.get("UserId")).equals(user.getUserId())) {
				assertEquals("1", String.valueOf(m.get("IsRead")));
			}
		}
	}

	// Seek help needs title and content, then is stored
	@Test
	public void seekHelpIsSubmitted() {
		User user = login("13900190856", "");
		ActivityUserSeekHelp help = Robolectric.buildActivity(ActivityUserSeekHelp.class).setup().get();
		// The phone field is filled in from the saved user.
		assertEquals("13900190856", ((EditText) help.findViewById(R.id.edtPhone)).getText().toString());
		help.findViewById(R.id.btnSubmit).performClick();
		// Submitting with an empty title and content is refused with a toast, before any request
		// is sent.
		assertEquals("请填写求助标题和内容", ShadowToast.getTextOfLatestToast());
		((EditText) help.findViewById(R.id.edtTitle)).setText("找不到医院");
		((EditText) help.findViewById(R.id.edtContent)).setText("请帮我联系李主任");
		help.findViewById(R.id.btnSubmit).performClick();
		// The dialog appears only after the server has stored the request.
		waitUntil("the thanks", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Map<String, Object> row = store().rows("help").get(store().rows("help").size() - 1);
		assertEquals(user.getUserId(), String.valueOf(row.get("UserId")));
		assertEquals("请帮我联系李主任", row.get("Content"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog finishes the screen.
		assertTrue(help.isFinishing());
	}

	// The big-picture pager counts and closes on a tap; the drag view shows the loaded picture and moves it
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesAreShownAndDragged() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShowBigPicture.class)
				.putStringArrayListExtra("imageUrls", new ArrayList<>(Arrays.asList("http://203.0.113.10:8080/images/a.png",
						"http://203.0.113.10:8080/images/b.png")))
				.putExtra("position", 1);
		ActivityShowBigPicture big = Robolectric.buildActivity(ActivityShowBigPicture.class, intent).setup().get();
		// The index label is 1-based: position 1 of two shows 2/2.
		assertEquals("2/2", ((TextView) big.findViewById(R.id.tvIndex)).getText().toString());
		ViewPager pager = (ViewPager) big.findViewById(R.id.vpPicture);
		pager.setCurrentItem(0);
		assertEquals("1/2", ((TextView) big.findViewById(R.id.tvIndex)).getText().toString());
		// Tapping the shown page closes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(big.isFinishing());

		String url = "http://203.0.113.10:8080/images/drag.png";
		// The expected picture colour comes from the path's hashCode, with its alpha forced to
		// opaque.
		int color = 0xff000000 | ("/images/drag.png".hashCode() & 0xffffff);
		intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageView.class).putExtra("url", url);
		ActivityImageView image = Robolectric.buildActivity(ActivityImageView.class, intent).setup().get();
		// The drag view is the only child of the content frame.
		View drag = ((android.view.ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
		waitUntil("the picture", () -> near(pixel(drag, 5), color));
		long t = SystemClock.uptimeMillis();
		int y = drag.getHeight() / 2;
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, y, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, y, 0));
		// After a drag of 200 px to the right, the picture has left x = 5 and now covers x = 205.
		assertTrue(!near(pixel(drag, 5), color) && near(pixel(drag, 205), color));
	}

	/** The colour drawn at x, half-way down the view. */
	private static int pixel(View view, int x) {
		// The view must already be laid out, since createBitmap throws on zero width or height;
		// the test's NATIVE graphics mode is what makes draw() paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, view.getHeight() / 2);
	}

	private static boolean near(int a, int b) {
		// Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored. For 0xff102030
		// against 0xff182a30, blue differs by 0 and green by 10, which is over 8, so the result is
		// false.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}
}
