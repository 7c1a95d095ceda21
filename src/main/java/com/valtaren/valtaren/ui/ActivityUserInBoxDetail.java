/*
 * Shows one inbox message passed in the intent under "MyInBox" and reports it to the server as
 * read. onCreate fills the views from that message. If the message is present, onCreate then sends
 * its id, with the cached user's id and password, through getAPI. When the reply's result is "1",
 * onSuccessed posts an ArticleClick event carrying the message id.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.ArticleClick;
import com.valtaren.valtaren.model.MyInBox;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

public class ActivityUserInBoxDetail extends BaseActivity {

	TextView tvInboxTitle, tvAuthor, tvPublishDate, tvInboxContent;

	MyInBox myInBox; // 我的收件箱实体对象。

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_inbox_detail);

		// Null when the extra is missing; in that case both filling the views and the read request
		// are skipped.
		myInBox = (MyInBox) getIntent().getSerializableExtra("MyInBox");
		findViewById();

		User user = SPUtil.getUserCache(this);
		if (myInBox != null) {
			RequestParams params = new RequestParams();
			params.add("MyMessageId", myInBox.getMyMessageId());
			params.add("UserId", user.getUserId());
			params.add("Password", user.getPassword());
			getAPI("http://api.app.example/SystemMessage/UserRead", params);
		}
	}

	private void findViewById() {
		setTitle();// 自定义标题
		btnRight.setVisibility(View.GONE);
		tvTitle.setText("收件箱");
		tvInboxTitle = (TextView) findViewById(R.id.tv_inboxTitle);
		tvAuthor = (TextView) findViewById(R.id.tv_Author);
		tvPublishDate = (TextView) findViewById(R.id.tv_PublishDate);
		tvInboxContent = (TextView) findViewById(R.id.tv_inboxContent);

		if (myInBox != null) {
			tvInboxTitle.setText(myInBox.getTitle());
			tvPublishDate.setText(myInBox.getCreatedOn());
			tvInboxContent.setText(myInBox.getContent());
			tvAuthor.setText(myInBox.getCreatedBy());
		}

	}

	@Override
	public void onSuccessed(String text) {
		try {
			final Result result = JSON.parseObject(text, Result.class);
			// Compared case-insensitively; a reply that fails to parse only prints its stack
			// trace, and no event is posted.
			if (result.getResult().equalsIgnoreCase("1")) {
				EventBus.getDefault().post(
						new ArticleClick(myInBox.getMyMessageId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			finish();
			break;
		}
		}
	}

}
