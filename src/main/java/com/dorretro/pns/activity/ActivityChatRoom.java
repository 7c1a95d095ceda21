/*
 * Runs a patient's chat with one doctor: text, picture and voice messages are built locally, saved
 * to the LitePal Message table, shown, and then handed to the ChatManager instance for upload and
 * sending. The list is always rebuilt from the table by refresh, so every ChatManager or EventBus
 * callback only has to call refresh to show the latest state. Voice takes two steps: the recording
 * is saved with a VoiceInfo row that shares the message's createTime, the file is uploaded, and
 * the message is sent only when the upload callback returns a URL for that file path. Listeners
 * are installed in onCreate, and the send and upload listeners are cleared in onDestroy.
 */
package com.dorretro.pns.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorretro.pns.adapter.ChatMessageAdapter;
import com.dorretro.pns.event.ChatMessageReceivedEvent;
import com.dorretro.pns.manager.ChatManager;
import com.dorretro.pns.model.Message;
import com.dorretro.pns.model.RecvUser;
import com.dorretro.pns.model.VoiceInfo;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.util.FileUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 与医生聊天：文字、语音、图片
 */
public class ActivityChatRoom extends BaseActivity {

    /**
     * Request code for the gallery picker; onActivityResult matches on it.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Request code passed to requestPermissions when the microphone permission is missing.
     */
    private static final int RECORD_AUDIO = 2;

    private ListView lvChat;
    private EditText etContent;
    private Button btnVoice;
    private ChatMessageAdapter adapter;
    /**
     * Backing list shared with the adapter; only refresh refills it, so row positions index
     * straight into it.
     */
    private List<Message> messages = new ArrayList<>();
    private ChatManager chatManager;
    private Doctor doctor;
    private User user;
    private String chatId;
    /**
     * Recipient list sent with every message; onCreate puts exactly one entry in it, the doctor as
     * "doctor-<id>".
     */
    private List<RecvUser> users = new ArrayList<>();

    /**
     * Non-null only between a successful start and the matching stop; stopRecord treats null as
     * "nothing is recording".
     */
    private MediaRecorder recorder;
    private String voicePath;
    /**
     * Set only after recorder.start() succeeds, so the measured duration excludes setup time.
     */
    private long recordStart;
    /** 正在上传的语音消息，以录音文件路径为键 */
    private Map<String, Message> uploadingVoices = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        user = SPUtil.getUserCache(this);
        chatManager = ChatManager.getInstance(getApplicationContext());
        // Every message in this conversation is stored and queried under this id: newMessage
        // stamps it, and refresh filters on it.
        chatId = chatManager.getChadId(doctor.getDoctorId(), user.getUserId());
        RecvUser recvUser = new RecvUser();
        // Doctor ids carry a "doctor-" prefix and the patient's own ids carry "patient-", matching
        // the formats in Message.
        recvUser.setUserId("doctor-" + doctor.getDoctorId());
        users.add(recvUser);

        setTitle();
        tvTitle.setText(doctor.getName() + "医生");
        btnRight.setVisibility(View.GONE);

        lvChat = (ListView) findViewById(R.id.lv_chat);
        adapter = new ChatMessageAdapter(this, messages);
        lvChat.setAdapter(adapter);
        // The position is an index into messages, which is the same list the adapter draws, so it
        // picks the tapped row.
        adapter.setSendErrorListener(new ChatMessageAdapter.SendErrorListener() {
            @Override
            public void onClick(int position) {
                resend(messages.get(position));
            }
        });
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_image).setOnClickListener(this);
        btnVoice = (Button) findViewById(R.id.btn_voice);
        // The button is held to record: pressing starts recording and releasing stops and sends.
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord();
                }
                // The event is consumed so the view keeps receiving the UP or CANCEL that ends
                // this gesture.
                return true;
            }
        });

        // Re-reads the table after any send so that a status saved for the message becomes
        // visible.
        chatManager.setOnSendMessageListener(new ChatManager.OnSendMessageListener() {
            @Override
            public void onFinish(Message message) {
                refresh();
            }
        });
        chatManager.setOnUploadListener(new ChatManager.OnUploadListener() {
            @Override
            public void onFinish(VoiceInfo info) {
                // Removing the entry means each recorded path is matched at most once; a path not
                // in the map, for example one from another screen, gets null and is ignored.
                Message message = uploadingVoices.remove(info.getFilePath());
                if (message != null) {
                    message.setMediaUrl(info.getMediaUrl());
                    message.save();
                    // Once the URL is saved, mediaUrl is no longer empty, so a later resend of
                    // this message goes straight to sending.
                    chatManager.simplySendChatMessage(message, users);
                }
            }

            @Override
            public void onFailed(String error) {
                // The failure carries no file path, so every voice message still waiting is marked
                // failed (2) and the map is emptied; resend puts an entry back.
                for (Message message : uploadingVoices.values()) {
                    message.setSendStatus(2);
                    message.save();
                }
                uploadingVoices.clear();
                refresh();
                showToast("语音发送失败");
            }
        });
        // 与拉取服务相同：收到新消息即通知
        chatManager.setOnReceiveMessageListener(new ChatManager.OnReceiveMessageListener() {
            @Override
            public void onReceive() {
                EventBus.getDefault().post(new ChatMessageReceivedEvent());
            }
        });
        // EventBus delivers ChatMessageReceivedEvent to onEventMainThread on the UI thread, so
        // receiving can refresh the list.
        EventBus.getDefault().register(this);
        refresh();
        // The screen shows stored messages first, then asks for anything newer.
        pull();
    }

    public void onEventMainThread(ChatMessageReceivedEvent event) {
        refresh();
    }

    /**
     * Pulls only messages newer than the newest one already received: if the newest stored
     * createTime for this patient is 5000, the request asks from 5001; with none stored, it asks
     * from 0.
     */
    private void pull() {
        // A pull already running is not started again.
        if (chatManager.isPulling()) {
            return;
        }
        // Filtering on toUserId picks messages received by this patient; messages sent from this
        // device have an empty toUserId and never move the cursor.
        Message last = DataSupport.select("createTime").where("toUserId = ?", "patient-" + user.getUserId())
                .order("createTime desc").findFirst(Message.class);
        chatManager.simplyPullChatMessages("patient-" + user.getUserId(), last == null ? 0 : last.getCreateTime() + 1);
    }

    /**
     * Replaces the whole list from the table in time order, so any status or content saved by any
     * path shows up.
     */
    private void refresh() {
        messages.clear();
        messages.addAll(DataSupport.where("chatId = ?", chatId).order("createTime asc").find(Message.class));
        // 打开聊天即为已读，语音在播放时才标记已读
        for (Message message : messages) {
            if ("0".equals(message.getIsRead()) && !ChatManager.VOICE.equals(message.getMessageType())) {
                message.setIsRead("1");
                message.save();
            }
        }
        adapter.notifyDataSetChanged();
        // Jumps to the last row, which is the newest because the list is sorted ascending.
        lvChat.setSelection(messages.size() - 1);
    }

    /**
     * Builds an outgoing message: toUserId "" marks it as sent from this device, isRead is "1"
     * because it is the user's own message, and sendStatus 0 means "sending". The caller fills the
     * content or media and saves it.
     */
    private Message newMessage(String type) {
        Message message = new Message();
        message.setChatId(chatId);
        message.setChatType(ChatManager.PEER);
        message.setUserId("patient-" + user.getUserId());
        message.setToUserId("");
        message.setMessageType(type);
        message.setCreateTime(System.currentTimeMillis());
        message.setUserImage(user.getHeadPicUrl());
        message.setIsRead("1");
        message.setSendStatus(0);
        return message;
    }

    private void sendText() {
        // Leading and trailing spaces are trimmed, so a message made only of blanks is rejected
        // like an empty one.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("发送消息不能为空");
            return;
        }
        // Without a network the method returns and leaves the typed text in place.
        if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
            return;
        }
        Message message = newMessage(ChatManager.TEXT);
        message.setContent(content);
        // Saved before sending so the row exists and is shown as "sending" while ChatManager
        // works.
        message.save();
        etContent.setText("");
        refresh();
        chatManager.simplySendChatMessage(message, users);
    }

    private void sendImage(String path) {
        if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
            return;
        }
        Message message = newMessage(ChatManager.IMAGE);
        // Until the upload replaces it, mediaUrl holds the local file path; resend tells the two
        // apart by whether the path is absolute.
        message.setMediaUrl(path);
        message.save();
        refresh();
        chatManager.simplyUploadMedia(path, message, users);
    }

    /** 点击重发：未上传的图片、语音先上传，其余直接再发送 */
    private void resend(Message message) {
        if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
            return;
        }
        message.setSendStatus(0);
        message.save();
        refresh();
        String mediaUrl = message.getMediaUrl();
        if (ChatManager.IMAGE.equals(message.getMessageType()) && new File(mediaUrl).isAbsolute()) {
            chatManager.simplyUploadMedia(mediaUrl, message, users);
        } else if (ChatManager.VOICE.equals(message.getMessageType()) && TextUtils.isEmpty(mediaUrl)) {
            VoiceInfo info = DataSupport.where("createTime = ?", message.getCreateTime() + "").findFirst(VoiceInfo.class);
            // The path is registered before the upload starts so the upload callback can find this
            // message.
            uploadingVoices.put(info.getFilePath(), message);
            chatManager.simplyUploadMedia(info.getSeconds(), info.getFilePath());
        } else {
            chatManager.simplySendChatMessage(message, users);
        }
    }

    private void startRecord() {
        // When permission is missing this press only triggers the prompt and records nothing;
        // recorder stays null, so the release does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "chat_recorder_audios");
        dir.mkdirs();
        // Each recording is named by the current millisecond, for example "1234.amr", in a folder
        // on external storage; mkdirs does nothing if the folder already exists.
        voicePath = new File(dir, System.currentTimeMillis() + ".amr").getPath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder, then output file,
            // then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
            btnVoice.setText("松开 发送");
        } catch (Exception e) {
            // On any setup failure the recorder is released and set to null, so the release that
            // follows is ignored.
            recorder.release();
            recorder = null;
            showToast("录音失败");
        }
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        // Restores the button label even when the recording turns out too short.
        btnVoice.setText("按住 说话");
        try {
            // stop() can throw, for example when almost nothing was recorded; catching it makes
            // sure release still runs.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        // Duration comes from the wall clock: 1500 ms gives 1.5 s, which is sent, while 800 ms
        // gives 0.8 s, and the file is deleted.
        float seconds = (System.currentTimeMillis() - recordStart) / 1000f;
        if (seconds < 1) {
            new File(voicePath).delete();
            showToast("说话时间太短");
            return;
        }
        if (!NetworkUitls.getInstance().isNetworkConnected(this)) {
            return;
        }
        Message message = newMessage(ChatManager.VOICE);
        message.save();
        // The VoiceInfo row shares the message's createTime, which is how resend finds the file;
        // its fileId and mediaUrl start as null.
        new VoiceInfo(message.getCreateTime(), null, null, voicePath, seconds).save();
        // Registered before the upload so the upload callback can find this message by file path.
        uploadingVoices.put(voicePath, message);
        refresh();
        chatManager.simplyUploadMedia(seconds, voicePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_send:
                sendText();
                break;
            case R.id.btn_image:
                // Opens a content picker for images; the chosen Uri comes back in onActivityResult
                // under PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Turns the returned content Uri into a file path; when it returns null, nothing is
            // sent and a toast is shown.
            String path = FileUtil.getInstance().getImagePath(this, data.getData());
            if (path == null) {
                showToast("无法获取图片");
            } else {
                sendImage(path);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any voice playback when the screen leaves the foreground.
        adapter.stopPlayVoice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The ChatManager instance was obtained with the application context; clearing the
        // listeners stops callbacks into this finished activity.
        chatManager.setOnSendMessageListener(null);
        chatManager.setOnUploadListener(null);
        // A recording still held when the screen is destroyed is released, and nothing is sent.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
