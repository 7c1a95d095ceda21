/*
 * Sends, pulls and uploads chat messages over HTTP through one shared AsyncHttpClient, stores the
 * results with LitePal and tells the registered listeners. Every outgoing message that reaches
 * OnSendMessageListener has already been saved with a send status of 1 on success or 2 on failure;
 * image sends are compressed with Tiny, uploaded, and only then passed to simplySendChatMessage.
 * Pulled messages are saved in bulk, and their voice entries are downloaded to external storage,
 * measured with getAmrDuration and saved as VoiceInfo rows. The hasVoiceMessage and index fields,
 * shared between getVoiceToLocal, its download callbacks and the pull callback, decide when
 * OnReceiveMessageListener fires. Each listener is a single field, so a setter replaces the
 * previous one.
 */
package com.dorretro.pns.manager;

import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorretro.pns.model.Message;
import com.dorretro.pns.model.RecvUser;
import com.dorretro.pns.model.VoiceInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.util.LogUtil;
import com.valtaren.valtaren.util.NetworkUitls;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ChatManager {

    private static final String TAG = "ChatManager";
    /**
     * The context passed to the first getInstance call; it is kept for the singleton's whole life
     * and used for network checks and system services.
     */
    private Context mContext;
    /**
     * One client serves every request, so all of them share the 60-second timeout set in the
     * constructor.
     */
    private AsyncHttpClient client;
    private static ChatManager chatManager;
    private OnSendMessageListener onSendMessageListener;
    private OnReceiveMessageListener mOnReceiveMessageListener;
    private OnUploadListener onUploadListener;
    /**
     * Set to true by getVoiceToLocal when it starts a voice download; while true, the pull
     * callback leaves the onReceive call to the download callbacks.
     */
    private boolean hasVoiceMessage = false;
    /**
     * Loop counter of getVoiceToLocal kept as a field so that the download callbacks can compare
     * it with the list length.
     */
    private int index;

    public static final String PEER = "peer";
    public static final String WECHAT_CUSTOM = "wechat_custom";
    public static final String CUSTOM = "custom";
    public static final String SYSTEM = "system";
    public static final String CONSULTANT = "consultant";
    public static final String GROUPBUY = "groupbuy";
    public static final String GATHERING = "gathering";
    public static final String SHOPPING = "shopping";

    public static final String CHANNEL = "channel";

    public static final String CONSULT = "consult";
    public static final String DISCUSSION = "discussion";
    public static final String INITIATOR = "initiator";
    public static final String MEMBER = "member";

    // -- 消息类型 --
    public static final String GENERAL = "general";
    public static final String LOCATION = "location";
    public static final String VIDEO = "video";
    public static final String SHORTVIDEO = "shortvideo";
    public static final String IMAGE = "image";
    public static final String FILE = "file";
    public static final String LINK = "link";
    public static final String PAYMENT = "payment";
    public static final String LOGISTICS = "logistics";
    public static final String VOICE = "voice";
    public static final String TEXT = "text";

    /**
     * Prefix joined to a message's mediaUrl to form the voice download address.
     */
    public static final String fileUrl = "https://www.chat-support.example/external/file/";
    private static final String apiUrl = "https://www.chat-support.example/external/chat/support";
    /**
     * True from the start of a pull request until either of its callbacks runs.
     */
    private boolean isPulling;


    /**
     * Synchronized lazy singleton: only the first caller's context is stored, and later contexts
     * are ignored.
     */
    public static synchronized ChatManager getInstance(Context mContext) {
        if (chatManager == null) {
            chatManager = new ChatManager(mContext);
        }
        return chatManager;
    }

    private ChatManager(Context context) {
        this.mContext = context;
        client = new AsyncHttpClient();
        // AsyncHttpClient takes milliseconds, so 60 * 1000 is 60 seconds.
        client.setTimeout(60 * 1000);
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener mOnReceiveMessageListener) {
        this.mOnReceiveMessageListener = mOnReceiveMessageListener;
    }

    public void setOnUploadListener(OnUploadListener onUploadListener) {
        this.onUploadListener = onUploadListener;
    }

    public void setOnSendMessageListener(OnSendMessageListener onSendMessageListener) {
        this.onSendMessageListener = onSendMessageListener;
    }

    /**
     * Posts one message with its recipients and records the outcome on the message itself.
     */
    public void simplySendChatMessage(final Message message, List<RecvUser> users) {
        // When offline it returns without touching the send status or calling the listener.
        if (!NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            return;
        }
        String url = apiUrl + "/simply-send-chat-message.json";
        com.alibaba.fastjson.JSONObject jsonParams = new com.alibaba.fastjson.JSONObject();
        jsonParams.put("message", JSON.toJSON(message));
        jsonParams.put("users", JSON.toJSON(users));
        RequestParams params = new RequestParams();
        // The whole payload travels as a single data parameter holding a JSON string of the form
        // {"message":{...},"users":[...]}.
        params.put("data", jsonParams.toJSONString());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // An empty body neither saves the message nor calls the listener.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject obj = JSON.parseObject(content);
                        // getBoolean returns a Boolean, so a reply without isSuccess unboxes null,
                        // throws, and is handled by the catch below as a failure.
                        boolean isSuccess = obj.getBoolean("isSuccess");
                        if (isSuccess) {
                            Log.d(TAG, "send to doctor success");
                            message.setSendStatus(1);
                        } else {
                            String messageStr = obj.getString("message");
                            Log.d(TAG, messageStr);
                            message.setSendStatus(2);
                        }
                        message.save();
                        if (onSendMessageListener != null)
                            onSendMessageListener.onFinish(message);
                    } catch (Exception e) {
                        // On a parse error the message is saved as failed, and
                        // onSendMessageListener is told.
                        e.printStackTrace();
                        message.setSendStatus(2);
                        message.save();
                        Log.d(TAG, "ChatManager-simplySendChatMessage: 数据解析异常");
                        if (onSendMessageListener != null)
                            onSendMessageListener.onFinish(message);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The failed status is saved first; the later setSendStatus(2) only touches the
                // in-memory object, which already holds 2.
                message.setSendStatus(2);
                message.save();
                super.onFailure(error, content);
                if (!TextUtils.isEmpty(content)) {
                    Log.d(TAG, content);
                }
                message.setSendStatus(2);
                if (onSendMessageListener != null)
                    onSendMessageListener.onFinish(message);
            }
        });
    }

    /**
     * Fetches messages for userId relative to the given timestamp and saves them locally.
     */
    public void simplyPullChatMessages(String userId, long timpstamp) {
        if (!NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            return;
        }
        String url = apiUrl + "/simply-pull-chat-messages.json";
        com.alibaba.fastjson.JSONObject jsonParam = new com.alibaba.fastjson.JSONObject();
        jsonParam.put("prefix", "dorretro");
        jsonParam.put("toUserId", userId);
        jsonParam.put("timestamp", timpstamp);
        RequestParams params = new RequestParams();
        params.put("data", jsonParam.toJSONString());
        // Set just before the request goes out; the offline return above leaves the flag
        // unchanged.
        setPulling(true);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        // parseArray maps a JSON array onto Message objects; a body that is not an
                        // array throws into the catch, and nothing is saved.
                        List<Message> messages = JSON.parseArray(content, Message.class);
                        if (messages != null && messages.size() > 0) {
                            // Runs before saveAll because it sets hasVoiceMessage, which is
                            // checked right after; an exception thrown inside it also skips
                            // saveAll.
                            getVoiceToLocal(messages);
                            DataSupport.saveAll(messages);
                            if (!hasVoiceMessage) {
                                if (mOnReceiveMessageListener != null) {
                                    mOnReceiveMessageListener.onReceive();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "ChatManager-simplyPullChatMessages: 数据解析异常");
                    }
                }
                // Reached for empty bodies and parse errors as well, so every success callback
                // clears the flag.
                setPulling(false);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (!TextUtils.isEmpty(content)) {
                    Log.d(TAG, content);
                }
                setPulling(false);
            }
        });

    }

    /**
     * Uploads a recorded voice file and reports the server's file id and address, together with
     * the local path and length, through OnUploadListener.
     */
    public void simplyUploadMedia(final float seconds, final String filePath) {
        if (!NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "文件不存在");
            return;
        }
        String url = apiUrl + "/simply-upload-media.json";
        try {
            RequestParams params = new RequestParams();
            // put(File) can throw if the file cannot be read; that lands in the outer catch and
            // becomes onFailed with the exception message.
            params.put("upload", file);
            // An isSuccess=false reply, a parse error, an HTTP failure and a request exception
            // each call onFailed.
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    if (!TextUtils.isEmpty(content)) {
                        try {
                            JSONObject obj = JSON.parseObject(content);
                            boolean isSuccess = obj.getBoolean("isSuccess");
                            if (isSuccess) {
                                String fileId = obj.getString("fileId");
                                String mediaUrl = obj.getString("mediaUrl");
                                Log.d(TAG, fileId + " : " + mediaUrl);
                                if (onUploadListener != null) {
                                    // The first VoiceInfo argument is 0 here, while
                                    // getVoiceToLocal fills it with the message's creation time.
                                    VoiceInfo info = new VoiceInfo(0L, fileId, mediaUrl, filePath, seconds);
                                    onUploadListener.onFinish(info);
                                }
                            } else {
                                String message = obj.getString("message");
                                Log.d(TAG, message);
                                if (onUploadListener != null) {
                                    onUploadListener.onFailed(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "ChatManager-simplyUploadMedia: 数据解析异常");
                            if (onUploadListener != null)
                                onUploadListener.onFailed("数据解析异常");
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    if (!TextUtils.isEmpty(content)) {
                        Log.d(TAG, content);
                    }
                    if (onUploadListener != null)
                        onUploadListener.onFailed(content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (onUploadListener != null)
                onUploadListener.onFailed(e.getMessage());
        }
    }


    /**
     * Downloads the audio of every voice message in the list into one external-storage folder,
     * saving a VoiceInfo row for each finished download.
     */
    public void getVoiceToLocal(List<Message> messages) {
        final int len = messages.size();
        // mkdirs leaves an existing folder as it is, so repeated calls reuse the same directory.
        String dir = Environment.getExternalStorageDirectory() + "/" + "chat_recorder_audios";
        new File(dir).mkdirs();
        for (index = 0; index < len; index++) {
            final Message msg = messages.get(index);
            // A message whose type is null throws here; in simplyPullChatMessages that exception
            // is caught and the batch is not saved.
            if (msg.getMessageType().equals(ChatManager.VOICE)) {
                String url = fileUrl + msg.getMediaUrl();
                // The local file name is the text after the last slash: a mediaUrl of "a/b/x.amr"
                // gives "x.amr".
                String name = url.substring(url.lastIndexOf("/") + 1);
                final File file = new File(dir, name);
                // Set before the request starts so that the caller's check right after this method
                // returns sees it.
                hasVoiceMessage = true;
                client.get(url, new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onSuccess(final File file) {
                        super.onSuccess(file);
                        // getAmrDuration returns milliseconds, so dividing by 1000f gives seconds;
                        // a failed measurement of -1 becomes -0.001.
                        VoiceInfo info = new VoiceInfo(msg.getCreateTime(), null, msg.getMediaUrl(), file.getPath(), getAmrDuration(file) / 1000f);
                        info.save();
                        // The loop always ends with index equal to len, so a callback that runs
                        // after the loop has finished passes this test, resets the flag and calls
                        // onReceive.
                        if (index == len) {
                            hasVoiceMessage = false;
                            if (mOnReceiveMessageListener != null) {
                                mOnReceiveMessageListener.onReceive();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, File response) {
                        e.printStackTrace();
                        if (index == len) {
                            hasVoiceMessage = false;
                            if (mOnReceiveMessageListener != null) {
                                mOnReceiveMessageListener.onReceive();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Estimates the length of an audio file in milliseconds by walking its frames, with -1 as the
     * starting and error value.
     */
    public static long getAmrDuration(File file) {
        long duration = -1;
        // Lookup table indexed by a 4-bit value taken from each frame's first byte; the entry plus
        // one is that frame's size in bytes.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();//文件的长度
            // Counting starts after the first six bytes of the file.
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos;
            byte[] datas = new byte[1];//初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // A short read, which happens when pos equals the file length, ends the walk
                    // and sets a base value from the length before the frame time is added.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Bits 3 to 6 of the byte pick the table entry: for 0x3C, (0x3C >> 3) & 0x0F is 7,
                // packedSize[7] is 31, and pos moves on by 32.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            // Each frame counts 20 ms. For a 38-byte file with 0x3C at offset 6: one frame takes
            // pos to 38, the read at 38 fails, the base is (38 - 6) / 650 = 0, and the result is
            // 20.
            duration += frameCount * 20;//帧数*20
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any exception skips the frame addition, so a file that cannot be opened or read returns
        // -1.
        return duration;
    }

    //图片压缩后发送
    public void simplyUploadMedia(String filePath, final Message message, final List<RecvUser> users) {
        // Compresses the image at filePath with Tiny's default file options, uploads the result,
        // stores the returned address on message and hands the message to simplySendChatMessage,
        // which sets the final status.
        if (!NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            return;
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "文件不存在");
            return;
        }
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // Compression runs asynchronously, so everything after this call happens in the callback.
        Tiny.getInstance().source(file).asFile().withOptions(options).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile) {
                if (isSuccess) {
                    File newFile = new File(outfile);

                    // A reported success without an output file marks the message failed; this
                    // path and the compression failure below save status 2 without calling the
                    // listener.
                    if (!newFile.exists()) {
                        message.setSendStatus(2);
                        message.save();
                    } else {
                        String url = apiUrl + "/simply-upload-media.json";
                        try {
                            RequestParams params = new RequestParams();
                            params.put("upload", newFile);
                            client.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String content) {
                                    super.onSuccess(content);
                                    if (!TextUtils.isEmpty(content)) {
                                        try {
                                            JSONObject obj = JSON.parseObject(content);
                                            boolean isSuccess = obj.getBoolean("isSuccess");
                                            if (isSuccess) {
                                                String fileId = obj.getString("fileId");
                                                String mediaUrl = obj.getString("mediaUrl");
                                                Log.d(TAG, fileId + " : " + mediaUrl);
                                                message.setMediaUrl(mediaUrl);
                                                message.save();
                                                // On success the status is left for
                                                // simplySendChatMessage to set and save after the
                                                // text part is sent.
                                                simplySendChatMessage(message, users);
                                            } else {
                                                String msg = obj.getString("message");
                                                Log.d(TAG, msg);
                                                message.setSendStatus(2);
                                                message.save();
                                                if (onSendMessageListener != null)
                                                    onSendMessageListener.onFinish(message);
                                            }
                                        } catch (Exception e) {
                                            message.setSendStatus(2);
                                            message.save();
                                            e.printStackTrace();
                                            Log.d(TAG, "ChatManager-simplyUploadMedia: 数据解析异常");
                                            if (onSendMessageListener != null)
                                                onSendMessageListener.onFinish(message);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    message.setSendStatus(2);
                                    message.save();
                                    if (!TextUtils.isEmpty(content)) {
                                        Log.d(TAG, content);
                                    }
                                    if (onSendMessageListener != null)
                                        onSendMessageListener.onFinish(message);
                                }
                            });
                        } catch (Exception e) {
                            message.setSendStatus(2);
                            message.save();
                            e.printStackTrace();
                            if (onSendMessageListener != null)
                                onSendMessageListener.onFinish(message);
                        }
                    }
                } else {
                    message.setSendStatus(2);
                    message.save();
                    LogUtil.getInstance().d(TAG, "图片压缩失败");
                }
            }
        });
    }

    /**
     * 手机振动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads the pattern as alternating off and on times in milliseconds, starting with
        // off: wait 100, vibrate 400, wait 100, vibrate 400; the -1 repeat index plays it once.
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 获取当前用户的ChadId
     *
     * @param doctorId 当前用户账户
     * @param userId   接诊或聊天对象账户
     */
    public String getChadId(String doctorId, String userId) {
        // For doctorId "12" and userId "34" the id is "doctor-12-patient-34".
        return "doctor-" + doctorId + "-patient-" + userId;
    }

    public interface OnSendMessageListener {
        /**
         * Receives the message after its send status has been saved.
         */
        void onFinish(Message message);
    }

    public interface OnReceiveMessageListener {
        void onReceive();
    }

    /**
     * Used only by the voice overload of simplyUploadMedia.
     */
    public interface OnUploadListener {
        void onFinish(VoiceInfo info);

        void onFailed(String error);
    }

    /**
     * Lets callers see whether a pull request is still running.
     */
    public boolean isPulling() {
        return isPulling;
    }

    public void setPulling(boolean pulling) {
        isPulling = pulling;
    }
}
