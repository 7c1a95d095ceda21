/*
 * Shows a consultation list inside a ViewPager that holds a single FragmentDiscussList page. When
 * a DoctorId extra is given, the screen is titled for online messages and shows an ask button.
 * Without one it shows the user's own consultations. The tab headers, cursor image and header row
 * are all hidden, so the tab and cursor machinery stays in place but is not visible.
 */
package com.valtaren.valtaren.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.ui.patient.FragmentDiscussList;

import java.util.ArrayList;
import java.util.List;

public class ActivityDiscuss extends BaseActivity {
    private ViewPager mPager;//页卡内容
    private List<Fragment> listFragments; // Tab页面列表
    private ImageView cursor;// 动画图片
    private TextView t1, t2;// 页卡头标
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    /**
     * Optional extra. Its emptiness decides the screen mode and it is forwarded to the fragment.
     */
    String  DoctorId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_list);
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            DoctorId=extras.getString("DoctorId");
        }
        findViewById();
        InitTextView();
        InitImageView();
        InitViewPager();
    }
    void findViewById() {
        setTitle();
        // A non-empty DoctorId enables the right button as "提问". Otherwise that button is hidden.
        if (!TextUtils.isEmpty(DoctorId)){
            tvTitle.setText("在线留言");
            btnRight.setText("提问");
            btnRight.setOnClickListener(this);
        }else{
            tvTitle.setText("我的咨询");
            btnRight.setVisibility(View.GONE);
        }
        btnLeft.setOnClickListener(this);
        View linearLayout1 = findViewById(R.id.linearLayout1);
        // The header row is hidden in both modes.
        linearLayout1.setVisibility(View.GONE);
    }
    private void InitTextView() {
        t1 = (TextView) findViewById(R.id.text1);
        t2 = (TextView) findViewById(R.id.text2);

        t1.setText("未回复");
        t2.setText("已回复");

        // Each header is bound to its page index, 0 or 1.
        t1.setOnClickListener(new MyOnClickListener(0));
        t2.setOnClickListener(new MyOnClickListener(1));
        // 設置默认字体颜色为选定颜色
        t1.setTextColor(Color.parseColor("#FFAB00") );
        // Both headers are hidden right after styling, so the colour set above is not shown.
        t1.setVisibility(View.GONE);
        t2.setVisibility(View.GONE);
    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);//页卡内容
        listFragments = new ArrayList<Fragment>();
        // The only page. It gets orderStatus AppInfo.all plus DoctorId through its arguments.
        FragmentDiscussList art = new FragmentDiscussList();
        Bundle bundle = new Bundle();
        bundle.putInt("orderStatus", AppInfo.all);
        bundle.putString("DoctorId",DoctorId);
        art.setArguments(bundle);
        listFragments.add(art);
        mPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 页面变化时的监听器
    }

    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        cursor.setVisibility(View.GONE);
    }


    /**
     * Pages come straight from listFragments, so getCount is 1 here.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int arg0) {
            return listFragments.get(arg0);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are always empty.
            return "";
        }
    }
    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int i) {
            index = i;
        }
        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    };
    /**
     * 页卡切换
     */
    public class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {
        /**
         * These are computed when the listener is constructed. offset and bmpW are still 0 at that
         * point, so one = 0 and two = 0.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            // Colours are set from the previous currIndex, before it is updated below.
            setTvColor();
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }
            // The previous index must be read by the switch before it is overwritten here.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

    }
    void setTvColor(){
        // This highlights the opposite of currIndex. For example, leaving page 0 turns t2 orange
        // and t1 black.
        if (currIndex==0){
            t2.setTextColor(Color.parseColor("#FFAB00"));
            t1.setTextColor(Color.parseColor("#000000"));
        }else{
            t1.setTextColor(Color.parseColor("#FFAB00"));
            t2.setTextColor(Color.parseColor("#000000"));
        }
    }
    @Override
    public void onClick(View v) {
        // Only the back button is handled here.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }
}
