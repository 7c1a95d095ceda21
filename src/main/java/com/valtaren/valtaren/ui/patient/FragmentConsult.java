/*
 * Shows a patient's live-session messages to the selected doctor and lets them post new ones.
 * onCreate fetches the doctor's latest LiveInfo in getBrief; only after it arrives does getData
 * load the message board through BaseFragment.getAPI, whose reply comes back in onSuccessed.
 * updateView then filters the reply down to live messages from the session's day and decides
 * whether the input bar is shown. send posts a message carrying the live prefix and reloads the
 * list on success. The adapter holds the discusses list, so that list is cleared and refilled in
 * place rather than replaced, while diss keeps the last raw reply.
 */
package com.valtaren.valtaren.ui.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.Discuss;
import com.valtaren.valtaren.model.LiveInfo;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.ActivityLiveAndVodNew;
import com.valtaren.valtaren.ui.adapter.DiscussLiveAdapter;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentConsult extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private User user;
    private LinearLayout lilEdit;
    private EditText etContent;
    private Button btnSend;
    private ListView lvDiscuss;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActivityLiveAndVodNew context;
    private DiscussLiveAdapter adapter;
    private LiveInfo liveInfo;
    private String doctorId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ActivityLiveAndVodNew) getActivity();
        doctorId = context.getDoctorId();
        // Resize mode keeps the input bar above the soft keyboard, and the keyboard is requested
        // visible when the window opens.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The adapter keeps this exact list reference, so dealDiscusses must mutate it and never
        // reassign it.
        adapter = new DiscussLiveAdapter(getActivity(), discusses);
        user = SPUtil.getUserCache(getActivity());
        // Starts the chain getBrief, then getData, then onSuccessed, then updateView.
        getBrief();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_consult_layout, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        etContent = (EditText) root.findViewById(R.id.etContent);
        btnSend = (Button) root.findViewById(R.id.btnSend);
        // Routes the send button to this fragment's onClick.
        btnSend.setOnClickListener(this);
        lilEdit = (LinearLayout) root.findViewById(R.id.lilEdit);
        lvDiscuss = (ListView) root.findViewById(R.id.lvDiscuss);
        lvDiscuss.setAdapter(adapter);
        BaseActivity.setEmptyView(context, lvDiscuss, "您还未留言");
        lvDiscuss.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when row 0 is first and its top is exactly 0.
                // Scrolling even one pixel down disables it, so a downward drag scrolls the list
                // instead of refreshing.
                boolean enable = false;
                if (lvDiscuss != null && lvDiscuss.getChildCount() > 0) {
                    // 拿到第一个子项
                    boolean firstItemVisible = (lvDiscuss.getFirstVisiblePosition() == 0);
                    // 获取第一个子项的顶点相对于它的父容器即listview的y坐标
                    boolean topOfFirstItemVisible = (lvDiscuss.getChildAt(0).getTop() == 0);
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        return root;
    }

    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * With page 1 and this huge page size, one request returns every message; currentPage never
     * changes in this class.
     */
    private int pageSize = 9999999;
    private int currentPage = 1;

    private void getData() {
        RequestParams params = new RequestParams();
        params.add("UserId", user.getUserId());
        params.add("UserType", "" + UserType.patient.value());
        params.add("IsReply", "" + AppInfo.all);
        // The password is read fresh from the cache, while UserId uses the user loaded in
        // onCreate.
        params.add("Password", SPUtil.getUserCache(getActivity()).getPassword());
        params.add("PageIndex", "" + currentPage);
        params.add("PageSize", "" + pageSize);
        getAPI("http://api.example/MessageBoard/ListForMyselft", params);
    }

    private List<Discuss> discusses = new ArrayList<Discuss>();
    private List<Discuss> diss = new ArrayList<Discuss>();

    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);
        // Stops the refresh spinner whether the reply is usable or not; onFailured does the same.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (!TextUtils.isEmpty(text)) {
            try {
                Result result = JSON.parseObject(text, Result.class);
                // Only a result of "1" counts as success. Any exception while parsing is printed
                // and swallowed, leaving the list as it was.
                if (!result.getResult().equals("1")) {
                    showToast(R.string.serverError);
                } else {
                    // Empty data leaves diss and the shown list unchanged.
                    if (!TextUtils.isEmpty(result.getData())) {
                        diss = JSON.parseArray(result.getData(), Discuss.class);
                        updateView();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailured(String text) {
        super.onFailured(text);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Keeps a message only when its content has no separator (split yields one piece), starts with
     * the live prefix that send adds, and shares its first 11 characters with the session start
     * time. With values in the yyyy-MM-dd HH:mm:ss form, those 11 characters are the date plus the
     * following space, so messages from the same day match.
     */
    private void dealDiscusses(List<Discuss> diss) {
        discusses.clear();
        int len = diss.size();
        for (int i = 0; i < len; i++) {
            Discuss temp = diss.get(i);
            String[] data = temp.getContent().split("##dorretro##");
            if (data != null && data.length == 1 && temp.getContent().indexOf("(直播)") == 0 && temp.getCreatedOn().substring(0, 11).equals(liveInfo.getStartTime().substring(0, 11))) {
                discusses.add(temp);
            }
        }
    }

    private void updateView() {
        if (liveInfo != null && liveInfo.getId() != 0) {
            dealDiscusses(diss);
            if (discusses != null && discusses.size() > 0) {
                // Reverses the server's order and selects the last row, so the list scrolls to the
                // item the server returned first.
                Collections.reverse(discusses);
                adapter.notifyDataSetChanged();
                lvDiscuss.setSelection(discusses.size() - 1);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // 21600000 ms is six hours. The input bar shows only while now is at least six
                // hours before the start; for a 20:00 start, posting stays open until 14:00. A
                // start time that fails to parse hides the bar.
                long t2 = sdf.parse(liveInfo.getStartTime()).getTime() - 21600000L;
                long currentTime = System.currentTimeMillis();
                if (currentTime <= t2) {
                    lilEdit.setVisibility(View.VISIBLE);
                } else {
                    lilEdit.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lilEdit.setVisibility(View.GONE);
            }
        } else {
            lilEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                send();
                break;
        }
    }

    private long firstTime = 0;

    private void send() {
        // firstTime is updated before any check, so even a tap that is rejected below blocks
        // further taps for two seconds.
        if (System.currentTimeMillis() - firstTime > 2000) { // 忽略两秒内的重复点击
            firstTime = System.currentTimeMillis();
            String Content = etContent.getEditableText().toString().trim();
            // Without a loaded session, a tap does nothing at all.
            if (liveInfo != null && liveInfo.getId() != 0) {
                User user = SPUtil.getUserCache(context);
                if (!AutoLogin.isLogin(context)) {
                    showToast("请先登录");
                } else if (user.getIsPerfect() < 1) {
                    new AlertDialog.Builder(context).setTitle(R.string.dialogtip).setMessage("请先完善个人资料").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goActivity(ActivityUserEdit.class);
                        }
                    }).setNegativeButton("取消", null).create().show();
                } else if (TextUtils.isEmpty(Content)) {
                    showToast("内容不能为空");
                } else {
                    // dealDiscusses matches this prefix at index 0; without it, posted messages
                    // would be filtered out of the list.
                    Content = "(直播)" + Content; // 直播留言以此前缀区分
                    User u = SPUtil.getUserCache(getActivity());
                    RequestParams pams = new RequestParams();
                    pams.add("UserId", u.getUserId());
                    pams.add("Title", "");
                    pams.add("Content", Content);
                    pams.add("Password", u.getPassword());
                    pams.add("DoctorId", "" + liveInfo.getDoctorId());
                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                    asyncHttpClient.setTimeout(6000);
                    asyncHttpClient.post("http://api.example/MessageBoard/Add", pams, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String text) {
                            // Ignores the reply if the fragment is detached or the activity is
                            // closing.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            LogUtil.getInstance().i("提交留言成功", text);
                            Result r = JSON.parseObject(text, Result.class);
                            if (r.getResult().equals("1")) {
                                // On success it reloads the whole list and clears the input.
                                getData();
                                etContent.setText("");
                            } else {
                                showToast("留言失败，请稍后重试");
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            showToast("留言失败，请稍后重试");
                        }
                    });
                }
            }
        }
    }

    /**
     * Same query as in FragmentBrief, but with no dialog. Success only triggers getData, and only
     * when a LiveInfo was parsed and the fragment is still attached; the view is updated after the
     * messages arrive.
     */
    private void getBrief() {
        if (!TextUtils.isEmpty(doctorId)) {
            RequestParams params = new RequestParams();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doctorId", doctorId);// 医生id
            params.put("data", jsonObject.toJSONString());
            AsyncHttpClient httpclient = new AsyncHttpClient();
            httpclient.setTimeout(6000);
            httpclient.post("http://203.0.113.1:8080/query-lastest-live.htm", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        liveInfo = JSON.parseObject(content, LiveInfo.class);
                        if (liveInfo != null && getActivity() != null) {
                            getData();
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
}
