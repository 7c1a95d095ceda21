/*
 * Lets the signed-in user edit their profile: name and ID number, province and city, and head
 * picture. The current values come from the cached user, and sub-screens return new values through
 * onActivityResult. Those values are held in fields or view tags until save posts them all to
 * User/Update. Sex and birthday are not entered by the user; they are derived from the ID number.
 * A picture goes from album or camera through ClipImageActivity, and only its cropped file is
 * uploaded. On success the cache is rewritten and a BaseEvent is posted.
 */
package com.valtaren.valtaren.ui.patient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.Config;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.BaseEvent;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.ActivityInput;
import com.valtaren.valtaren.ui.ActivitySelcetDepartment;
import com.valtaren.valtaren.ui.ClipImageActivity;
import com.valtaren.valtaren.util.FileUtil;
import com.valtaren.valtaren.util.IdcardValidator;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;

public class ActivityUserEdit extends BaseActivity implements View.OnClickListener {
	private static String Tag = "ActivityUserEdit";
	/**
	 * Time of the last accepted save; save ignores presses within 2000 ms of it.
	 */
	private long firstTime = 0; // 保存按钮响应时间
	private ImageView imgHead;
	private TextView tvName, tvPhone, tvArea;
	private RelativeLayout rlHead, rlName, rlArea, rlPhone;
	/**
	 * Request codes; these must stay distinct, because onActivityResult switches on them.
	 */
	final int paizhao = 1, fromPhoto = 2, getname = 4,
			CLIPIMG = 1001,
			selectCity = 1002;
	/**
	 * Path of the cropped head picture. It is empty until a crop returns, and is reset after a
	 * successful save so the same file is not uploaded again.
	 */
	private String heapPicPathString = "";
	private User user = new User();
	/**
	 * Maps the sex and stage labels to the numeric codes the server receives. Sex labels map to 0
	 * and 1, stage labels to 1 to 5.
	 */
	final HashMap<String, Integer> map = new HashMap<>();
	/**
	 * Working name and ID number, which ActivityInput may replace. They are written back to the
	 * cached user only after a successful save.
	 */
	private String name,id;
	/**
	 * Camera output target, set before the permission check so openCamera can use it after a
	 * delayed grant.
	 */
	private Uri imageUri;
	private String area;
	private boolean isFromUserOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_new);
		isFromUserOrder = getIntent().getBooleanExtra("isFromUserOrder", false);
		// The user must be loaded before findViewById, which reads it to fill the views.
		user = SPUtil.getUserCache(context);
		findViewById();

		map.put("男", 0);
		map.put("女", 1);
		map.put("备孕期", 1);
		map.put("怀孕期", 2);
		map.put("保胎期", 3);
		map.put("分娩中", 4);
		map.put("产后", 5);
		// Copied here so later edits change only these fields, not the cached user, until save
		// succeeds.
		id = user.getIdNum();
		name = user.getName();
	}

	void findViewById() {
		rlHead = (RelativeLayout) findViewById(R.id.rlHead);
		rlName = (RelativeLayout) findViewById(R.id.rlName);
		rlArea = (RelativeLayout) findViewById(R.id.rlArea);
		rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
		
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		bindClick();
		// Views are filled only when a mobile number is cached; otherwise they keep their layout
		// defaults.
		if (!TextUtils.isEmpty(user.getMobile())) {
			tvName.setText(user.getName());
			tvPhone.setText(user.getMobile());
			BaseActivity.loadImage(context, false, user.getHeadPicUrl(), imgHead);
			tvArea.setText(user.getProvince() + " " + user.getCity());
		}
		
	}

	void bindClick() {
		rlHead.setOnClickListener(this);
		rlName.setOnClickListener(this);
		rlArea.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
		
		setTitle();
		tvTitle.setText("编辑个人资料");
	}
	
	/** 修改个人信息 */
	public void save() {
		// firstTime is updated before validation, so even a rejected press starts the 2-second
		// window.
		if (System.currentTimeMillis() - firstTime > 2000) { // 防止多次点击
			firstTime = System.currentTimeMillis();
			String username = (String) tvName.getText();
			if (TextUtils.isEmpty(username)) {
				showToast("请填写姓名");
				return;
			}
			String IdNum = id;

			if (TextUtils.isEmpty(IdNum)) {
				showToast("请输入身份证号");
				return;
			}
			// With an ID whose sex digit cannot be parsed, this is null; map.get then yields null
			// and the request carries the text "null".
			String sexString = getSexFromId();
			String stage = "备孕期";
			String birthday = getBirthdayFromId();
			String email = "";
			// The tag is the Bundle set by the city picker. It is absent when no new city was
			// chosen.
			Bundle bundle = ((Bundle) tvArea.getTag());
			String ProvinceId = "";
			String CityId = "";
			if (bundle != null) {
				ProvinceId = bundle.getString("ProvinceId");
				CityId = bundle.getString("CityId");
			}
			// Falls back to the cached IDs when either one is missing, so province and city are
			// always sent as a pair from the same source.
			if (TextUtils.isEmpty(ProvinceId) || TextUtils.isEmpty(CityId)) {
				ProvinceId = user.getProvinceId();
				CityId = user.getCityId();
			}
			showDialog();
			String url = "User/Update";
			RequestParams pams = new RequestParams();
			pams.add("UserId", user.getUserId());
			pams.add("Password", user.getPassword());
			pams.add("UserName", tvName.getText() + "");
			pams.add("Sex", map.get(sexString) + "");
			pams.add("IdNum", IdNum);
			pams.add("Stage", map.get(stage) + "");
			pams.add("Birthday", birthday);
			pams.add("ProvinceId", ProvinceId);
			pams.add("CityId", CityId);
			pams.add("Email", email);
			// HaveFile is 1 only when the file was attached without error. The server is told
			// separately whether the multipart "img" part exists.
			int HaveFile = 0;
			try {
				if (!TextUtils.isEmpty(heapPicPathString)) {
					File file = new File(heapPicPathString);
					pams.put("img", file);
					LogUtil.getInstance().i("上传头像文件大小：", file.length() + "");
					HaveFile = 1;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				HaveFile = 0;
			}
			pams.add("HaveFile", HaveFile + "");
			AsyncHttpClient httpclient = new AsyncHttpClient();
			httpclient.post(this.getApplicationContext(), "http://api.example/" + url, pams,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String json) {
							dismissDialog();
							// The response may arrive after the user has left; dialogs must not be
							// shown on a finishing activity.
							if (ActivityUserEdit.this.isFinishing())
								return;
							if (!TextUtils.isEmpty(json)) {
								try {
									Result result = JSON.parseObject(json,
											Result.class);
									// A result of "1" means success. Any other value, or a parse
									// exception (which is ignored silently), shows nothing further
									// or a failure dialog.
									if (result.getResult().equalsIgnoreCase("1")) {
										AutoLogin.login(getApplicationContext());
										heapPicPathString = "";
										AlertDialog.Builder r_builder = new AlertDialog.Builder(
												ActivityUserEdit.this,
												android.R.style.Theme_Holo_Light_Dialog)
												.setTitle("提示")
												.setMessage("修改信息成功")
												.setPositiveButton(
														"确定", new android.content.DialogInterface.OnClickListener() {
										            @Override
										            public void onClick(DialogInterface dialog, int which) {
														finish();
										            }
										        });
										AlertDialog r_dialog = r_builder.create();
										r_dialog.setCancelable(true);
										r_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
										r_dialog.show();
										
										// The cache is updated only after the server accepted the
										// change, then broadcast via BaseEvent so other screens
										// can refresh.
										user.setName(tvName.getText()
												.toString().trim());
										user.setIdNum(id);
										user.setMobile(tvPhone.getText()
												.toString().trim());
										SPUtil.saveUserInfo(ActivityUserEdit.this, user);

										EventBus.getDefault().post(
												new BaseEvent());

									} else {
										AlertDialog.Builder r_builder = new AlertDialog.Builder(
												ActivityUserEdit.this,
												android.R.style.Theme_Holo_Light_Dialog)
												.setTitle("提示")
												.setMessage("修改信息失败")
												.setNegativeButton(
														"确定", null);
										AlertDialog r_dialog = r_builder.create();
										r_dialog.setCancelable(true);
										r_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
										r_dialog.show();
										LogUtil.getInstance().e("用户编辑个人信息出错",json);
									}
								} catch (Exception e) {
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							dismissDialog();
							if (ActivityUserEdit.this.isFinishing())
								return;
							new AlertDialog.Builder(context,
									android.R.style.Theme_Holo_Light_Dialog)
									.setTitle("提示").setMessage("修改信息失败")
									.setPositiveButton("关闭", null).show();
							LogUtil.getInstance().e("用户编辑出错", content);
						}
					});
		}
	}

	/**
	 * Returns the sex label from the ID number's sex digit. That is index 16 for 18 characters, or
	 * index 14 for 15 characters; an even digit gives 女 and an odd one gives 男. For example, a
	 * digit of 3 gives 男. A single-space ID always gives 女. Any other length leaves the digit
	 * empty, so parseInt throws; the message is logged and toasted and the method returns null.
	 */
	private String getSexFromId() {
		String s = null;
		if (!TextUtils.isEmpty(id)) {
			if (id.equals(" "))
				s = "女";
			else {
				String sexno = "";
				if (id.length() == 18) {
					sexno = id.substring(16, 17);
				} else if (id.length() == 15) {
					sexno = id.substring(14, 15);
				}
				try {
					if (Integer.parseInt(sexno) % 2 == 0)
						s = "女";
					else
						s = "男";
				} catch (Exception e) {
					LogUtil.getInstance().e(Tag,e.getMessage());
					showToast(e.getMessage());
				}
			}
		}
		return s;
	}
	
	/**
	 * Returns the birthday as year-month-day without zero padding. It reads characters 6 to 13 of
	 * an 18-character ID, or "19" plus characters 6 to 11 of a 15-character ID. For example,
	 * 19900105 becomes 1990-1-5. A single-space ID gives 1900-01-01. An ID that IdcardValidator
	 * rejects, or that fails to parse, gives null.
	 */
	private String getBirthdayFromId() {
		String s = null;
		if (!TextUtils.isEmpty(id)) {
			if(id.equals(" ")) s = "1900-01-01";
			else{
				IdcardValidator iv = new IdcardValidator();
				String birthday = "";
				if (iv.isIdcard(id)) {
					if (id.length() == 18) {
						birthday = id.substring(6, 14);
					} else if (id.length() == 15) {
						birthday = "19" + id.substring(6, 12);
					}
					try {
						Date birthdate = new SimpleDateFormat("yyyyMMdd").parse(birthday);
						GregorianCalendar currentDay = new GregorianCalendar();  
						currentDay.setTime(birthdate);
						int year = currentDay.get(Calendar.YEAR);
						int month = (currentDay.get(Calendar.MONTH) + 1);
						int day=currentDay.get(Calendar.DAY_OF_MONTH);
						s = year + "-" + month + "-" + day;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					
				}
			}
				
		}
		return s;
	}

	protected void CreateDialog() {
		final CharSequence[] items = { "相册", "拍照" };
		final AlertDialog dlg = new AlertDialog.Builder(context)
				.setTitle("选择照片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Item 1 is the camera; item 0 is the album.
						if (item == 1) {
							final File f = new File(Config.SDPATH
									+ "/.dorretro/img/header/" + UUID.randomUUID() + ".jpg"); // 缓存存储位置
							// The camera app writes directly to this file, so its directory must
							// exist beforehand.
							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								imageUri = FileProvider.getUriForFile(ActivityUserEdit.this, "com.valtaren.valtaren.fileprovider", f);
							} else {
								imageUri = Uri.fromFile(f);
							}
							if (ContextCompat.checkSelfPermission(ActivityUserEdit.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								// Request code 2 means camera and 1 means storage;
								// onRequestPermissionsResult relies on these numbers.
								ActivityCompat.requestPermissions(ActivityUserEdit.this, new String[]{Manifest.permission.CAMERA}, 2);
							} else {
								openCamera();
							}
						} else {
							if (ContextCompat.checkSelfPermission(ActivityUserEdit.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(ActivityUserEdit.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
							} else {
								openAlbum();
							}

						}
					}
				}).create();
		dlg.show();
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, fromPhoto);

	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, paizhao);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		// Resumes the action the user chose once the permission request returns; a refusal only
		// shows a toast.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openAlbum();
				} else {
					Toast.makeText(this, "您拒绝了使用相册的权限",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				} else {
					Toast.makeText(this, "请在应用管理中打开“相机”访问权限",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: // 返回
			finish();
			break;
		case R.id.btn_right:// 保存个人信息
			// Save requires an ID number, because sex and birthday are derived from it.
			if (TextUtils.isEmpty(id)){
				showToast("请先完善身份信息");
			}else{
				save();
			}
			break;
		case R.id.rlHead: // 设置头像
			CreateDialog();
			break;
		case R.id.rlName: // 设置个人信息
			// ActivityInput returns a new name and ID under request code getname.
			Intent intent = new Intent(context, ActivityInput.class);
			intent.putExtra("title", "身份信息");
			intent.putExtra("name", user.getName());
			intent.putExtra("id", user.getIdNum());
			intent.putExtra("isFromUserOrder", isFromUserOrder);
			startActivityForResult(intent, getname);
			break;
		case R.id.rlArea: // 设置所在地
			Intent intent2 = new Intent(context,ActivitySelcetDepartment.class);
			intent2.putExtra("title",getResources().getString(R.string.selectCity));
			startActivityForResult(intent2,selectCity);
			break;
		case R.id.rlPhone:
			showToast("暂不支持修改手机号");
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The crop screen's result arrives as a result code of CLIPIMG, not RESULT_OK, so it is
		// handled in the else branch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case fromPhoto:// 从本地获取
					Uri selectedImage =  data.getData();
					if (selectedImage != null) {
						Intent intent = new Intent(ActivityUserEdit.this,ClipImageActivity.class);
						intent.putExtra("img_path", "" + selectedImage.toString());
						startActivityForResult(intent, CLIPIMG);
					}else{
						showToast("无法获取照片");
					}
					break;
				case paizhao:// 拍照回来
					// imageUri holds the file the camera wrote, since EXTRA_OUTPUT was set; the
					// returned data is not needed.
					if (imageUri != null) {
						Intent clip = new Intent(ActivityUserEdit.this, ClipImageActivity.class);
						clip.putExtra("img_path", imageUri.toString());
						startActivityForResult(clip, CLIPIMG);
					}else{
						showToast("无法获取照片");
					}
					break;
				case getname:// 设置姓名
					// Only the screen is updated here; the user object changes after a successful
					// save.
					name = data.getExtras().getString("name");
					id = data.getExtras().getString("id");
					tvName.setText(name);
					break;
				case selectCity: // 选择省市
					Bundle bundle = data.getExtras();
					if(bundle != null){
						String title = bundle.getString("title");
						tvArea.setText(title);
						// The bundle is kept as a tag so save can read ProvinceId and CityId from
						// it.
						tvArea.setTag(bundle);
					}
					break;
				default:
					break;
			}
		} else if(resultCode  == CLIPIMG){
			if (data != null) {
				String clipPath = data.getStringExtra("clip_path");
				BaseActivity.loadImage1(this, false, FileUtil.getInstance().getUriForPath(clipPath).toString(),imgHead);
				// Stored so the next save uploads this cropped file.
				heapPicPathString = clipPath;
			}
		}
	}
}
