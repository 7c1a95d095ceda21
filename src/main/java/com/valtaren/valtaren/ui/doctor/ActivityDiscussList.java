/*
 * Shows message board entries for a doctor, fetched from the MessageBoard/List endpoint with the
 * DoctorId extra sent as UserId. getData fires the request, and onSuccessed handles the reply: it
 * appends new entries to list, rebuilds the top-level mainDiscusses through dealDiscuss, advances
 * currentPage and refreshes the adapter, which holds both lists. A refresh resets the page and
 * clears list, while reaching the bottom or loading more requests currentPage again. The ask
 * button checks login and profile completeness before opening the question screen.
 */
package com.valtaren.valtaren.ui.doctor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.comparator.DiscussUserComparator;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Discuss;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.adapter.DiscussUserAdapter;
import com.valtaren.valtaren.ui.patient.ActivityAsk;
import com.valtaren.valtaren.ui.patient.ActivityUserEdit;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ActivityDiscussList extends BaseActivity implements
		XListView.IXListViewListener {

	XListView listview;
	private DiscussUserAdapter adapter;
	List<Discuss> list = new ArrayList<Discuss>();
	List<Discuss> mainDiscusses = new ArrayList<Discuss>();
	String DoctorId = "";
	private int currentPage = 1;
	int pageSize = 99999;
	private Button btnAsk;
	private User user;

	/**
	 * Both maps are keyed by PtsId and rebuilt in dealDiscuss. mpIgnore marks entries whose reply
	 * is a single space, and mpOnly marks entries replied to some other specific user. Either flag
	 * keeps a root entry out of mainDiscusses.
	 */
	private Map<String, Boolean> mpIgnore = new HashMap<String, Boolean>();
	private Map<String, Boolean> mpOnly = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_list);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			DoctorId = bundle.getString("DoctorId");
		}
		findViewById();

		user = SPUtil.getUserCache(this);

		getData(currentPage);
	}

	void findViewById() {
		listview = (XListView) findViewById(R.id.liv_discuss);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);

		setEmptyView(this, listview, "暂无医生留言信息");

		// Reaching the last row while idle requests currentPage again, which serves as automatic
		// load-more because pull-to-load is disabled above.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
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

		adapter = new DiscussUserAdapter(this, mainDiscusses, list, true);
		listview.setAdapter(adapter);

		setTitle();
		if (!TextUtils.isEmpty(DoctorId)) {
			tvTitle.setText("在线留言");
			btnRight.setText("咨询");
			btnRight.setOnClickListener(this);
		} else {
			tvTitle.setText("我的咨询");
			btnRight.setVisibility(View.GONE);
		}
		if (AppInfo.AppType == UserType.doctor.value()) {
			btnRight.setVisibility(View.GONE);
		}
		
		btnRight.setVisibility(View.GONE);
		
		btnLeft.setOnClickListener(this);
		btnAsk = (Button) findViewById(R.id.btnAsk);
		btnAsk.setOnClickListener(this);
	}

	void getData(int page) {

		// The progress dialog shown here is dismissed in onSuccessed or onFailured.
		showDialog();
		RequestParams pams = new RequestParams();
		pams.add("UserId", DoctorId);
		pams.add("UserType", "" + UserType.doctor.value());
		pams.add("IsReply", "" + AppInfo.alreadyReply);
		pams.add("PageIndex", "" + page);
		pams.add("PageSize", "" + pageSize);

		getAPI("http://api.clinicapp.example/MessageBoard/List", pams);
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		currentPage = 1;
		// With list cleared, the duplicate check in onSuccessed has nothing to compare against, so
		// the next non-empty batch is always appended; mainDiscusses is not cleared until
		// dealDiscuss runs again.
		list.clear();
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		getData(currentPage);
	}

	@Override
	public void onSuccessed(String text) {
		dismissDialog();
		super.onSuccessed(text);

		if (!TextUtils.isEmpty(text)) {
			try {

				Result result = JSON.parseObject(text, Result.class);
				if (result.getResult().equals("1")) {
					if (!TextUtils.isEmpty(result.getData())) {
						Boolean fBoolean = true;
						List<Discuss> diss = JSON.parseArray(result.getData(),
								Discuss.class);

						if (null == diss || diss.size() == 0) {
							showToast("已无更多数据");
						} else {

							// If any incoming PtsId ends with the PtsId of the last stored entry,
							// the whole batch is treated as already loaded and dropped. For
							// example, last stored "123" and incoming "122","123" add nothing, and
							// currentPage stays put.
							if (list.size() > 0) {
								Discuss theLastDiscuss = list.get(list.size() - 1);
								// 再次请求的时候有一些数据是已经存在的，所以只加入最新的数据
								for (int i = 0; i < diss.size(); i++) {
									if (diss.get(i).getPtsId()
											.endsWith(theLastDiscuss.getPtsId())) {
										fBoolean = false;
									}
								}
							}
							if (fBoolean) {
								list.addAll(diss);
								dealDiscuss();
								// The page advances only after a batch is accepted, so an empty or
								// rejected reply leaves the next request on the same page.
								currentPage++;
								adapter.notifyDataSetChanged();
							} else {
								showToast("已无更多数据");
							}
						}

					}
				} else {
					showToast(R.string.serverError);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);
		dismissDialog();
	}

	/**
	 * Rebuilds mainDiscusses from scratch over the whole list each time. The first pass resets
	 * both flags to false for every PtsId, and the second pass sets flags and picks the root
	 * entries.
	 */
	private void dealDiscuss() {

		mainDiscusses.clear();

		int len = list.size();
		for (int i = 0; i < len; i++) {
			mpIgnore.put(list.get(i).getPtsId(), false);
			mpOnly.put(list.get(i).getPtsId(), false);
		}

		for (int i = 0; i < len; i++) {
			Discuss discuss = list.get(i);

			if (TextUtils.isEmpty(discuss.getReply()))
				continue;

			// 分割content
			String[] str = discuss.getContent().split("##dorretro##");

			// Entries with an empty reply were already skipped; a reply of exactly one space marks
			// the entry, or its root through str[2], as ignored.
			if (discuss.getReply().equals(" ")) {
				if (str.length == 1) {
					mpIgnore.put(discuss.getPtsId(), true);
				} else if (str.length > 2) {
					mpIgnore.put(str[2], true);
				}
			} else {
				// 将有回复内容的设置为true,mpIgnore不包含这条记录
				String[] data = discuss.getReply().split("##dorretro##");
				if (data.length > 1) {
					if (data[1].equals("all")) {

					} else if (data[1].equals(user.getUserId())) {
						// 包含自己的Id
					} else {
						// 单独发给他人的，不包含自己的Id
						if (str.length == 1) {
							mpOnly.put(discuss.getPtsId(), true);
						} else if (str.length > 2) {
							mpOnly.put(str[2], true);
						}
					}
				}

				// Only root entries with single-part content and neither flag set at this point
				// are listed.
				if (str.length == 1
						&& (mpIgnore.get(discuss.getPtsId()) == false)
						&& (mpOnly.get(discuss.getPtsId()) == false)) {
					mainDiscusses.add(discuss);
				}

			}

		}

		// The list is re-sorted with DiscussUserComparator after every rebuild.
		Collections.sort(mainDiscusses, new DiscussUserComparator(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnAsk:

			// The cached user is re-read at click time rather than reusing the field. A
			// getIsPerfect value below 1 offers to send the user to ActivityUserEdit.
			User user = SPUtil.getUserCache(context);
			// 未登录时提示先登录
			if (!AutoLogin.isLogin(context)) {
				showToast("请先登录");
			} else if (user.getIsPerfect() < 1) { // 资料不完善将会跳转到完善资料界面
				new AlertDialog.Builder(context)
						.setTitle(R.string.dialogtip)
						.setMessage("请先完善个人资料")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										goActivity(ActivityUserEdit.class);
									}
								}).setNegativeButton("取消", null).create()
						.show();
			} else {
				Bundle bundle = new Bundle();
				// Forwards the DoctorId this screen received, with isZhuiWen set to false.
				bundle.putString("DoctorId", DoctorId);
				bundle.putBoolean("isZhuiWen", false);
				goActivity(ActivityAsk.class, bundle);
			}
			break;
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

}
