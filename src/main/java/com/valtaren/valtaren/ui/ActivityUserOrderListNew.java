/*
 * Appointment list that fetches the user's orders into a list shared with OrderInfoAdapter and
 * refreshes the display through notifyDataSetChanged. CreateDialog takes an order id and starts a
 * visit-receipt upload from the gallery or the camera. The chosen image returns through
 * onActivityResult, which posts it together with the remembered order id on its own
 * AsyncHttpClient and reloads the list on success. ticketOrderId and imageUri carry state from the
 * dialog to the result callback, so CreateDialog must run before any result arrives.
 */
package com.valtaren.valtaren.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.Config;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.OrderInfoNew;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.OrderInfoAdapter;
import com.valtaren.valtaren.util.SPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 我的预约：列表由 OrderInfoAdapter 显示（导航、取消、上传就诊凭证）
 */
public class ActivityUserOrderListNew extends BaseActivity {

	/**
	 * TAKE_PHOTO serves as both the camera request code and the permission request code;
	 * FROM_PHOTO is the gallery request code.
	 */
	private static final int TAKE_PHOTO = 1, FROM_PHOTO = 2;
	/**
	 * The adapter holds this same list instance, so the list is cleared and refilled in place and
	 * never replaced.
	 */
	private List<OrderInfoNew> orders = new ArrayList<OrderInfoNew>();
	private OrderInfoAdapter adapter;
	private User user;
	private String ticketOrderId;
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_list_new);
		user = SPUtil.getUserCache(this);
		setTitle();
		tvTitle.setText("我的预约");
		btnRight.setVisibility(View.GONE);

		ListView lvOrders = (ListView) findViewById(R.id.lvOrders);
		lvOrders.setEmptyView(findViewById(R.id.tvEmpty));
		adapter = new OrderInfoAdapter(this, orders);
		lvOrders.setAdapter(adapter);
		getData();
	}

	private void getData() {
		RequestParams pams = new RequestParams();
		pams.add("UserId", user.getUserId());
		pams.add("Password", user.getPassword());
		getAPI("http://api.clinic.example/Order/List", pams, true);
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			Result r = JSON.parseObject(text, Result.class);
			if (r.getResult().equals("1")) {
				// Clearing before adding means a success with empty Data leaves an empty list, and
				// the empty view shows.
				orders.clear();
				if (!TextUtils.isEmpty(r.getData())) {
					orders.addAll(JSON.parseArray(r.getData(), OrderInfoNew.class));
				}
				adapter.notifyDataSetChanged();
			} else {
				showToast(R.string.serverError);
			}
		} catch (Exception e) {
			showToast(R.string.dataError);
		}
	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
		showToast(R.string.serverError);
	}

	/** 上传就诊凭证：选择相册或拍照 */
	public void CreateDialog(String orderId) {
		// Remembered so that onActivityResult knows which order the photo belongs to.
		ticketOrderId = orderId;
		final CharSequence[] items = { "相册", "拍照" };
		new AlertDialog.Builder(context).setTitle("上传就诊凭证")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, FROM_PHOTO);
						} else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(ActivityUserOrderListNew.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO);
							showToast("请允许使用相机后重新选择拍照");
						} else {
							// Each photo gets a random file name under the ticket folder, and
							// mkdirs creates the folder chain if it is absent.
							File f = new File(Config.SDPATH + "/.dorretro/img/ticket/" + UUID.randomUUID() + ".jpg");
							f.getParentFile().mkdirs();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								imageUri = FileProvider.getUriForFile(context, "com.valtaren.valtaren.fileprovider", f);
							} else {
								imageUri = Uri.fromFile(f);
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, TAKE_PHOTO);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and captures return here without uploading.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A gallery result carries the chosen URI in data, while the camera writes to imageUri and
		// may return no data at all.
		Uri uri = requestCode == FROM_PHOTO ? (data == null ? null : data.getData()) : imageUri;
		if (uri == null) {
			showToast("无法获取照片");
			return;
		}
		RequestParams pams = new RequestParams();
		pams.add("UserId", user.getUserId());
		pams.add("Password", user.getPassword());
		pams.add("OrderId", ticketOrderId);
		try {
			// The stream is opened before the progress dialog appears, so an unreadable URI or a
			// missing file is reported as no photo and nothing is sent.
			pams.put("img", getContentResolver().openInputStream(uri), "ticket.jpg");
		} catch (Exception e) {
			showToast("无法获取照片");
			return;
		}
		showDialog();
		AsyncHttpClient httpclient = new AsyncHttpClient();
		// Its own client with a 60 000 ms timeout, so the upload reply comes to this handler
		// rather than to onSuccessed.
		httpclient.setTimeout(60000);
		httpclient.post("http://api.clinic.example/Order/UploadTicket", pams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissDialog();
				try {
					Result r = JSON.parseObject(content, Result.class);
					if (r.getResult().equals("1")) {
						showToast("上传成功，等待审核");
						// Reloads the list so the order shows its new state; that reply then goes
						// through onSuccessed.
						getData();
					} else {
						new AlertDialog.Builder(context).setTitle("提示")
								.setMessage(TextUtils.isEmpty(r.getData()) ? "上传失败" : r.getData())
								.setPositiveButton("确定", null).show();
					}
				} catch (Exception e) {
					showToast(R.string.dataError);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissDialog();
				showToast("上传失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
