package com.valtaren.valtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityShowBigPicture;
import com.valtaren.valtaren.ui.patient.ActivityEmrListNew;
import com.valtaren.valtaren.ui.patient.ActivityEmrUpload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Medical records, temperature and the hospital map (jobs J28, J29, J30, J39). */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/** J28: upload a record with a picture, it shows in the list by type and today, view it, delete it. */
	@Test
	public void emrUploadListViewDelete() throws Exception {
		User user = TestSupport.login("13900190861");
		List<Map<String, Object>> emrs = TestSupport.store().rows("emrs");
		ActivityEmrListNew list = Robolectric.buildActivity(ActivityEmrListNew.class).setup().get();
		ExpandableListView lv = list.findViewById(R.id.emrListView);
		list.findViewById(R.id.btnUpload).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		ActivityEmrUpload upload = Robolectric.buildActivity(ActivityEmrUpload.class, next).setup().get();
		upload.findViewById(R.id.btn_right).performClick();
		assertEquals("请添加病历图片", ShadowToast.getTextOfLatestToast());
		upload.findViewById(R.id.rb_bchao).performClick();
		((TextView) upload.findViewById(R.id.et_title)).setText("孕检B超");
		upload.findViewById(R.id.btn_add_picture).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		File photo = File.createTempFile("emr", ".jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		upload.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the upload", upload::isFinishing);
		Map<String, Object> row = emrs.stream().filter(e -> user.getUserId().equals(String.valueOf(e.get("UserId")))).findFirst().get();
		assertEquals("2", String.valueOf(row.get("RecordType")));
		assertEquals("孕检B超", row.get("RecordTitle"));
		// the list reloads on the upload broadcast: B超 (group 2) and 今日上传 (group 5)
		TestSupport.waitUntil("the reloaded list", () -> lv.getExpandableListAdapter().getChildrenCount(2) == 1);
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(5));
		// view: a child click opens the pictures of its group
		lv.expandGroup(2);
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		View child = lv.getAdapter().getView(flat, null, lv);
		lv.performItemClick(child, flat, 0);
		Intent big = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityShowBigPicture.class.getName(), big.getComponent().getClassName());
		assertEquals(row.get("PhotoPath"), big.getStringArrayListExtra("imageUrls").get(0));
		Activity pictures = Robolectric.buildActivity(ActivityShowBigPicture.class, big).setup().get();
		assertEquals("1/1", ((TextView) pictures.findViewById(R.id.tvIndex)).getText().toString());
		// delete by long press
		lv.getOnItemLongClickListener().onItemLongClick(lv, child, flat, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil("the delete", () -> lv.getExpandableListAdapter().getChildrenCount(2) == 0);
		assertTrue(emrs.stream().noneMatch(e -> user.getUserId().equals(String.valueOf(e.get("UserId")))));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}
}
