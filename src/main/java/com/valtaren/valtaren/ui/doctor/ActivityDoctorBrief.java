/*
 * Shows a doctor's profile: photo, name, title, attention count, age, position, specialty, and
 * HTML-formatted introduction, honors and books. onCreate binds the views first. It then either
 * renders the Doctor passed in the "doctor" extra through updateView, or, without that extra,
 * calls getData to fetch the cached user's favorite doctor from Doctor/Get and render it. A
 * successful fetch also copies the doctor's name and hospitals into TempData.
 */
package com.valtaren.valtaren.ui.doctor;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.TempData;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.view.CircleImageView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityDoctorBrief extends BaseActivity {
	/**
	 * Starts as an empty Doctor and is replaced by the extra or the fetched doctor before
	 * updateView reads it.
	 */
	private Doctor doctor = new Doctor();
	private CircleImageView imgDoctor;
	private TextView tvName;
	private TextView tvAttentionNum;
	private TextView tvDoctorTitle;
	private TextView tvZhiWei;
	private TextView tvZhiCheng;
	private TextView tvGoodAt;
	private TextView tvIntroduce;
	private LinearLayout llZhiWei;
	private TextView tvAge;
	private TextView tvHoner;
	private TextView tvBooks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doctor_brief_new);

		Bundle bundle = getIntent().getExtras();
		Serializable d = null;
		if (bundle != null) {
			d = bundle.getSerializable("doctor");
		}

		// Views must be bound before updateView writes into them.
		findViewById();

		if (null != d) {
			doctor = (Doctor) d;
			updateView();
		} else {
			getData();
		}
	}

	void findViewById() {
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("基本信息");

		imgDoctor = (CircleImageView) findViewById(R.id.imgHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAttentionNum = (TextView) findViewById(R.id.tvAttentionNum);
		tvDoctorTitle = (TextView) findViewById(R.id.tvJobCaste);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvZhiWei = (TextView) findViewById(R.id.tvZhiWei);
		tvZhiCheng = (TextView) findViewById(R.id.tvZhiCheng);
		tvGoodAt = (TextView) findViewById(R.id.tvGoodAt);
		tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
		tvHoner = (TextView) findViewById(R.id.tvHoner);
		tvBooks = (TextView) findViewById(R.id.tvBooks);

		llZhiWei = (LinearLayout) findViewById(R.id.llZhiWei);

	}

	void updateView() {

		String urlString = doctor.getHeadPicUrl();

		// A relative path starting with "/" loses that slash and is prefixed with the site base,
		// so "/img/a.jpg" becomes the base followed by "img/a.jpg". Empty or other values pass
		// through unchanged.
		if (!TextUtils.isEmpty(urlString) && urlString.startsWith("/")) {
			urlString = urlString.substring(1);
			urlString = "http://www.clinicapp.example/" + urlString;
		}

		BaseActivity.loadImage(this, false, urlString, imgDoctor);

		tvName.setText(doctor.getName());
		tvDoctorTitle.setText(doctor.getJobCaste());
		tvAttentionNum.setText(doctor.getAttentionNum() + "");

		String birthday = doctor.getBirthday();

		// Date.getYear counts years since 1900, so the difference is a whole-year count that
		// ignores month and day; someone born in June still counts a full year older in January.
		// The age is shown only when above 10, and a parse failure leaves tvAge untouched.
		if (null != birthday && birthday.length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = sdf.parse(doctor.getBirthday());
				int age = new Date().getYear() - date.getYear();
				if (age > 10) {
					tvAge.setText(age + "岁");
					tvAge.setVisibility(View.VISIBLE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		if (!TextUtils.isEmpty(doctor.getJob())) {
			llZhiWei.setVisibility(View.VISIBLE);
			tvZhiWei.setText(doctor.getJob());
		} else {
			llZhiWei.setVisibility(View.GONE);
		}

		tvZhiCheng.setText(doctor.getJobCaste());
		tvGoodAt.setText(doctor.getSpecialty());

		if (doctor.getIntroduction() != null) {
			// Newlines become <br /> before Html.fromHtml, because HTML parsing would otherwise
			// collapse them. A null field leaves the view's existing text.
			tvIntroduce.setText(Html.fromHtml(doctor.getIntroduction()
					.replace("\n", "<br />")));
		}
		if (doctor.getProud() != null) {
			tvHoner.setText(Html.fromHtml(doctor.getProud().replace("\n",
					"<br />")));
		}

		if (doctor.getBook() != null) {
			Spanned html = Html.fromHtml(doctor.getBook().replace("\n",
					"<br />"));
			tvBooks.setText(html);
		}

	}

	private void getData() {
		User user = SPUtil.getUserCache(this);
		RequestParams params = new RequestParams();
		// Asks for the user's favorite doctor and sends the user's own id and type along.
		String doctorId = user.getFavoriteDoctorId();
		params.add("DoctorId", doctorId);
		params.add("UserId", user.getUserId());
		params.add("UserType", "" + user.getUserType());

		// Without a network connection, no request is made and the views stay empty.
		if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
			dismissDialog();
		} else {
			AsyncHttpClient httpclient = new AsyncHttpClient();
			httpclient.setTimeout(60 * 1000);
			httpclient.get("http://api.clinicapp.example/Doctor/Get", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							// onSuccessed runs first. Then a result of "1", in any letter case,
							// replaces doctor with the parsed data before the view is redrawn.
							onSuccessed(content);
							try {
								Result result = JSON.parseObject(content,
										Result.class);
								if (result.getResult().equalsIgnoreCase("1")) {
									doctor = JSON.parseObject(result.getData(),
											Doctor.class);
									TempData.doctorName = doctor.getName();
									// TempData.hospitals is replaced only when the doctor has a
									// hospital list; otherwise its earlier contents remain.
									if (null != doctor.getHospitals()) {
										TempData.hospitals.clear();
										TempData.hospitals.addAll(doctor
												.getHospitals());
									}

									updateView();
								} else {
									showToast(R.string.serverError);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// A failure goes through onFailured and then shows serverError.
							onFailured(content);
							showToast(R.string.serverError);
						}
					});
		}
	}
}
