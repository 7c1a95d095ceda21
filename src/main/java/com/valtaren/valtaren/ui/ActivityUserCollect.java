/*
 * Shows the signed-in user's collected articles as a paged list. Pages are requested through
 * BaseActivity's getAPI, and the replies come back through onSuccessed or onFailured. The list
 * arts is both the adapter's data and the place new pages are appended, so each change to it is
 * followed by notifyDataSetChanged. currentPage names the next page to request: it starts at 1,
 * goes up only when a page is appended, and a refresh sets it back to 1, so the next successful
 * reply replaces the list. A CollectArticle event removes the matching article.
 */
package com.valtaren.valtaren.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Article;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserCollect extends BaseActivity implements XListView.IXListViewListener {

	XListView liv_Article;
	CollectArticleAdapter lvAdapter;

	List<Article> arts = new ArrayList<Article>();
	/**
	 * Page number sent with the next request; after pages 1 and 2 have been appended it holds 3.
	 */
	private int currentPage = 1;
	int pageSize = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_collect);
		// Registered here and unregistered in onDestroy, so onEvent receives CollectArticle events
		// only while the activity exists.
		EventBus.getDefault().register(this);

		findViewById();
		showDialog();

		// The reply lands in onSuccessed, which clears arts first because currentPage is still 1.
		getData(currentPage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Drops articles whose id equals the event's id and redraws the list.
	 */
	public void onEvent(CollectArticle event) {
		if (arts != null && arts.size() > 0) {
			for (int i = 0; i < arts.size(); i++) {
				if (arts.get(i).getId().equals(event.getId())) {
					arts.remove(i);
					lvAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 初始化
	 */
	private void findViewById() {

		liv_Article = (com.valtaren.valtaren.ui.view.XListView) findViewById(R.id.liv_mycollect);
		liv_Article.setEmptyView(findViewById(R.id.empty_layout));

		// The adapter is given the arts list object itself, so changes to arts show after
		// notifyDataSetChanged.
		lvAdapter = new CollectArticleAdapter(context, arts);
		liv_Article.setAdapter(lvAdapter);
		// Pulling up to load is turned off; further pages come from the scroll listener below.
		liv_Article.setPullLoadEnable(false);
		liv_Article.setXListViewListener(this);

		liv_Article.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List position 0 never maps to an article; position n shows arts.get(n - 1), so
				// with 3 articles positions 1 to 3 open them.
				if (arts != null && arts.size() != 0 && (position - 1) >= 0) {
					Article article = arts.get(position - 1);

					Bundle bundle = new Bundle();
					bundle.putSerializable("Article", article);
					goActivity(ActivityArticle.class, bundle);
				}
			}
		});

		liv_Article.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests currentPage once scrolling stops with the last row visible; each such
				// stop sends another request, and onSuccessed rejects a page that overlaps the
				// list's end.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					getData(currentPage);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		setTitle();

		btnLeft.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
		tvTitle.setText(R.string.myCollect);
	}

	/**
	 * 根据页码获取数据
	 * 
	 * @param page
	 *            页码
	 */
	private void getData(int page) {
		RequestParams pams = new RequestParams();

		// 这里需要登陆信息，userid,usertype
		User user = SPUtil.getUserCache(this);
		String UserId = user.getUserId();
		String UserType = user.getUserType() + "";
		pams.add("UserId", UserId);
		pams.add("UserType", UserType);
		pams.add("Type", AppInfo.collect + "");
		pams.add("Password", user.getPassword());
		pams.add("PageIndex", page + "");
		pams.add("PageSize", pageSize + "");
		getAPI("http://api.app.example/Favorite/ArticleList", pams);
	}

	@Override
	public void onRefresh() {
		liv_Article.stopRefresh();
		// Resetting to 1 makes onSuccessed clear the list before adding the first page again.
		currentPage = 1;
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		liv_Article.stopLoadMore();
		getData(currentPage);// 更新数据
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		try {
			// A parse failure or a null result field ends in the catch and shows the data-error
			// toast.
			Result r = JSON.parseObject(text, Result.class);
			if (r.getResult().equals("1")) {
				if (!TextUtils.isEmpty(r.getData())) {
					// A page-1 reply replaces the list instead of adding to it.
					if (currentPage == 1) {
						arts.clear();
					}
					// Stays true unless the new page repeats the list's last entry.
					Boolean f = true;

					List<Article> temp = JSON.parseArray(r.getData(),
							Article.class);
					if (temp != null && temp.size() != 0) {

						// 判断并开始解析数据,判断进行过滤
						if (arts.size() > 0) {

							// 最后一条
							Article theLast = arts.get(arts.size() - 1);
							// Compares each new item's Fvid with the Fvid of the current last
							// article; if the list ends with Fvid 42 and the reply contains 42,
							// the whole page is rejected.
							for (int i = 0; i < temp.size(); i++) {

								if (temp.get(i).getFvid()
										.equals(theLast.getFvid())) {
									f = false;
								}
							}
						}
						// If the page is accepted, it is appended and currentPage advances; if it
						// is rejected, neither changes and a no-more-data toast is shown.
						if (f) {
							arts.addAll(temp);
							currentPage++;
							lvAdapter.notifyDataSetChanged();
						} else {
							showToast("已无更多数据");
						}

					} else {
						f = false;
					}
				}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			finish();
			break;
		}
		}
	}

	/**
	 * 我收藏的文章适配器
	 * 
	 */
	class CollectArticleAdapter extends BaseAdapter {
		/**
		 * This is the activity's arts list, so getCount and getView always reflect its current
		 * contents.
		 */
		List<Article> list = null;
		private Context context;

		public CollectArticleAdapter(Context context, List<Article> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Only a newly inflated row looks up its four TextViews and stores them in a
			// ViewHolder tag; recycled rows reuse that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_user_collect_item, parent, false);

				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);

				viewHolder.tvPublishDate = (TextView) convertView
						.findViewById(R.id.tv_ArticleDate);

				viewHolder.tvClassName = (TextView) convertView
						.findViewById(R.id.tv_classname);

				viewHolder.tvAuthor = (TextView) convertView
						.findViewById(R.id.tvAuthor);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Article art = list.get(position);

			viewHolder.tvTitle.setText(art.getTitle());
			viewHolder.tvPublishDate.setText(art.getArticleDate());
			viewHolder.tvAuthor.setText(art.getAuthor());
			viewHolder.tvClassName.setText(art.getClassName());
			return convertView;
		}

		public class ViewHolder {
			public TextView tvTitle;
			public TextView tvPublishDate, tvClassName;
			public TextView tvAuthor;
		}

	}
}
