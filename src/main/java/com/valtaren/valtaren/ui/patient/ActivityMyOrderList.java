/*
 * Shows the user's orders in four swipeable tabs, each a FragmentMyOrderList built with a "type"
 * argument from 0 to 3. Tapping a tab label calls setSelected, which moves the pager and recolors
 * the labels. Swiping reaches MyOnPageChangeListener, which recolors the labels and slides the
 * cursor from the currentIndex slot to the new one. The screen width is split into four equal
 * slots, so offset and bmpW must be set before the listener is created, because it computes its
 * step size once.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

public class ActivityMyOrderList extends BaseActivity {

    private TextView tvAllOrder, tvWaitToPay, tvWaitToDeliver, tvWaitToReceive;
    /**
     * 滑动条偏离初始位置的距离
     **/
    private int offset = 0;
    /**
     * 当前选中的页
     **/
    private int currentIndex = 0;
    /**
     * Cursor width in pixels, used with offset to place the cursor in the middle of a
     * quarter-width slot.
     */
    private int bmpW;
    private View cursor;
    private int windowWidth;
    private int windowHeight;
    /**
     * Each index here is both the pager position and the "type" argument of the fragment at that
     * position.
     */
    private FragmentMyOrderList[] fragments = new FragmentMyOrderList[4];

    //    viewpager变量
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list_layout);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only the width is used, divided by four to give one tab slot.
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
        findViewById();
    }

    private void findViewById() {
        setTitle();
        tvTitle.setText("我的订单");
        btnRight.setVisibility(View.GONE);
        btnLeft.setOnClickListener(this);

        tvAllOrder = (TextView) findViewById(R.id.tvAllOrder);
        tvWaitToPay = (TextView) findViewById(R.id.tvWaitToPay);
        tvWaitToDeliver = (TextView) findViewById(R.id.tvWaitToDeliver);
        tvWaitToReceive = (TextView) findViewById(R.id.tvWaitToReceive);

        tvAllOrder.setOnClickListener(this);
        tvWaitToPay.setOnClickListener(this);
        tvWaitToDeliver.setOnClickListener(this);
        tvWaitToReceive.setOnClickListener(this);

        cursor = findViewById(R.id.cursor);
        bmpW = cursor.getWidth();
        // Margin that centers the cursor in one slot; with width 1080 and bmpW 100, offset = (270
        // - 100) / 2 = 85.
        offset = (windowWidth / 4 - bmpW) / 2;

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initFragments();

        viewPager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager()));
        // The listener is attached only after this, so the initial page is set without running the
        // cursor animation, and the label color is set directly.
        viewPager.setCurrentItem(currentIndex);
        setTextViewSelected(currentIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Highlights the label at index with colorPrimary and paints the other three black; an index
     * outside 0–3 leaves the colors unchanged.
     */
    private void setTextViewSelected(int index) {
        if (index == 0) {
            tvAllOrder.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvWaitToPay.setTextColor(getResources().getColor(R.color.black));
            tvWaitToDeliver.setTextColor(getResources().getColor(R.color.black));
            tvWaitToReceive.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 1) {
            tvAllOrder.setTextColor(getResources().getColor(R.color.black));
            tvWaitToPay.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvWaitToDeliver.setTextColor(getResources().getColor(R.color.black));
            tvWaitToReceive.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 2) {
            tvAllOrder.setTextColor(getResources().getColor(R.color.black));
            tvWaitToPay.setTextColor(getResources().getColor(R.color.black));
            tvWaitToDeliver.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvWaitToReceive.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 3) {
            tvAllOrder.setTextColor(getResources().getColor(R.color.black));
            tvWaitToPay.setTextColor(getResources().getColor(R.color.black));
            tvWaitToDeliver.setTextColor(getResources().getColor(R.color.black));
            tvWaitToReceive.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    private void initFragments() {
        for (int i = 0; i < 4; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragments[i] = new FragmentMyOrderList();
            fragments[i].setArguments(bundle);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAllOrder:
                setSelected(0);
                break;
            case R.id.tvWaitToPay:
                setSelected(1);
                break;
            case R.id.tvWaitToDeliver:
                setSelected(2);
                break;
            case R.id.tvWaitToReceive:
                setSelected(3);
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }

    public void setSelected(int index) {
        // When the page changes, ViewPager also calls onPageSelected, which animates the cursor
        // and updates currentIndex; the direct recolor that follows repeats that step.
        viewPager.setCurrentItem(index);
        setTextViewSelected(index);
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances; FragmentPagerAdapter asks for an item only when it
            // has no fragment for that position yet.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between two tab slots, computed once when the listener is built; with offset 85
         * and bmpW 100, one = 270.
         */
        private int one = offset * 2 + bmpW;

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Moves from the old slot to the new one relative to the cursor's laid-out position;
            // going from tab 0 to tab 2 with one = 270 moves x from 0 to 540.
            Animation animation = new TranslateAnimation(currentIndex * one, one
                    * position, 0, 0);
            setTextViewSelected(position);
            // Updated only after being used as the animation's start point, so the next move
            // starts where this one ends.
            currentIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            cursor.startAnimation(animation);
        }
    }
}
