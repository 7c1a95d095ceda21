/*
 * Shows a live room for one doctor, with a video player on top and three swipeable tabs below:
 * brief, consult and review. A cursor view slides under the selected tab. onCreate wires the views
 * in a fixed order, then posts the doctorId to the server and parses the reply into a LiveInfo
 * that the public getters expose. Tab clicks and swipes both end up in the ViewPager, whose
 * page-change listener recolors the labels, animates the cursor and records the page in
 * currentIndex. The player reports which instance went full screen, and every video is released
 * when the activity is paused.
 */
package com.valtaren.valtaren.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.LiveInfo;
import com.valtaren.valtaren.ui.patient.FragmentBrief;
import com.valtaren.valtaren.ui.patient.FragmentConsult;
import com.valtaren.valtaren.ui.patient.FragmentReview;
import com.valtaren.valtaren.ui.view.HVideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class ActivityLiveAndVodNew extends AppCompatActivity implements View.OnClickListener {
    private Button btnLeft, btnRight;
    private TextView tvTitle;

    private TextView tvBrief, tvConsult, tvReview;

    private View imgCursor;

    private ViewPager viewPager;

    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    private FragmentBrief fragmentBrief;
    private FragmentConsult fragmentConsult;
    private FragmentReview fragmentReview;

    private HVideoPlayer mVideoPlayerStandard;

    private int windowWidth;
    private int windowHeight;

    /**
     * Left margin in pixels that centers the cursor within one third of the screen width;
     * initImageView sets it.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * The page the cursor currently sits under; the next slide animation starts from currentIndex
     * * one.
     */
    private int currentIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度

    private LiveInfo liveInfo;

    private String doctorId;

    /**
     * Set by the player's full-screen callback to the instance that went full screen, and null
     * until that happens.
     */
    public HVideoPlayer mFullScreenPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_and_vod_new_layout);

        doctorId = getIntent().getStringExtra("doctorId");
        // initTextView must run before initViewPager, which calls setTextViewSelected(0) on the
        // three labels. initImageView must also come first, because the page-change listener reads
        // offset and bmpW once, when it is constructed.
        initView();
        initTextView();
        initImageView();
        initViewPager();

        // The request is asynchronous, so liveInfo is still null when onCreate returns.
        getBrief();
    }

    private void initView() {
        setTitle();
        mVideoPlayerStandard = (HVideoPlayer) findViewById(R.id.custom_videoplayer_standard);

        mVideoPlayerStandard.setOnFullScreenListener(new HVideoPlayer.OnFullScreenListener() {
            @Override
            public void onFullScreen(HVideoPlayer player) {
                mFullScreenPlayer = player;
            }
        });

        // Gives the player's thumbnail a bundled default image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_0);
        mVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        // When the player library reports that it consumed the back press, for example to leave
        // full screen, the activity stays open.
        if (JCVideoPlayer.backPress()) return;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player the library tracks whenever this screen leaves the
        // foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    private void setTitle() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("医生直播间");
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBrief:
                setSelected(0);
                break;
            case R.id.tvConsult:
                setSelected(1);
                break;
            case R.id.tvReview:
                setSelected(2);
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Used by the tab label clicks. setCurrentItem also fires onPageSelected when the page
     * actually changes, which recolors the labels again and slides the cursor.
     */
    public void setSelected(int index) {
        viewPager.setCurrentItem(index);
        setTextViewSelected(index);
    }

    private void initTextView() {
        tvBrief = (TextView) findViewById(R.id.tvBrief);
        tvConsult = (TextView) findViewById(R.id.tvConsult);
        tvReview = (TextView) findViewById(R.id.tvReview);

        tvBrief.setOnClickListener(this);
        tvConsult.setOnClickListener(this);
        tvReview.setOnClickListener(this);
    }

    private void initImageView() {
        // 获取屏幕分辨率

        WindowManager wm = this.getWindowManager();

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;

        imgCursor = findViewById(R.id.cursor);
        bmpW = imgCursor.getWidth();
        // Example: a 1080 px wide screen and a 60 px cursor give (360 - 60) / 2 = 150 px on each
        // side of the cursor within its third.
        offset = (windowWidth / 3 - bmpW) / 2;
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        fragmentBrief = new FragmentBrief();
        fragmentList.add(fragmentBrief);

        fragmentConsult = new FragmentConsult();
        fragmentList.add(fragmentConsult);

        fragmentReview = new FragmentReview();
        fragmentList.add(fragmentReview);

        // The adapter serves fragments straight from fragmentList, so the order added here (brief,
        // consult, review) must match indices 0, 1 and 2 used by onClick and setTextViewSelected.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

        setTextViewSelected(0);

        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Highlights exactly one label in colorPrimary and paints the other two black. Any index other
     * than 0, 1 or 2 leaves the colors as they were.
     */
    private void setTextViewSelected(int index) {
        if (index == 0) {
            tvBrief.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvConsult.setTextColor(getResources().getColor(R.color.black));
            tvReview.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 1) {
            tvBrief.setTextColor(getResources().getColor(R.color.black));
            tvConsult.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvReview.setTextColor(getResources().getColor(R.color.black));
        } else if (index == 2) {
            tvBrief.setTextColor(getResources().getColor(R.color.black));
            tvConsult.setTextColor(getResources().getColor(R.color.black));
            tvReview.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void getBrief() {
        // Skips the request entirely when the intent carried no doctorId, so liveInfo then stays
        // null.
        if (!TextUtils.isEmpty(doctorId)) {
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doctorId", doctorId);
            // The doctorId travels as a JSON string in a single form field named data.
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient httpclient = new AsyncHttpClient();
            // Gives the request a 6000 ms timeout.
            httpclient.setTimeout(6000);
            httpclient.post("http://203.0.113.10:8080/query-lastest-live.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        // An empty body leaves liveInfo untouched; otherwise fastjson maps the
                        // reply onto a LiveInfo.
                        liveInfo = JSON.parseObject(content, LiveInfo.class);
                        if (liveInfo != null) {
                            Log.d("debug", "" + liveInfo.getIntro());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (!TextUtils.isEmpty(content)) {
                        super.onFailure(error, content);
                    }
                }
            });
        }
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Computed once, when the listener is created: the distance between two tab positions,
         * which is the cursor width plus both side margins. With offset 150 and bmpW 60 it is 150
         * * 2 + 60 = 360 px, one third of a 1080 px screen.
         */
        private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Slides from the old tab's position to the new one; going from page 0 to page 2 with
            // one = 360 animates x from 0 to 720 px. The start uses currentIndex before it is
            // updated below.
            Animation animation = new TranslateAnimation(currentIndex * one, one * position, 0, 0);
            setTextViewSelected(position);
            currentIndex = position;
            // Keeps the cursor drawn at its end position after the animation, because the view
            // itself is never moved. The next animation therefore starts from where the cursor is
            // shown.
            animation.setFillAfter(true);
            animation.setDuration(200);
            imgCursor.startAnimation(animation);
        }

    }

    /**
     * Null until getBrief's response has been parsed, and always null when no doctorId was given.
     */
    public LiveInfo getLiveInfo() {
        return liveInfo;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public HVideoPlayer getmVideoPlayerStandard() {
        return mVideoPlayerStandard;
    }
}
