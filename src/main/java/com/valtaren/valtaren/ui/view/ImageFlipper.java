/*
 * Banner carousel view: init inflates a flipper and a row of indicator balls, then fills the
 * flipper with one image per URL or resource id. A background loop advances the banner every
 * INTERVAL_TIME; it starts for URL lists longer than one and always for resource ids. The loop
 * never touches the views itself but posts the next index to MyHandler, which changes the shown
 * child on the handler's thread. Horizontal flings step forward or back with wrap-around, and a
 * single tap is passed to Callbacks. The loops stop only through their volatile run flags: init
 * swaps which flag is set, and detaching clears both.
 */
package com.valtaren.valtaren.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImageFlipper extends RelativeLayout implements GestureDetector.OnGestureListener {

	private MyViewFlipper adFlipper;
	private RollingBall adBalls;
	/**
	 * Held weakly so this view does not keep the listener alive; onSingleTapUp checks for a
	 * cleared reference.
	 */
	private WeakReference<Callbacks> mCallbacks;
	
	private final int INTERVAL_TIME = 5000;  //Image轮播的间隔时间
	private GestureDetector mGestureDetector;
	private int startX;
	private int startY;
	private int total;// Image轮播图片总张数
	private final Object mLock = new Object();

	/**
	 * Each loop thread reads only its own flag, so clearing one flag ends just that thread.
	 */
	private volatile boolean isFitstRun = false;
	private volatile boolean isSecondRun = false;
	private Context mContext;
	private MyHandler mHandler;
	/**
	 * Selects which loop the next init starts. With 0 or 2 the next init runs FirstThread and sets
	 * 1; with 1 it runs SecondThread and sets 2.
	 */
	private int type = 0;
	
	public ImageFlipper(Context context) {
		super(context);
		mContext = context;
	}

	public ImageFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public ImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 界面销毁、轮播图离开窗口时结束轮播线程
		isFitstRun = false;
		isSecondRun = false;
	}

	public void setListener(Callbacks callbacks){
		synchronized (mLock) {
			mCallbacks = new WeakReference<Callbacks>(callbacks);
		}
	}
	
	/**
	 * A null list shows the image resource; a single URL gets one image with no loop and no
	 * indicator count; longer lists get one image per URL and a loop.
	 */
	public void init(List<String> urls,int image){
		//手势监听
		mGestureDetector = new GestureDetector(this);
		
		// Created on the calling thread, so its messages are handled on that thread's looper;
		// later calls reuse it.
		if (mHandler == null)
			mHandler = new MyHandler();
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.flipper, null);
		adFlipper = (MyViewFlipper) view.findViewById(R.id.show_ad);
		adBalls = (RollingBall)view.findViewById(R.id.banner_roller);
		try{
			if(urls == null){
				setDefaultBanner(image);
			}else if(urls.size() == 1){
				total = 1;
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				BaseActivity.loadImage(mContext, false, urls.get(0), iv);
				adFlipper.addView(iv);
			}else{
				setBanner(urls,image);
				//线程自增
				switch (type) {
					// Example: the first init (type 0) starts FirstThread and sets type to 1. A
					// second init clears isFitstRun, starts SecondThread and sets type to 2. A
					// third init returns to FirstThread.
					case 0:
					case 2:
						isFitstRun = true;
						isSecondRun = false;
						new Thread(new FirstThread()).start();
						type = 1;
						break;
					case 1:
						isFitstRun = false;
						isSecondRun = true;
						new Thread(new SecondThread()).start();
						type = 2;
						break;
					default:
						break;
				}
			}
		}catch (Exception e) {}
		// Added even when building the banner threw, because the catch ignores the exception.
		addView(view);
	}
	
	//加载图片
	private void setBanner(List<String> urls,int image) {
		total = urls.size();
		adBalls.initRollingBallCount(urls.size());
		for (int i = 0; i < total; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			BaseActivity.loadImage(mContext, false, urls.get(i), iv);
			adFlipper.addView(iv);
		}
	}
	
	
	
	
	
	//Image初始化
	public void init(int[] resId,int image){
		//手势监听
		mGestureDetector = new GestureDetector(this);
		// Unlike the URL overload, this one always creates a new handler.
		mHandler = new MyHandler();
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.flipper, null);
		adFlipper = (MyViewFlipper) view.findViewById(R.id.show_ad);
		adBalls = (RollingBall)view.findViewById(R.id.banner_roller);
		try{
			// The loop starts here whatever the array length, including the single fallback image.
			setBanner(resId,image);
			//线程自增
			switch (type) {
				case 0:
				case 2:
					isFitstRun = true;
					isSecondRun = false;
					new Thread(new FirstThread()).start();
					type = 1;
					break;
				case 1:
					isFitstRun = false;
					isSecondRun = true;
					new Thread(new SecondThread()).start();
					type = 2;
					break;
				default:
					break;
			}
		}catch (Exception e) {}
		addView(view);
	}
	private void setBanner(int[] resId,int image) {
		
		int size = resId.length;
		// An empty array falls back to the image resource, counted as one page with one indicator.
		if(size == 0){
			total = 1;
			adBalls.initRollingBallCount(total);
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(image);
			adFlipper.addView(iv);
		}else{
			total = resId.length;
			adBalls.initRollingBallCount(total);
			for (int i = 0; i < total; i++) {
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				iv.setImageResource(resId[i]);
				// Local resources are center-cropped, while URL images are stretched with FIT_XY.
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				adFlipper.addView(iv);
			}
		}
	}
	
	//加载图片
	private void setDefaultBanner(int image) {
		// Sets total to one, so flings do nothing; this path sets no indicator count.
		total = 1;
		ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iv.setImageResource(image);
		adFlipper.addView(iv);
	}

	// flipper控制图片索引
	public void setDisplayedChild(int whichChild){
		// Moves the flipper and the indicator balls together so they stay on the same index.
		adFlipper.setDisplayedChild(whichChild);
		//updateBallImage
		adBalls.updateImageViewPosition(whichChild);
	}
	
	//获取当前显示图片索引
	public int getDisplayedChild(){
		return adFlipper.getDisplayedChild();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();
			startY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a move of 30 px across and 10 px down gives 20 ≥ 0, so the parent stops
			// intercepting and the banner keeps the gesture; a tie also counts as horizontal.
			if (Math.abs(event.getX() - startX)
					- Math.abs(event.getY() - startY) >= 0) {
				// 屏蔽下层改变
				getParent().requestDisallowInterceptTouchEvent(true);
			} else {
				// 允许下层改变
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}

		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		// Returning true makes the down event count as handled, so this view keeps receiving the
		// rest of the gesture for fling and tap detection.
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(total > 1){
			int index = adFlipper.getDisplayedChild();
			
			// 向左滑
			if (e1.getX() - e2.getX() > 100) {
				// A leftward drag of more than 100 px shows the next image; for example, with
				// total 3 and index 2 it wraps to 0.
				adFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.banner_push_left_in));
				adFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.banner_push_left_out));
				if (index >= total - 1) {
					setDisplayedChild(0);
					return true;
				}
				setDisplayedChild(index + 1);
				
				return true;

			} else if (e2.getX() - e1.getX() > 100) {
				adFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.banner_push_right_in));
				adFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.banner_push_right_out));

				// A rightward drag of more than 100 px goes back one image; from index 0 it wraps
				// to total - 1.
				if (index <= 0) {
					setDisplayedChild(total - 1);
					return true;
				}
				setDisplayedChild(index - 1);
				
				return true;
			}
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		if(mCallbacks != null){
			Callbacks callbacks = mCallbacks.get();
			if (callbacks != null) {
				callbacks.onClick();
			}
		}
		return true;
	}

	public interface Callbacks{
		void onClick();
	}
	
	/**
	 * Applies the left-push animations, so automatic advances look like a leftward swipe, then
	 * shows the index carried in the message.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			adFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.banner_push_left_in));
			adFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.banner_push_left_out));
			
			int currentIndex = msg.getData().getInt("index");
			setDisplayedChild(currentIndex);
		}
	}

	/**
	 * 顺序循环
	 */
	class SecondThread implements Runnable {
		@Override
		public void run() {
			// The flag is checked once per cycle, so a loop cleared during its sleep still sends
			// one more message.
			while (isSecondRun) {
				try {
					// If the sleep is interrupted, the trace is printed and the loop carries on
					// without waiting.
					Thread.sleep(INTERVAL_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Next index with wrap-around: for example, total 4 and child 3 gives 4, which
				// resets to 0.
				int whichChild = adFlipper.getDisplayedChild() + 1;
				if (whichChild >= total) {
					whichChild = 0;
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("index", whichChild);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	/***
	 * 顺序循环
	 * 
	 */
	class FirstThread implements Runnable {
		@Override
		public void run() {
			// Same loop as SecondThread but governed by isFitstRun, so init can start this loop
			// while ending the other.
			while (isFitstRun) {
				try {
					Thread.sleep(INTERVAL_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int whichChild = adFlipper.getDisplayedChild() + 1;
				if (whichChild >= total) {
					whichChild = 0;
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("index", whichChild);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
