// Stand-in for helin's LoadingLayout (not served): a FrameLayout that shows either its own content (the XML children) or a loading, empty or error-state page.
package com.helin.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {

	public static final int CONTENT = 0;
	public static final int LOADING = 1;
	public static final int EMPTY = 2;
	public static final int STATE = 3;

	private LinearLayout loadingPage;
	private LinearLayout emptyPage;
	private LinearLayout statePage;
	private TextView stateText;

	public LoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		loadingPage = page(context);
		loadingPage.addView(new ProgressBar(context));
		loadingPage.addView(text(context, "加载中..."));

		emptyPage = page(context);
		TextView noData = text(context, "暂无数据");
		// The empty page's text carries the id the app looks up (R.id.tvNoData of the app).
		int noDataId = context.getResources().getIdentifier("tvNoData", "id", context.getPackageName());
		if (noDataId != 0) {
			noData.setId(noDataId);
		}
		emptyPage.addView(noData);

		statePage = page(context);
		stateText = text(context, "");
		statePage.addView(stateText);

		addView(loadingPage);
		addView(emptyPage);
		addView(statePage);
	}

	private LinearLayout page(Context context) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(Color.WHITE);
		page.setClickable(true);
		page.setVisibility(GONE);
		page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return page;
	}

	private TextView text(Context context, String s) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextColor(0xFF999999);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/** Click on the error-state page. */
	public void setStateClickListener(View.OnClickListener listener) {
		statePage.setOnClickListener(listener);
	}

	/** Click on the empty page. */
	public void setEmptyClickListener(View.OnClickListener listener) {
		emptyPage.setOnClickListener(listener);
	}

	public void showLoading() {
		show(LOADING);
	}

	public void showEmpty() {
		show(EMPTY);
	}

	public void showContent() {
		show(CONTENT);
	}

	/** The error-state page with the given message. */
	public void showState(String message) {
		stateText.setText(message);
		show(STATE);
	}

	private void show(int which) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == loadingPage) {
				child.setVisibility(which == LOADING ? VISIBLE : GONE);
			} else if (child == emptyPage) {
				child.setVisibility(which == EMPTY ? VISIBLE : GONE);
			} else if (child == statePage) {
				child.setVisibility(which == STATE ? VISIBLE : GONE);
			} else {
				child.setVisibility(which == CONTENT ? VISIBLE : GONE);
			}
		}
	}
}
