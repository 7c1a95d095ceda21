/*
 * Single shared HTTP client for GET requests with a 60-second timeout. Listener callbacks are
 * split by whether a response arrived: any HTTP status, including 404 or 500, goes to onSuccess
 * with the body text, and only a request with no response (status 0) goes to onFailure. Parameters
 * are turned into text before sending.
 */
package com.dorretro.pns.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.util.LogUtil;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 简单的 HTTP 请求封装（全局一个实例）。
 * 只要服务器有响应就回调 onSuccess(状态码, 响应文本)，由调用者判断状态码；
 * 没有响应（网络错误、超时等）才回调 onFailure。回调在发起请求的线程（主线程）执行。
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static HttpUtil httpUtil;
    private Context mContext;
    private AsyncHttpClient client;

    /**
     * The instance is built lazily under a lock; it keeps the application context of the first
     * caller, not an activity.
     */
    public static synchronized HttpUtil getInstance(Context context) {
        if (httpUtil == null) {
            httpUtil = new HttpUtil(context.getApplicationContext());
        }
        return httpUtil;
    }

    private HttpUtil(Context context) {
        this.mContext = context;
        client = new AsyncHttpClient();
        // The timeout is given in milliseconds, so 60 * 1000 means 60 seconds.
        client.setTimeout(60 * 1000);
    }

    public void get(String url, OnResponseListener listener) {
        get(url, null, listener);
    }

    /**
     * @param params 请求参数，值以 String.valueOf 转为文本，可为 null
     */
    public void get(String url, Map<String, Object> params, final OnResponseListener listener) {
        // Stays null when no map is passed, so the URL is sent without a query and the log shows
        // no "?".
        RequestParams requestParams = null;
        if (params != null) {
            requestParams = new RequestParams();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value is turned into text: {"page": 2} becomes page=2, and a null value
                // becomes the text "null".
                requestParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        LogUtil.getInstance().i(TAG, "GET " + url + (requestParams == null ? "" : "?" + requestParams));
        client.get(mContext, url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (listener != null) {
                    listener.onSuccess(statusCode, toText(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (listener == null) {
                    return;
                }
                // A positive status means the server answered, so a 500 with an error page reaches
                // onSuccess(500, page).
                if (statusCode > 0) {
                    // 服务器有响应（如 404、500），交给调用者按状态码处理
                    listener.onSuccess(statusCode, toText(responseBody));
                } else {
                    // The library can report failure without a Throwable; a placeholder keeps
                    // onFailure from getting null.
                    if (error == null) {
                        error = new Exception("request failed: " + statusCode);
                    }
                    listener.onFailure(statusCode, error);
                }
            }
        });
    }

    /**
     * A null body stays null; otherwise it is decoded as UTF-8, with the platform default only if
     * UTF-8 is unavailable.
     */
    private static String toText(byte[] body) {
        if (body == null) {
            return null;
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }

    public interface OnResponseListener {
        /**
         * 服务器有响应
         *
         * @param statusCode HTTP 状态码
         * @param content    响应文本
         */
        void onSuccess(int statusCode, String content);

        /**
         * 请求失败，没有得到响应
         */
        void onFailure(int statusCode, Throwable error);
    }
}
