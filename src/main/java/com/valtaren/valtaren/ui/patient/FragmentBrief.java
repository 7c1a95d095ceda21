/*
 * Shows the latest live session of the doctor chosen in the host ActivityLiveAndVodNew. On a fresh
 * create it posts the doctor id to the live query service, parses the reply into a LiveInfo and
 * renders it; after recreation it reuses the LiveInfo saved in the bundle and sends no request.
 * updateView fills an HTML intro web view and the start and end times, and points the activity's
 * shared video player at a stream URL built from the live id, or shows an empty panel instead.
 * onResume calls updateView again, so views are filled once they exist and after setLiveInfo has
 * replaced the data.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorretro.pns.view.TbsWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.LiveInfo;
import com.valtaren.valtaren.ui.ActivityLiveAndVodNew;
import com.valtaren.valtaren.ui.view.HVideoPlayer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class FragmentBrief extends BaseFragment {

    private TbsWebView webView;
    private HVideoPlayer hVideoPlayer;
    private TextView tvStartTime, tvEndTime;
    private ScrollView scrollView;
    private FrameLayout emptyLayout;

    private ActivityLiveAndVodNew context;
    private String doctorId;
    private ProgressDialog progressDialog;
    private LiveInfo liveInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActivityLiveAndVodNew or this cast throws; both the doctor id and the
        // video player come from it.
        context = (ActivityLiveAndVodNew) getActivity();
        // On recreation only the saved LiveInfo is restored, so doctorId stays unset and getBrief
        // is not called.
        if (savedInstanceState != null) {
            liveInfo = (LiveInfo) savedInstanceState.getSerializable("liveInfo");
        } else {
            doctorId = context.getDoctorId();
            getBrief();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_brief_layout, container, false);
        webView = (TbsWebView) root.findViewById(R.id.webViewContent);
        tvStartTime = (TextView) root.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) root.findViewById(R.id.tvEndTime);
        // The player belongs to the activity rather than this layout, so setUp and the listener
        // set in updateView change the player the whole screen shows.
        hVideoPlayer = context.getmVideoPlayerStandard();
        emptyLayout = (FrameLayout) root.findViewById(R.id.emptyLayout);
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        return root;
    }

    private void getBrief() {
        // A null or empty doctor id sends nothing and leaves liveInfo as it was.
        if (!TextUtils.isEmpty(doctorId)) {
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doctorId", doctorId);// 医生id
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient httpclient = new AsyncHttpClient();
            httpclient.setTimeout(6000);
            showProgressDialog();
            httpclient.post("http://203.0.113.1:8080/query-lastest-live.htm", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    // The dialog is dismissed in both callbacks so it cannot stay on screen after
                    // the request ends.
                    closeProgressDialog();
                    if (!TextUtils.isEmpty(content)) {
                        liveInfo = JSON.parseObject(content, LiveInfo.class);
                        // Renders at once; onResume later runs updateView again with the same
                        // data.
                        updateView();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    closeProgressDialog();
                    // Base failure handling runs only when the server sent a body; an empty-body
                    // failure just closes the dialog.
                    if (!TextUtils.isEmpty(content)) {
                        super.onFailure(error, content);
                    }
                }
            });
        }
    }

    private void updateView() {
        // A null LiveInfo and an id of 0 both count as no session and show the empty panel.
        if (liveInfo != null && liveInfo.getId() != 0) {
            scrollView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            String introStr = liveInfo.getIntro();
            // The intro HTML is parsed so every img gets style width:100%, which scales images to
            // the web view's width; the edited document is then serialised back to a string.
            Document docDis = Jsoup.parse(introStr);
            Elements eleImgs = docDis.getElementsByTag("img");
            if (eleImgs.size() != 0) {
                for (Element element : eleImgs) {
                    element.attr("style", "width:100%");
                }
            }
            introStr = docDis.toString();
            webView.loadDataWithBaseURL(null, introStr, "text/html", "utf-8", null);
            tvStartTime.setText(liveInfo.getStartTime());
            tvEndTime.setText(liveInfo.getOverTime());
            // The stream URL embeds the live id; for example, id 42 gives a path of
            // /live/stream-42-264.mp4_source/playlist.m3u8.
            String liveUrl = "http://203.0.113.2:1935/live/stream-" + liveInfo.getId() + "-264.mp4_source/playlist.m3u8";
            hVideoPlayer.setUp(liveUrl, 0, liveInfo.getName());
            // Replaces the start button's listener. When the session is not live and the player's
            // URL lacks "vod", a toast is shown instead of playing; otherwise the click is passed
            // to the player's own onClick.
            hVideoPlayer.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!liveInfo.getIsLive() && !hVideoPlayer.getUrl().contains("vod")) {
                        showToast("医生暂未开通直播");
                    } else {
                        hVideoPlayer.onClick(hVideoPlayer.startButton);
                    }
                }
            });
            // Auto-starts only when live and not already playing, so the repeated updateView on
            // each resume does not restart playback.
            if (liveInfo.getIsLive() && hVideoPlayer.getState() != JCVideoPlayer.CURRENT_STATE_PLAYING) {
                hVideoPlayer.startButton.performClick();
            }
        } else {
            scrollView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            ((TextView) (emptyLayout.findViewById(R.id.tvNoData))).setText("暂无医生直播信息");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * Only stores the value; the views change at the next onResume.
     */
    public void setLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("liveInfo", liveInfo);
    }

    private void showProgressDialog() {
        // Created lazily once and reused on later requests; touches outside it do not cancel it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在获取医生直播信息");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    private void closeProgressDialog() {
        // Does nothing if showProgressDialog was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
