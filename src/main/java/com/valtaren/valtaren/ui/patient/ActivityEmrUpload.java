/*
 * Lets a logged-in user choose a record type, enter a title and pick images, then uploads each
 * picked image as its own record. onActivityResult appends the file paths to pictures and shows
 * thumbnails. The upload button starts upload(0), which posts one image at a time; each success
 * starts the next, and after the last one it broadcasts and finishes. A failure stops the chain
 * and leaves the activity open, while images already sent stay sent. All requests share the same
 * type, title and doctor.
 */
package com.valtaren.valtaren.ui.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.FileUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传病历：选择类型、填写标题、添加图片，每张图片保存为一份病历
 */
public class ActivityEmrUpload extends BaseActivity {

	/**
	 * Request code that matches the image picker result in onActivityResult.
	 */
	private static final int PICK_IMAGE = 1;
	// 病历类型 1 病历, 2 B超, 3 处方单, 4 体温, 5 化验
	private static final int[] TYPE_IDS = { R.id.rb_bingli, R.id.rb_bchao, R.id.rb_chufang, R.id.rb_tiwen, R.id.rb_huayan };

	private RadioGroup rgType;
	private EditText etTitle;
	private LinearLayout llPictures;
	/**
	 * Local file paths in pick order; upload indexes into this list.
	 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * The intent extra, or the user's favorite doctor when the extra is empty.
	 */
	private String doctorId;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emr_upload);
		// The cached user supplies the login check and the id and password sent with each request.
		user = SPUtil.getUserCache(this);
		setTitle();
		tvTitle.setText("上传病历");
		btnRight.setText("上传");

		rgType = (RadioGroup) findViewById(R.id.rg_type);
		etTitle = (EditText) findViewById(R.id.et_title);
		llPictures = (LinearLayout) findViewById(R.id.ll_pictures);
		findViewById(R.id.btn_add_picture).setOnClickListener(this);

		doctorId = getIntent().getStringExtra("doctorId");
		if (TextUtils.isEmpty(doctorId)) {
			doctorId = user.getFavoriteDoctorId();
		}
		// 从商品页进入时上传处方单
		if (getIntent().getBooleanExtra("isFromAcitvityItemDisplay", false)) {
			rgType.check(R.id.rb_chufang);
			etTitle.setText("处方单");
		} else {
			rgType.check(R.id.rb_bingli);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// An empty id or "0" counts as not logged in. When the network check fails, this
			// branch does nothing here.
			if (TextUtils.isEmpty(user.getUserId()) || "0".equals(user.getUserId())) {
				showToast("请先登录");
			} else if (pictures.size() == 0) {
				showToast("请添加病历图片");
			} else if (NetworkUitls.getInstance().isNetworkConnected(this)) {
				showDialog();
				upload(0);
			}
			break;
		case R.id.btn_add_picture:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the checked button's position in TYPE_IDS plus one, e.g. rb_tiwen at index 3 gives
	 * 4. With no match it falls back to 1.
	 */
	private int getRecordType() {
		for (int i = 0; i < TYPE_IDS.length; i++) {
			if (TYPE_IDS[i] == rgType.getCheckedRadioButtonId()) {
				return i + 1;
			}
		}
		return 1;
	}

	/**
	 * 依次上传图片，全部完成后通知病历列表刷新
	 */
	private void upload(final int index) {
		// Runs after the last picture succeeds; an empty list never reaches here because onClick
		// requires at least one picture.
		if (index >= pictures.size()) {
			dismissDialog();
			// The action is the class's simple name, "ActivityEmrUpload", which receivers must
			// listen for.
			sendBroadcast(new Intent(ActivityEmrUpload.class.getSimpleName()));
			showToast("上传成功");
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.add("UserId", user.getUserId());
		params.add("Password", user.getPassword());
		params.add("RecordType", "" + getRecordType());
		params.add("RecordTitle", etTitle.getText().toString().trim());
		params.add("DoctorId", doctorId == null ? "" : doctorId);
		try {
			// RequestParams.put with a File throws when the file does not exist, which ends the
			// chain.
			params.put("img", new File(pictures.get(index)));
		} catch (Exception e) {
			dismissDialog();
			showToast("图片不存在");
			return;
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		// A 60 second timeout, because each request carries a whole image.
		httpclient.setTimeout(60000);
		httpclient.post("http://api.clinic.example/EMR/Add", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					Result result = JSON.parseObject(content, Result.class);
					// Only a result of "1" moves on to the next index; any other value or a parse
					// error ends with a failure toast.
					if ("1".equals(result.getResult())) {
						upload(index + 1);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissDialog();
				showToast("上传失败");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dismissDialog();
				showToast(R.string.serverError);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Turns the picked content Uri into a file path; a null path is rejected so pictures
			// holds only usable paths.
			String path = FileUtil.getInstance().getImagePath(this, data.getData());
			if (path == null) {
				showToast("无法获取照片");
				return;
			}
			pictures.add(path);
			ImageView iv = new ImageView(this);
			// A square thumbnail 80 dp wide, e.g. 160 px at density 2.0.
			int size = (int) (80 * displayMetrics.density);
			iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			llPictures.addView(iv);
			loadImage1(this, false, Uri.fromFile(new File(path)).toString(), iv);
		}
	}
}
