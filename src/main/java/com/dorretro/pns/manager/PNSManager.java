/*
 * Sends form POSTs to a push-notification server and reports results through logging and a
 * listener. One AsyncHttpClient with a 60-second timeout serves every call. Each public method
 * first checks connectivity, builds a URL of the form apiUrl + "/<action>/" +
 * DORRETRO_PATIENT_ANDROID + ".json", and posts its parameters. Its handler reads a JSON object's
 * isSuccess and message fields and logs them. pullNotifies instead parses a JSON array and hands a
 * non-empty list to the registered OnReceiveNotificationListener. It also raises the isPulling
 * flag before the request and lowers it in both callbacks, so a polling caller can skip a tick
 * while a pull is still in flight.
 */
package com.dorretro.pns.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorretro.pns.model.PushNotifyAps;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;

import java.util.List;

/**
 * PushNotificationServer的管理器
 */
public class PNSManager {

    private int isRegistered = 0; // 已注册

    private static final String TAG = "PNSManager";
    private OnReceiveNotificationListener onReceiveNotificationListener;
    /**
     * Shared between pullNotifies and its callbacks; a caller reads it through isPulling() to
     * avoid starting a second pull while one is outstanding.
     */
    private boolean isPulling;
    private Context mContext;
    private AsyncHttpClient client;

    //项目地址
    private static final String apiUrl="https://www.pns-server.example/external/pns/support";


    public PNSManager(Context context) {
        mContext = context;

        client = new AsyncHttpClient();
        // The timeout is in milliseconds: 60 * 1000 = 60000 ms, so one minute per request.
        client.setTimeout(60 * 1000);
    }

    /**
     * 注册设备
     *
     */
    public void registerDevice() {

        // When offline the method does nothing at all: no request is sent, no callback runs and
        // nothing is logged.
        if (NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            // 接口
            String url = apiUrl+"/register-device/" + DORRETRO_PATIENT_ANDROID + ".json";

            // 参数
            RequestParams params = new RequestParams();
            // Every path carries DORRETRO_PATIENT_ANDROID, so this manager always speaks as the
            // patient Android app. The SPUtil.getUUID value is the deviceToken for register,
            // unregister and pull, so all of them refer to one device.
            params.put("deviceToken", SPUtil.getUUID(mContext));
            // The constant ANDROID identifies the platform to the server, separately from the app
            // key carried in the URL path.
            params.put("deviceType", ANDROID);
            // 请求接口
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    // An empty response body ends the callback silently, with no log.
                    if (TextUtils.isEmpty(content))
                        return;

                    try {
                        JSONObject obj = JSON.parseObject(content);
                        // fastjson's getBoolean returns a Boolean, so a response without isSuccess
                        // makes the unboxing throw; the catch below then logs it as a parse error.
                        boolean isSuccess = obj.getBoolean("isSuccess");
                        if (isSuccess) { // 注册成功
                            Log.d(TAG, "register device success");
                        } else {

                            String message = obj.getString("message");
                            Log.d(TAG, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "PNSManager-registerDevice: 数据解析异常");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    if (TextUtils.isEmpty(content))
                        return;

                    Log.d(TAG, content);
                }
            });
        }
    }

    /**
     * 注册用户
     *
     * @param userId
     * @param userName
     */
    public void registerUser(String userId, String userName) {

        if (NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            // 接口
            String url = apiUrl + "/register-user/" + DORRETRO_PATIENT_ANDROID + ".json";

            // 参数
            RequestParams params = new RequestParams();
            // User ids are sent as "patient-" + userId, the same form PullChatMessageService uses
            // as toUserId, so that the server ties the user to this device's token.
            params.put("id", "patient-" + userId);
            params.put("name", userName);
            params.put("deviceToken", SPUtil.getUUID(mContext));
            params.put("deviceType", ANDROID);

            // 请求接口
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    if (TextUtils.isEmpty(content))
                        return;

                    try {
                        JSONObject obj = JSON.parseObject(content);
                        boolean isSuccess = obj.getBoolean("isSuccess");
                        if (isSuccess) { // 注册成功
                            Log.d(TAG, "register user success");
                        } else {
                            String message = obj.getString("message");
                            Log.d(TAG, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "PNSManager-registerUser: 数据解析异常");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    if (TextUtils.isEmpty(content))
                        return;

                    Log.d(TAG, content);
                }
            });
        }
    }

    /**
     * 注销用户
     *
     * @param userId
     */
    public void unregisterUser(String userId) {

        if (NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            // 接口
            String url = apiUrl + "/unregister-user/" + DORRETRO_PATIENT_ANDROID + ".json";

            // 参数
            RequestParams params = new RequestParams();
            // The id keeps the same "patient-" form as registerUser, so both calls refer to the
            // same server-side user.
            params.put("id", "patient-" + userId);
            params.put("deviceToken", SPUtil.getUUID(mContext));

            // 请求接口
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    if (TextUtils.isEmpty(content))
                        return;

                    try {
                        JSONObject obj = JSON.parseObject(content);
                        boolean isSuccess = obj.getBoolean("isSuccess");
                        if (isSuccess) { // 注销成功
                            Log.d(TAG, "unregister user success");
                        } else {
                            String message = obj.getString("message");
                            Log.d(TAG, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "PNSManager-unregisterUser: 数据解析异常");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    if (TextUtils.isEmpty(content))
                        return;

                    Log.d(TAG, content);
                }
            });
        }
    }

    /**
     * 推送通知到设备
     * @param title
     * @param body
     * @param deviceToken      设备唯一标识符
     */
    public void pushToDevice(String title, String body, String deviceToken) {

        if (NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            // 接口
            String url = apiUrl + "/push-to-device/" + DORRETRO_PATIENT_ANDROID + ".json";

            // 参数
            RequestParams params = new RequestParams();
            // The target device's token goes in the "id" field; unlike the register calls, this
            // device's own SPUtil UUID is not sent.
            params.put("id", deviceToken);
            params.put("title", title);
            params.put("body", body);

            // 请求接口
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    if (TextUtils.isEmpty(content))
                        return;

                    try {
                        JSONObject obj = JSON.parseObject(content);
                        boolean isSuccess = obj.getBoolean("isSuccess");
                        if (isSuccess) {
                            Log.d(TAG, "push to device success");
                        } else {
                            String message = obj.getString("message");
                            Log.d(TAG, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "PNSManager-pushToDevice: 数据解析异常");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    if (TextUtils.isEmpty(content))
                        return;

                    Log.d(TAG, content);
                }
            });
        }
    }

    /**
     * 推送通知到用户
     *
     * @param userId
     * @param title
     * @param body
     */
    public void pushToUser(String userId, String title, String body) {

        if (NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            // 接口
            String url = apiUrl + "/push-to-user/" + DORRETRO_PATIENT_ANDROID + ".json";

            // 参数
            RequestParams params = new RequestParams();
            // userId is sent as given, and no "patient-" prefix is added here, unlike registerUser
            // and unregisterUser.
            params.put("id", userId);
            params.put("title", title);
            params.put("body", body);

            // 请求接口
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    if (TextUtils.isEmpty(content))
                        return;

                    try {
                        JSONObject obj = JSON.parseObject(content);
                        boolean isSuccess = obj.getBoolean("isSuccess");
                        if (isSuccess) {
                            Log.d(TAG, "push to user success");
                        } else {
                            String message = obj.getString("message");
                            Log.d(TAG,  message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "PNSManager-pushToUser: 数据解析异常");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    if (TextUtils.isEmpty(content))
                        return;

                    Log.d(TAG, content);
                }
            });
        }
    }

    /**
     * 拉取通知
     *
     */
    public void pullNotifies() {

        if (NetworkUitls.getInstance().isNetworkConnected(mContext)) {
            // 接口
            String url = apiUrl + "/pull-notifies/" + DORRETRO_PATIENT_ANDROID + ".json";

            // 参数
            RequestParams params = new RequestParams();
            params.put("deviceToken", SPUtil.getUUID(mContext));

            // Set before the asynchronous post is issued, so a polling tick that runs before the
            // response arrives already sees a pull in progress.
            setPulling(true);

            // 请求接口
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);

                    // Cleared before any early return or parsing, so an empty or unparseable
                    // response still ends the pulling state.
                    setPulling(false);

                    if (TextUtils.isEmpty(content))
                        return;

                    try {
                        // The body must be a top-level JSON array of PushNotifyAps objects, for
                        // example "[]" or "[{...}]"; a JSON object here throws and is caught
                        // below.
                        List<PushNotifyAps> notifyApses = JSON.parseArray(content, PushNotifyAps.class);
                        // A null or empty list does not reach the listener, so listeners only ever
                        // receive at least one notification.
                        if (notifyApses != null && notifyApses.size() > 0) {
                            if (onReceiveNotificationListener != null) {
                                onReceiveNotificationListener.onReceive(notifyApses);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "PNSManager-pullNotifies: 数据解析异常");
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    if (!TextUtils.isEmpty(content))
                        Log.d(TAG, content);

                    // The failure path also clears the flag, after logging, so the next poll can
                    // retry.
                    setPulling(false);
                }
            });
        }
    }

    /**
     * 是否正在拉取通知中
     *
     * @param isPulling
     */
    public void setPulling(boolean isPulling) {
        // This method is public, so code outside this class can also force the flag; pullNotifies
        // itself relies on it around each request.
        this.isPulling = isPulling;
    }

    public boolean isPulling() {
        return isPulling;
    }

    public int getIsRegistered() {
        return isRegistered;
    }

    /**
     * 收到通知的事件
     */
    public interface OnReceiveNotificationListener {
        // 收到通知
        void onReceive(List<PushNotifyAps> notifyApses);
    }

    /**
     * Only one listener is held, and a new call replaces the previous one. Passing null is
     * tolerated, because the pull callback checks for null before calling.
     */
    public void setOnReceiveNotificationListener(OnReceiveNotificationListener onReceiveNotificationListener) {
        this.onReceiveNotificationListener = onReceiveNotificationListener;
    }

    /**
     * Of these app keys, the shown methods only use DORRETRO_PATIENT_ANDROID in their URLs;
     * ANDROID is used as the deviceType parameter.
     */
    public static final String DORRETRO_DOCTOR_ANDROID = "dorretro-doctor-android";
    public static final String DORRETRO_DOCTOR_IOS = "dorretro-doctor-ios";
    public static final String DORRETRO_PATIENT_ANDROID = "dorretro-patient-android";
    public static final String DORRETRO_PATIENT_IOS = "dorretro-patient-ios";
    public static final String HTML5 = "html5";
    public static final String ANDROID = "android";
    public static final String IOS = "ios";

}
