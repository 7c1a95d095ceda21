/*
 * Runs a support chat screen: it opens with a local busy notice, polls the server for the
 * conversation every 10 seconds and posts typed messages. Sends and fetches both go through
 * AsyncHttpClient GET calls that wrap a fastjson object into one "data" parameter. All fetched
 * words land in the shared chatWords list that backs the adapter, and the list is replaced on
 * every successful fetch. The cutoff time firstEnterTime is sent with each fetch until a pull-down
 * refresh clears it. The timer lives from onCreate until onDestroy cancels it.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.SaleAgentChatWord;
import com.valtaren.valtaren.ui.adapter.ChatWordAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityCustomerService extends BaseActivity implements XListView.IXListViewListener {

    private EditText etMessage;
    private Button btnSend;
    private XListView lvMessages;
    /**
     * Backing list for the adapter. It is cleared and refilled in place so the adapter keeps
     * pointing at the same instance.
     */
    private List<SaleAgentChatWord> chatWords = new ArrayList<SaleAgentChatWord>();
    private ChatWordAdapter adapter;
    private int scenceType;
    private String scenceId;
    private SimpleDateFormat sdf;
    /**
     * Entry time as "yyyy-MM-dd HH:mm:ss", sent as "timestamp" by each fetch while it is
     * non-empty.
     */
    private String firstEnterTime;
    private int lastLen = 0;//用于在刷新时保持位置用的
    /**
     * Polling timer. It is null only after onDestroy, which is what onResume checks before
     * building a new one.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Extras must be present. A missing bundle throws a NullPointerException here.
        scenceType = extras.getInt("scenceType");
        scenceId = extras.getString("scenceId");

        setContentView(R.layout.activity_customer_service_layout);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        firstEnterTime = sdf.format(calendar.getTime());

        findViewById();
        // Starting the timer here means the onResume that follows sees a non-null timer and does
        // not start a second one.
        setTimerTask();

        // Local greeting entry. It stays on screen until the first successful fetch clears the
        // list, which is at least 10 seconds later.
        SaleAgentChatWord chatWord = new SaleAgentChatWord();
        chatWord.setIsAgent(true);
        chatWord.setCreateTime(sdf.format(System.currentTimeMillis()));
        // Integer.valueOf throws NumberFormatException if the cached user id is not numeric.
        chatWord.setPatientId(Integer.valueOf(SPUtil.getUserCache(this).getUserId()));
        chatWord.setWord("客服正忙，可能无法及时回复您的问题，您可直接拨打客服电话进行咨询，客服电话：400-0000000");
        chatWords.add(chatWord);
    }

    private void findViewById() {
        setTitle();
        tvTitle.setText("示例客服");
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        etMessage = (EditText) findViewById(R.id.etMessage);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        lvMessages = (XListView) findViewById(R.id.lvMessages);

        adapter = new ChatWordAdapter(this, chatWords);
        lvMessages.setAdapter(adapter);
        // Only pull-down is enabled, so onLoadMore is never expected to fetch anything.
        lvMessages.setPullLoadEnable(false);
        lvMessages.setPullRefreshEnable(true);
        lvMessages.setXListViewListener(this);
        lvMessages.setHeadText("下拉查看历史记录");
    }

    private void setTimerTask() {
        timer = new Timer();
        // First run comes after 10000 ms, then repeats every 10000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, and getChatWords touches views, so it
                // is posted to the UI thread.
                runOnUiThread(() -> getChatWords(true));
            }
        }, 10000, 10000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer == null) {
            setTimerTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops any further runs. Nulling the field lets onResume rebuild the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btnSend:
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        String word = etMessage.getText().toString().trim();
        // The text is trimmed first, so input that is only whitespace is rejected as well.
        if (TextUtils.isEmpty(word)) {
            showToast("发送消息不能为空");
            return;
        }
        // When offline nothing is sent and no message is shown.
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
            jsonObject.put("scenceType", scenceType);
            jsonObject.put("scenceId", scenceId);
            jsonObject.put("word", word);
            RequestParams params = new RequestParams();
            params.add("data", jsonObject.toJSONString());
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(6000);
            httpClient.get("http://203.0.113.10:8080/operate-add-sale-agent-chat-word.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if (!TextUtils.isEmpty(content)) {
                        // isValidObject guards the parse. A body that is not a JSON object, or
                        // that lacks a true "result", counts as failure.
                        final boolean result = JSON.isValidObject(content) && JSON.parseObject(content).getBooleanValue("result");
                        if (result) {
                            // Refetch with scroll to bottom so the just-sent line becomes visible,
                            // then clear the input.
                            getChatWords(true);
                            etMessage.setText("");
                            showToast("发送成功");
                        } else {
                            showToast("服务端异常，发送失败");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    error.printStackTrace();
                    showToast("网络异常");
                }
            });
        }
    }

    /**
     * 获取聊天记录
     *
     * @param isScrollToBottom 是否滑动到底部
     */
    private void getChatWords(final boolean isScrollToBottom) {
        if (NetworkUitls.getInstance().isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patientId", SPUtil.getUserCache(this).getUserId());
            // Once onRefresh has emptied firstEnterTime, requests omit the timestamp.
            if (!TextUtils.isEmpty(firstEnterTime)) {
                jsonObject.put("timestamp", firstEnterTime);
            }
            RequestParams params = new RequestParams();
            params.add("data", jsonObject.toJSONString());
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setTimeout(6000);
            httpClient.get("http://203.0.113.10:8080/query-sale-agent-chat-words.htm", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // Every reply ends the pull-down indicator, whether or not the body is usable.
                    lvMessages.stopRefresh();
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = JSON.parseObject(content);
                        final JSONArray jsonArray = jsonObject.getJSONArray("words");
                        List<SaleAgentChatWord> sawTmps = JSON.parseArray(jsonArray.toJSONString(), SaleAgentChatWord.class);
                        // The old count is kept before clearing, for the change check and for
                        // position restore.
                        lastLen = chatWords.size();
                        chatWords.clear();
                        chatWords.addAll(sawTmps);
                        // The adapter is notified only when the count differs. A reply with the
                        // same number of words leaves the display unchanged.
                        if (lastLen != chatWords.size()) {
                            adapter.notifyDataSetChanged();
                            if (isScrollToBottom) {
                                //刷新到底部
                                lvMessages.setSelection(chatWords.size() - 1);
                            } else {
                                //加载历史记录后保持原来的位置
                                lvMessages.setSelection(chatWords.size() - lastLen);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    lvMessages.stopRefresh();
                    error.printStackTrace();
                    showToast("网络异常");
                }
            });
        } else {
            // Offline fetches still end the refresh indicator so the header does not spin forever.
            lvMessages.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Emptying firstEnterTime makes this and all later polls omit the timestamp.
        firstEnterTime = "";
        getChatWords(false);
    }

    @Override
    public void onLoadMore() {
        // Pull-load is disabled, so this only resets the indicators and stamps the refresh time.
        onLoad();
    }

    private void onLoad() {
        lvMessages.stopRefresh();
        lvMessages.stopLoadMore();
        lvMessages.setRefreshTime(sdf.format(new Date(System.currentTimeMillis())));
    }
}
