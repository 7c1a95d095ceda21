/*
 * Lists articles for the Doctor passed in the "doctor" extra, fetched in pages of 20 from the
 * Doctor/ArticletList endpoint. getData sends currentPage, and onSuccessed clears arts when on
 * page 1. It appends the batch unless the batch repeats the last loaded article, then advances
 * currentPage. A pull refresh resets to page 1, and idle scrolling to the bottom or load-more
 * requests the current page. Tapping a row opens ActivityArticle with that article.
 */
package com.valtaren.valtaren.ui.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Article;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.ui.ActivityArticle;
import com.valtaren.valtaren.ui.adapter.FragmentArticleAdapter;
import com.valtaren.valtaren.ui.view.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityDocterClassroom extends BaseActivity implements
		XListView.IXListViewListener {

	XListView livClassroom;
	FragmentArticleAdapter lvAdapter;
	Doctor doctor;
	List<Article> arts = new ArrayList<Article>();
	int currentPage = 1;
	int pageSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classroom);
		Bundle bundle = this.getIntent().getExtras();

		setTitle();
		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		if (bundle != null) {
			doctor = (Doctor) bundle.getSerializable("doctor");
			getData(currentPage);
			tvTitle.setText("名医讲堂");
		} else {
			showToast("出现错误未传参数");
		}

		livClassroom = (XListView) findViewById(R.id.livClassroom);
		lvAdapter = new FragmentArticleAdapter(ActivityDocterClassroom.this,
				arts);
		livClassroom.setAdapter(lvAdapter);
		livClassroom.setPullLoadEnable(false);
		livClassroom.setXListViewListener(this);

		livClassroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Row positions are shifted by one relative to arts, so row 1 maps to arts[0].
				Article article = arts.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Article", article);
				goActivity(ActivityArticle.class, bundle);

			}
		});

		livClassroom.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						getData(currentPage);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	void getData(int pageintex) {
		RequestParams pams = new RequestParams();
		pams.add("DoctorId", doctor.getDoctorId());
		pams.add("PageIndex", "" + pageintex);
		pams.add("PageSize", "" + pageSize);

		getAPI("http://api.clinicapp.example/Doctor/ArticletList", pams);

	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			if (!TextUtils.isEmpty(text)) {

				// 加载第一页时清空已加载的数据
				if (currentPage == 1) {
					arts.clear();
				}

				Result result = JSON.parseObject(text, Result.class);
				List<Article> temp = JSON.parseArray(result.getData(),
						Article.class);

				Boolean f = true;
				if (null == temp || temp.size() == 0) {
					f = false;
					showToast("已无更多数据");
				} else {

					// If any incoming Id equals the last loaded article's Id, the batch is dropped
					// and currentPage is unchanged. For example, last loaded "7" with incoming
					// "6","7","8" adds nothing.
					if (arts.size() > 0) {
						Article theLast = arts.get(arts.size() - 1);
						// 再次请求的时候有一些数据是已经存在的，所以只加入最新的数据
						for (int i = 0; i < temp.size(); i++) {
							if (theLast.getId().equals(temp.get(i).getId())) {
								f = false;
							}

						}
					}
					if (f) {
						arts.addAll(temp);
						currentPage++;
						lvAdapter.notifyDataSetChanged();
					}
				}

			}
		} catch (Exception e) {

			// Any exception during parsing only shows dataError. On page 1, arts may already have
			// been cleared by then.
			showToast(R.string.dataError);

		}

	}

	@Override
	public void onRefresh() {
		livClassroom.stopRefresh();
		// Unlike onLoadMore, this resets currentPage, so the next reply clears arts before
		// appending.
		currentPage = 1;
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		livClassroom.stopLoadMore();
		getData(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

}
