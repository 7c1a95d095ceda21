/*
 * Lists the articles of the user's favorite doctor in a pull-to-refresh list that can be filtered
 * by keyword. getData builds a paged request from the cached user and passes it to getAPI.
 * onSuccessed parses the reply into arts, advances currentPage and calls searchArticle, which
 * copies the matching articles into showArts, the list the adapter draws. Event bus messages
 * adjust collect counts, record opened article ids in limit, or trigger onRefresh. Registration in
 * onCreate is paired with unregistration in onDestroy, so a destroyed fragment receives no further
 * events.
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
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.ArticleClick;
import com.valtaren.valtaren.event.AttentionUpdateEvent;
import com.valtaren.valtaren.event.CollectArticle2;
import com.valtaren.valtaren.model.Article;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.adapter.FragmentArticleAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentMainArticle extends BaseFragment implements XListView.IXListViewListener{
	
	XListView liv_Article;
	
	/**
	 * arts holds every article loaded so far. showArts is the filtered subset bound to the
	 * adapter, so it is changed in place and followed by notifyDataSetChanged rather than
	 * replaced.
	 */
	List<Article> arts=new ArrayList<Article>();
	List<Article> showArts=new ArrayList<Article>();
	
	FragmentArticleAdapter lvAdapter;
	
	private User user;
	
	/**
	 * Next page to request; onRefresh resets it to 1, and it grows only when a reply adds
	 * articles.
	 */
	private int currentPage = 1;
	
	int pageSize = 99999;
	
	/**
	 * Filled from the fragment arguments in onCreate; getData does not send it.
	 */
	String ClassId;
	private String keyWord = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			ClassId = b.getString("ClassId");	
		}
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Receives every event posted to the bus; the instanceof checks pick the handling, and other
	 * types are ignored.
	 */
	public void onEvent(Object obj){
		if(null != obj){
			if (obj instanceof ArticleClick) {
				// Ids recorded here let a guest reopen those articles after the three-article
				// limit in the click handler is reached.
				limit.add(((ArticleClick)obj).getId());
			}
			if (obj instanceof CollectArticle2) {
				CollectArticle2 event = (CollectArticle2)obj;
				if (null != arts && 0 < arts.size()) {
					for (Article item : arts) {
						int count = item.getCollectCount();
						// Ids are compared ignoring case. Example: with count 0, an uncollect
						// event leaves 0 because the decrement is guarded.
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
					// Reapplies the current keyword so the changed counts reach the visible list.
					searchArticle(keyWord);
				}
			}
			
			if (obj instanceof AttentionUpdateEvent) {//更新关注医生
				onRefresh();
			}
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_main_article, container,
				false);
		
		initListView(view);
		
		showDialog();
		
		getData(currentPage);
		
		return view;
	}
	
	void initListView(View view){
		
		liv_Article = (XListView)view.findViewById(R.id.liv_Article);
		lvAdapter=new FragmentArticleAdapter(FragmentMainArticle.this.getActivity()
				.getApplicationContext(),showArts);
		liv_Article.setPullLoadEnable(false);
		liv_Article.setXListViewListener(this);
		liv_Article.setAdapter(lvAdapter);
		BaseActivity.setEmptyView(getActivity(), liv_Article, "您关注的医生暂时没有上传文章");
		liv_Article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (null != showArts && 0 != showArts.size()) {
					// Position arg2 includes the list header, so the article index is arg2 - 1; a
					// click on position 0 is ignored.
					if (0 <= arg2 - 1) {
						Article art=showArts.get(arg2 - 1);

						// A guest whose limit already holds three or more ids can open only
						// articles already in limit; any other article shows a dialog whose button
						// opens the login screen.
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
		});
		
		liv_Article.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Requests the next page once scrolling stops with the last row visible. This is
				// the only paging trigger, since pull-to-load is disabled above.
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
		String doctorId="";
		// The user's own id is overwritten below by the favorite doctor id, so the request always
		// names the favorite doctor; without one a toast asks the user to follow a doctor and
		// nothing is sent.
		if(!TextUtils.isEmpty(user.getUserId()))
			doctorId=user.getUserId();
		
		if(user.getFavoriteDoctorId()==null || TextUtils.isEmpty(user.getFavoriteDoctorId())){
			showToast("你还未关注任何医生，关注后可查看医生文章");
			return;
		}else{
			doctorId=user.getFavoriteDoctorId();
		}
		
		pams.add("doctorId", doctorId);
		pams.add("PageIndex", ""+pageintex);
		pams.add("PageSize", ""+pageSize);

		String service = "http://api.health-app.example/Doctor/ArticletList";
		getAPI(service, pams);
	}

	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		if (!TextUtils.isEmpty(text)) {
			try {
				Result result = new Result();
				JSONObject jb=new JSONObject(text);
				// The reply is a JSON object whose Data field holds the article array as a string.
				result.setData(jb.getString("Data"));
				if (!TextUtils.isEmpty(result.getData())) {
					List<Article> temp = JSON.parseArray(result.getData(), Article.class);
					// Page 1 replaces arts; later pages append to it.
					if (currentPage == 1) {
						arts.clear();
					}
					Boolean f = true;
					if (null != temp && 0 != temp.size()) {
						// A page is rejected if any of its ids equals the id of the last article
						// already held, which catches a repeated page. Example: arts ends with id
						// "42" and the reply contains "42", so nothing is added and the
						// no-more-data toast shows.
						if (0 < arts.size()) {
							Article theLast = arts.get(arts.size() - 1);
							for (int i = 0; i < temp.size(); i++) {
								if (theLast.getId().equals(temp.get(i).getId())) {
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

				// Reached for empty Data, an empty page or a rejected page; parse failures land in
				// the catch instead.
				showToast("已无更多数据");
			}catch(Exception e){
				showToast("数据解析错误");
			}
		}
	}

	@Override
	public void onFailured(String text) {
		super.onFailured(text);

		showToast(R.string.serverError);
	}
	
	@Override
	public void onRefresh() {
		// Clears the keyword along with the page, so the page-1 reply replaces arts and is shown
		// unfiltered.
		liv_Article.stopRefresh();
		currentPage=1;
		keyWord = "";
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		liv_Article.stopLoadMore();
		getData(currentPage);
	}
	
	/**
	 * Ids of opened articles, appended once per ArticleClick event, so repeats can occur.
	 */
	ArrayList<String> limit = new ArrayList<String>();
	
	/**
	 * Stores keyWord so later count updates reapply it. An empty keyword shows everything;
	 * otherwise an article is kept when its author, summary, class name, title or date contains
	 * the keyword, matched case-sensitively.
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
