/*
 * A ListView that grows a header row when pulled down at the top and a footer margin when pulled
 * up at the bottom, each by the finger travel divided by OFFSET_RADIO. Releasing past the header's
 * content height, or past PULL_LOAD_MORE_DELTA, starts a refresh or a load through
 * IXListViewListener. The Scroller then animates the header or footer back in computeScroll. The
 * caller ends each cycle with stopRefresh or stopLoadMore. The list is its own scroll listener, so
 * it can track the item count, and it forwards scroll events to the listener given to
 * setOnScrollListener.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 构造时加入一个刷新头部，它占据列表的第0行，所以数据行从1开始（点击位置要减1）；
 * 加载更多的底部在setAdapter时加在最后一行。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉/上拉时手指移动距离与头部、底部高度变化的比例 */
	private final static float OFFSET_RADIO = 1.8f;
	/** 回弹动画时长 */
	private final static int SCROLL_DURATION = 400;
	/** 底部上拉超过这个距离（dp）松开即加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/** 头部内容高度（dp） */
	private final static int HEADER_HEIGHT = 60;

	/**
	 * Values for mScrollBack, which tell computeScroll whether the running animation drives the
	 * header height or the footer bottom margin.
	 */
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	/**
	 * Shared by header and footer, though only the header remembers its state, in mHeaderState.
	 */
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	/**
	 * -1 means no finger position is recorded yet; onTouchEvent returns it to -1 at the end of
	 * each gesture.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgress;
	/**
	 * Header content height in pixels. It is both the pull distance needed for a refresh and the
	 * height the header rests at while refreshing.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private String mHeadText = "下拉刷新";
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * The last total item count reported to onScroll, header and footer rows included, so the last
	 * position equals this minus one when the footer row is showing.
	 */
	private int mTotalItemCount;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	/**
	 * Converts dp to pixels, truncating any fraction.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls the base method directly, because the override only stores an outside listener;
		// scroll events reach this class first and are forwarded.
		super.setOnScrollListener(this);

		// 刷新头部：外层高度随下拉变化，内容固定高度贴在底部
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText(mHeadText);
		mHeaderHintView.setTextColor(Color.DKGRAY);
		texts.addView(mHeaderHintView);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextColor(Color.GRAY);
		mHeaderTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTimeView.setText("上次更新时间：刚刚");
		texts.addView(mHeaderTimeView);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = dp(10);
		mHeaderContent.addView(texts, textParams);
		mHeaderViewHeight = dp(HEADER_HEIGHT);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		// The header starts at height 0, so it takes no space until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added in the constructor, before any adapter is set, and not selectable.
		addHeaderView(mHeaderView, null, false);

		// 加载更多底部：内容的下边距随上拉变化
		mFooterView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, dp(10), 0, dp(10));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterHintView = new TextView(context);
		mFooterHintView.setTextColor(Color.DKGRAY);
		mFooterHintView.setText("查看更多");
		mFooterContent.addView(mFooterHintView);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The footer content stays hidden until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在数据之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// With refresh off, the header can still be pulled out, but it shows nothing and never
		// triggers onRefresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 开启或关闭上拉加载更多，关闭时底部不显示
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling also clears any loading flag left from before, so a new load can start.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 结束刷新，头部收回
	 */
	public void stopRefresh() {
		// Only a refresh in progress makes the header animate back; the state reset runs either
		// way.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		setHeaderState(STATE_NORMAL);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("上次更新时间：" + time);
	}

	/**
	 * 设置头部下拉时的提示文字
	 */
	public void setHeadText(String text) {
		mHeadText = text;
		// While the header shows the ready or loading text, the new text is kept and used on the
		// next return to normal.
		if (mHeaderState == STATE_NORMAL) {
			mHeaderHintView.setText(mHeadText);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setHeaderState(int state) {
		// Repeating the current state does nothing, so the text and spinner change only on a real
		// transition.
		if (state == mHeaderState) return;
		switch (state) {
		case STATE_NORMAL:
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText(mHeadText);
			break;
		case STATE_READY:
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText("松开刷新数据");
			break;
		case STATE_LOADING:
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHintView.setText("正在加载...");
			break;
		default:
			break;
		}
		mHeaderState = state;
	}

	/**
	 * The footer keeps no state; any value other than ready or loading, STATE_NORMAL included,
	 * shows the default hint.
	 */
	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText("松开载入更多");
			break;
		case STATE_LOADING:
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.GONE);
			break;
		default:
			mFooterProgress.setVisibility(View.GONE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText("查看更多");
			break;
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights are clamped to 0, so pushing upward never goes past fully hidden.
		if (height < 0) height = 0;
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example: with the header at 0, a 90px downward move arrives here as 90 / 1.8 = 50, so
		// the header becomes 50px tall.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Once the header is taller than its content, the hint switches to release-to-refresh,
			// and shrinking back restores the normal hint. The state is left alone while
			// refreshing.
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Keeping the first row selected holds the list at its top while the header grows.
		setSelection(0);
	}

	/**
	 * 头部回弹：刷新中停在内容高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) return;
		// While refreshing, a header at or below the content height is left where it is.
		if (mPullRefreshing && height <= mHeaderViewHeight) return;
		int finalHeight = 0;
		// Example with a 120px content height: released at 200px while refreshing, the header
		// animates to 120; released at 200px otherwise, it animates to 0.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// At density 2 the threshold is 100px, so a bottom margin of 101px or more shows the
			// release hint.
			if (height > dp(PULL_LOAD_MORE_DELTA)) {
				setFooterState(STATE_READY);
			} else {
				setFooterState(STATE_NORMAL);
			}
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one is running or when loading is off. Both the footer click
		// and a release past the threshold come through here.
		if (!mEnablePullLoad || mPullLoading) return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this view, so the first delta is not
		// measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is handled when the first row is showing and the header is already pulled
			// out or the finger moves down. Otherwise the footer is handled when the last row is
			// showing and the footer is already pulled out or the finger moves up.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉，拉出底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than down and move lands here, including up, cancel and multi-touch
		// actions, because getAction keeps the pointer index bits.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// The header must be pulled past its content height. The refresh flag set here
				// stays on until stopRefresh.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the flag is set, so a triggering release settles at the content
				// height instead of closing.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA)) {
					startLoadMore();
				}
				// The footer always springs back to a zero margin; loading is shown by the footer
				// state, not by its height.
				resetFooterHeight();
			}
			break;
		}
		// The base class still gets every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value and posts another invalidate until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached for the bottom check in onTouchEvent.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
