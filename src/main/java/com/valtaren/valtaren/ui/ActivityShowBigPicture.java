/*
 * Full-screen image browser: a ViewPager shows one ImageView per URL from the imageUrls extra,
 * starting at the position extra, and an index label such as 3/5 tracks the current page. Every
 * page uses this activity as its click listener, and onClick finishes the screen.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

import java.util.ArrayList;

/**
 * 查看大图：extras "imageUrls"（图片地址列表）与 "position"（先显示第几张，默认 0），点击图片关闭
 */
public class ActivityShowBigPicture extends BaseActivity {

	private ArrayList<String> imageUrls;
	private TextView tvIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_picture);
		imageUrls = getIntent().getStringArrayListExtra("imageUrls");
		// A missing list becomes an empty one, so the adapter and the index label can call size()
		// safely.
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("position", 0);

		tvIndex = (TextView) findViewById(R.id.tvIndex);
		ViewPager vpPicture = (ViewPager) findViewById(R.id.vpPicture);
		vpPicture.setAdapter(new PicturePagerAdapter());
		vpPicture.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				showIndex(index);
			}
		});
		vpPicture.setCurrentItem(position);
		// The label is set directly because setCurrentItem reports no page change when position is
		// 0, the pager's initial page.
		showIndex(position);
	}

	private void showIndex(int index) {
		// Pages are shown counting from 1, so index 2 of 5 images reads 3/5.
		tvIndex.setText((index + 1) + "/" + imageUrls.size());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class PicturePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ActivityShowBigPicture.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(ActivityShowBigPicture.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			loadImage(ActivityShowBigPicture.this, false, imageUrls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem so the pager can drop offscreen pages.
			container.removeView((View) object);
		}
	}
}
