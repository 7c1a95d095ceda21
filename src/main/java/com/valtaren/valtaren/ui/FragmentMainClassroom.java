/*
 * Lists articles of class "1" in twenty-item pages with keyword filtering. getData sends the
 * cached user id, or "0" for a guest, through getAPI; onSuccessed parses the reply into arts,
 * advances currentPage and calls searchArticle to rebuild showArts, the list the adapter draws.
 * Bus events adjust collect counts or record opened article ids in limit, and guests are stopped
 * after three articles. Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.valtaren.valtaren.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.ArticleClick;
import com.valtaren.valtaren.event.CollectArticle2;
import com.valtaren.valtaren.model.Article;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.FragmentArticleAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FragmentMainClassroom extends BaseFragment implements XListView.IXListViewListener{
	
	XListView livClassroom;
	
	/**
	 * arts is every loaded article; showArts is the filtered view bound to the adapter and must be
	 * mutated in place.
	 */
	List<Article> arts=new ArrayList<Article>();
	List<Article> showArts=new ArrayList<Article>();
	
	FragmentArticleAdapter lvAdapter;
	
	int currentPage=1;
	/**
	 * Twenty articles per request; currentPage moves forward only when a reply adds articles.
	 */
	int pageSize=20;
	String keyWord = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Dispatches bus events by type; unrecognized types are ignored.
	 */
	public void onEvent(Object obj){
		if(null != obj){
			if (obj instanceof ArticleClick) {
				limit.add(((ArticleClick)obj).getId());
			}
			if (obj instanceof CollectArticle2) {
				CollectArticle2 event = (CollectArticle2)obj;
				if (null != arts && 0 < arts.size()) {
					for (Article item : arts) {
						int count = item.getCollectCount();
						// A matching id raises the collect count on collect and lowers it on
						// uncollect, never below zero; e.g. 3 becomes 4 or 2.
						if (event.getId().equalsIgnoreCase(item.getId())) {
							if(event.getIsCollected()){
								item.setCollectCount(count+1);
							}else{
								if (count > 0) {
									item.setCollectCount(count-1);
								}
							}
							
						}
					}
					// Reapplies the keyword so updated counts appear in the list.
					searchArticle(keyWord);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main_classroom, container,
				false);
		
		initListView(view);
		
		showDialog();
		
		getData(currentPage);
		
		return view;
	}
	
	void initListView(View view){

		livClassroom=(XListView)view.findViewById(R.id.livClassroom);
		lvAdapter=new FragmentArticleAdapter(FragmentMainClassroom.this.getActivity()
				.getApplicationContext(),showArts);
		livClassroom.setAdapter(lvAdapter);
		livClassroom.setPullLoadEnable(false);
		livClassroom.setXListViewListener(this);
		livClassroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (null != showArts && 0 != showArts.size()) {
					// The header takes position 0, so arg2 - 1 indexes showArts and header clicks
					// are skipped.
					if (0 <= arg2 - 1) {
						final Article art=showArts.get(arg2 - 1);
						if (null != showArts && 0 < showArts.size()) {
							
							// Guests with three or more ids in limit may open only articles
							// already in it; others get a dialog leading to the login screen.
							if (!AutoLogin.isLogin(getActivity()) && limit.size() >= 3 && !limit.contains(art.getId())) {
								new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT)
								.setTitle("提示").setMessage(R.string.nologintoseearticle)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										goActivity(ActivityLogin.class);
									}
								}).show();
							}else {
								Bundle b=new Bundle();
								b.putSerializable("Article",art);
								goActivity(ActivityArticle.class, b);
								
							}
						}
					}
				}
			}
		});
		
		livClassroom.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Fetches the next page when scrolling stops at the last row, since pull-to-load
				// is disabled.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					getData(currentPage);
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}
	
	void getData(int pageintex){
		RequestParams pams = new RequestParams();
		
		User user = SPUtil.getUserCache(getActivity());
		// A guest without a stored id is sent as "0".
		String userId= TextUtils.isEmpty(user.getUserId())?"0":user.getUserId();
		
		pams.add("UserId", userId);
		pams.add("ClassId", "1");
		pams.add("PageIndex", ""+pageintex);
		pams.add("PageSize", ""+pageSize);
		
		String service = "http://api.health-app.example/Article/List";
		getAPI(service, pams);
		
	}
	
	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		
		if (!TextUtils.isEmpty(text)) {
			try {
				// The reply is mapped onto Result, whose data string holds the article array.
				Result result = JSON.parseObject(text,Result.class);
				if (!TextUtils.isEmpty(result.getData())) {
					// Clearing happens before the array is parsed, so a page-1 reply that is empty
					// or fails to parse leaves the list empty.
					if (currentPage == 1) {
						arts.clear();
					}
					List<Article> temp = JSON.parseArray(result.getData(),Article.class);
					Boolean f = true;
					if (null != temp && 0 != temp.size()) {
						// The page is refused when any of its ids matches the last stored article,
						// which detects a repeated page.
						if (0 < arts.size()) {
							Article theLast = arts.get(arts.size() - 1);
							for (int i = 0; i < temp.size(); i++) {
								if (theLast.getId().equals(temp.get(i)
										.getId())) {
									f = false;
								}
							}
						}
						if (f) {
							arts.addAll(temp);
							currentPage++;
							searchArticle(keyWord);
							return;
						}
					}
				}
				
				// Shown for an empty page or a refused one.
				showToast("已无更多数据");
			}catch(Exception e){
				showToast(R.string.dataError);
			}
		}
	}

	@Override
	public void onFailured(String text) {
		// Failures are only logged, and no message reaches the user.
		LogUtil.getInstance().d("调用优生优育列表失败",text);
	}
	
	@Override
	public void onRefresh() {
		// Resets page and keyword so the page-1 reply replaces arts and is shown unfiltered.
		livClassroom.stopRefresh();
		currentPage=1;
		keyWord = "";
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		livClassroom.stopLoadMore();
		getData(currentPage);
	}
	
	/**
	 * Ids of opened articles, one entry per ArticleClick event.
	 */
	ArrayList<String> limit = new ArrayList<String>();
	
	/**
	 * An empty keyword copies all of arts; otherwise an article is kept when its author, summary,
	 * class name, title or date contains the keyword, case-sensitively, and the adapter is then
	 * notified.
	 */
	public void searchArticle(String keyWord) {
		this.keyWord = keyWord;
		showArts.clear();
		if (TextUtils.isEmpty(keyWord)) {
			showArts.addAll(arts);
		}else {
			for (Article item : arts) {
				if (item.getAuthor().contains(keyWord) ||
						item.getSummary().contains(keyWord) ||
						item.getClassName().contains(keyWord) ||
						item.getTitle().contains(keyWord) ||  
						item.getArticleDate().contains(keyWord)) {
					showArts.add(item);
				}
			}
		}
		lvAdapter.notifyDataSetChanged();
	}
	
}
