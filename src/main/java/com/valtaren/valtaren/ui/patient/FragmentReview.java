/*
 * Lists a doctor's past live sessions and plays the chosen one in the video player owned by the
 * hosting ActivityLiveAndVodNew. onCreate reads the doctor id from that activity. onCreateView
 * wires the list and requests the sessions through getAPI, whose reply onSuccessed parses into
 * liveInfos. A row tap builds a stream URL from the session id and starts the shared player if it
 * is not already playing.
 */
package com.valtaren.valtaren.ui.patient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.LiveInfo;
import com.valtaren.valtaren.ui.ActivityLiveAndVodNew;
import com.valtaren.valtaren.ui.adapter.LiveInfoAdapter;
import com.valtaren.valtaren.ui.view.HVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class FragmentReview extends BaseFragment{

    private String doctorId;
    private List<LiveInfo> liveInfos = new ArrayList<>();
    private LiveInfoAdapter adapter;

    /**
     * Host activity: the fragment only works inside ActivityLiveAndVodNew, because it casts to it
     * for the doctor id and the player.
     */
    private ActivityLiveAndVodNew context;

    private HVideoPlayer hVideoPlayer;

    private ListView lvReview;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ActivityLiveAndVodNew) getActivity();
        doctorId = context.getDoctorId();
        adapter = new LiveInfoAdapter(getActivity(),liveInfos);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_review_layout,container,false);

        // The player belongs to the activity, so a tap here changes what the activity's player
        // shows.
        hVideoPlayer = context.getmVideoPlayerStandard();


        lvReview = (ListView) root.findViewById(R.id.lvReview);

        lvReview.setAdapter(adapter);
        BaseActivity.setEmptyView(context,lvReview,"暂无往期直播信息");

        lvReview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LiveInfo info = liveInfos.get(position);
                String liveUrl;
                // Row 0 gets the live stream path and every other row the on-demand path. Both
                // URLs embed the session id the same way.
                if(position == 0){
                    liveUrl = "http://203.0.113.20:1935/live/dorretro-" + info.getId() +"-264.mp4_source/playlist.m3u8";
                    hVideoPlayer.setUp(liveUrl,0,info.getName());
                }else{
                    liveUrl = "http://203.0.113.20:1935/vod/dorretro-" + info.getId() +"-264.mp4_source/playlist.m3u8";
                    hVideoPlayer.setUp(liveUrl,0,info.getName());
                }
                // Playback is started by clicking the player's start button, and only when it is
                // not already playing.
                if(hVideoPlayer.getState() != JCVideoPlayer.CURRENT_STATE_PLAYING){
                    hVideoPlayer.startButton.performClick();
                }
            }
        });
        // The request is sent on each view creation, so the list reloads whenever the view is
        // rebuilt.
        getData();

        return root;
    }

    private void getData() {
        if (!TextUtils.isEmpty(doctorId)) {

            RequestParams params = new RequestParams();
            // The JSON is built by concatenation with the id unquoted, so an id of 42 gives
            // {"doctorId":42}.
            params.put("data", "{\"doctorId\":" + doctorId + "}");
            getAPI("http://203.0.113.10:8080/query-past-lives.htm", params);
        }
    }

    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);
        if (!TextUtils.isEmpty(text)) {
            // The reply replaces the whole list in place, because the adapter wraps liveInfos.
            List<LiveInfo> temp = JSON.parseArray(text, LiveInfo.class);
            liveInfos.clear();
            liveInfos.addAll(temp);
            updateView();
        }
    }

    private void updateView() {
        // The adapter is notified only for a non-empty list.
        if (liveInfos != null && liveInfos.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }
}
