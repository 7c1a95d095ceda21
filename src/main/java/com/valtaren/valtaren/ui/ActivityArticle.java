/*
 * Shows one article in an embedded web view and lets the user collect or share it. onCreate reads
 * the Article from the intent, posts its id over EventBus, starts loading the page through
 * findViewById and init, and then asks the server for the collect state. The star's view tag is
 * the shared state: 1 means collected and 0 means not. setImgRight writes the tag, collect uses it
 * to choose the favorite or unfavorite request, and onSuccessed flips it once the server answers
 * "1". The lifecycle callbacks pause, resume and release the web view.
 */
package com.valtaren.valtaren.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.dorretro.pns.view.TbsWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.smtt.sdk.WebSettings;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.ArticleClick;
import com.valtaren.valtaren.event.CollectArticle;
import com.valtaren.valtaren.event.CollectArticle2;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Article;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.ModuleType;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ActivityArticle extends BaseActivity {

	private TbsWebView webArticle;
	Article article;
	User user;
	ImageView imgRight, imgShare;

	/**
	 * Used only in onActivityResult, to find an SSO handler for the returned result code; the
	 * share panel itself comes from OnekeyShare in showShare.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<>();

	// 分享监听器，回调不做处理
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// The extras must hold an Article under "Article", because every later step reads its id,
		// URL, title or collect flag.
		article = (Article) getIntent().getExtras().getSerializable("Article");
		EventBus.getDefault().post(new ArticleClick(article.getId()));

		// The user must be read before isCollect runs, because isCollect and collect both check
		// its user id.
		user = SPUtil.getUserCache(this);

		findViewById();

		isCollect();
	}

	void findViewById() {
		// Runs first, so the page starts loading before the title-bar widgets are wired.
		init();
		btnLeft = (Button) findViewById(R.id.btn_left);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnRight = (Button) findViewById(R.id.btn_right);
		imgRight = (ImageView) findViewById(R.id.image_right);
		imgShare = (ImageView) findViewById(R.id.img_share);

		// Shows the collect flag carried by the Article right away, before the server has
		// answered.
		setImgRight(article.getIsCollect() == 1 ? true : false);

		btnRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.VISIBLE);
		imgShare.setVisibility(View.VISIBLE);

		btnLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		imgShare.setOnClickListener(this);

		// Hides the star again after setImgRight has shown it. Only a later setImgRight call from
		// the collect-state response shows it again, so a logged-out user, for whom isCollect
		// returns early, never sees the star.
		imgRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keeps the image and the tag in step: tag 1 goes with article_star1 and tag 0 goes with
	 * article_star. It always leaves the star visible.
	 */
	void setImgRight(Boolean isCollect) {
		if (isCollect) {
			imgRight.setTag(1);
			imgRight.setImageDrawable(getResources().getDrawable(
					R.drawable.article_star1));
		} else {
			imgRight.setTag(0);
			imgRight.setImageDrawable(getResources().getDrawable(
					R.drawable.article_star));
		}
		imgRight.setVisibility(View.VISIBLE);
	}

	void isCollect() {
		// A user id of "0" or an empty id counts as logged out, so no state is requested.
		if (user.getUserId().equals("0") || TextUtils.isEmpty(user.getUserId()))
			return;
		RequestParams pamsParams = new RequestParams();
		pamsParams.add("UserId", user.getUserId());
		pamsParams.add("UserType", "" + AppInfo.AppType);
		pamsParams.add("ArticleId", article.getId());

		if (NetworkUitls.getInstance().isNetworkConnected(this)) {
			AsyncHttpClient httpclient = new AsyncHttpClient();
			httpclient.setTimeout(60000);
			httpclient.get("http://api.health-app.example/Article/CollectState", pamsParams,
					new AsyncHttpResponseHandler() {
						public void onSuccess(String content) {
							try {
								Result result = JSON.parseObject(content,
										Result.class);
								// Only a result of "1" shows the star as collected. A parse error
								// is swallowed and leaves the star unchanged.
								setImgRight(result.getResult().equals("1") ? true
										: false);
							} catch (Exception e) {
							}
						}

						public void onFailure(Throwable error, String content) {
							onFailured(content);
						}
					});
		}
	}

	/**
	 * Sends a toggle to the server. A logged-out user gets only a toast, and a null tag
	 * re-requests the state without toggling. Tag 1 sends the unfavorite request and any other tag
	 * sends the favorite request; both carry the same parameters, including the stored password.
	 * The star is not changed here; onSuccessed flips it.
	 */
	void collect() {
		if (TextUtils.isEmpty(user.getUserId())
				|| user.getUserId().equals("0")) {
			showToast("请先登录");
			return;
		}
		if (imgRight.getTag() == null) {
			isCollect();
			return;
		}
		RequestParams pams = new RequestParams();
		pams.add("UserId", user.getUserId());
		pams.add("ObjectId", article.getId());
		pams.add("Type", Favorite.collect.value() + "");
		pams.add("ModuleType", ModuleType.article.value() + "");
		pams.add("UserType", AppInfo.AppType + "");
		pams.add("Password", user.getPassword());

		if ((Integer) imgRight.getTag() == 1) {
			getAPI("http://api.health-app.example/Favorite/UnFavorite", pams);
		} else {
			getAPI("http://api.health-app.example/V2/Favorite/Favorite", pams);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	void init() {
		webArticle = (TbsWebView) findViewById(R.id.webView);
		// X5 内核的视频播放参数
		if (webArticle.getX5WebViewExtension() != null) {
			Bundle data = new Bundle();
			data.putBoolean("standardFullScreen", false);
			data.putBoolean("supportLiteWnd", false);
			data.putInt("DefaultVideoScreen", 1);
			webArticle.getX5WebViewExtension().invokeMiscMethod(
					"setVideoParams", data);
		}
		WebSettings ws = webArticle.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setDisplayZoomControls(false);
		ws.setLoadWithOverviewMode(true);

		ws.setSavePassword(true);
		ws.setSaveFormData(true);
		ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		ws.setDomStorageEnabled(true);
		ws.setSupportMultipleWindows(true);
		ws.setGeolocationEnabled(true);

		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAllowFileAccess(true);
		ws.setUserAgentString(null);

		webArticle.requestFocus();
		webArticle.loadUrl(article.getUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.image_right:
			collect();
			break;
		case R.id.img_share:
			showShare();
			break;
		}
	}

	/**
	 * Reads the old state from the tag before flipping it. With tag 1 the toast says 取消收藏, the
	 * star goes to 0, and CollectArticle and CollectArticle2(id, false) are posted. With tag 0 the
	 * toast says 收藏成功, the star goes to 1, and only CollectArticle2(id, true) is posted. Empty
	 * text, any other result, or a parse error changes nothing.
	 */
	@Override
	public void onSuccessed(String text) {
		super.onSuccessed(text);
		if (TextUtils.isEmpty(text))
			return;
		try {
			Result result = JSON.parseObject(text, Result.class);
			if (result.getResult().equals("1")) {
				Boolean isCollected = (Integer) imgRight.getTag() == 1 ? true
						: false;
				if (!isCollected)
					showToast("收藏成功");
				else
					showToast("取消收藏");
				setImgRight(isCollected ? false : true);
				if (isCollected)
					EventBus.getDefault().post(
							new CollectArticle(article.getId()));
				EventBus.getDefault().post(
						new CollectArticle2(article.getId(), !isCollected));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shares the title, the article URL as both the title link and the target link, the article
	 * date as body text, and a fixed logo image.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		oks.setTitle(article.getTitle());
		oks.setTitleUrl(article.getUrl());
		oks.setText(article.getArticleDate());
		oks.setImageUrl("http://203.0.113.10:8080/images/logo_patient.png");
		oks.setUrl(article.getUrl());

		// 启动分享GUI
		oks.show(this);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode,  
            Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
  
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(resultCode) ;  
        if(ssoHandler != null){  
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
        }  
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		webArticle.onPause();
		webArticle.pauseTimers();
		// When the activity is finishing, the page is blanked and the layout is swapped for an
		// empty FrameLayout before onDestroy destroys the view.
		if (isFinishing()) {
			webArticle.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webArticle.onResume();
		webArticle.resumeTimers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is blanked, stopped and detached from its clients before destroy(). The field
		// is then cleared, so nothing may use webArticle afterwards.
		webArticle.loadUrl("about:blank");
		webArticle.stopLoading();
		webArticle.setWebChromeClient(null);
		webArticle.setWebViewClient(null);
		webArticle.destroy();
		webArticle = null;
	}
}
