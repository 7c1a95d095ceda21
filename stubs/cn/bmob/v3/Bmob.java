// Stand-in for the Bmob cloud SDK's Bmob entry class (its cloud cannot be reached): keeps the application id and talks to the stand-in server's /bmob/classes REST path.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Bmob {

	/**
	 * Every call goes to this fixed address rather than the Bmob cloud the real SDK contacts.
	 */
	static final String BASE_URL = "http://api.bmob.example/bmob/classes/";

	/** Error code the SDK reports when the cloud cannot be reached. */
	static final int ERROR_NETWORK = 9016;

	/** Error code the SDK reports for an update of an object that was never saved. */
	static final int ERROR_NO_OBJECT_ID = 9018;

	private static String sApplicationId;

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "bmob");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void initialize(Context context, String applicationId) {
		// The context is dropped here, while the real SDK uses it to set itself up.
		sApplicationId = applicationId;
	}

	/** Answer of one call: the reply JSON, or the error. */
	interface Reply {
		void onReply(JSONObject json, BmobException e);
	}

	/** Sends the request on a background thread and hands the reply to the main thread. */
	static void request(final String method, final String url, final String body, final Reply reply) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				BmobException error = null;
				try {
					json = send(method, url, body);
				} catch (BmobException e) {
					error = e;
				}
				final JSONObject result = json;
				final BmobException failure = error;
				postToMain(new Runnable() {
					@Override
					public void run() {
						reply.onReply(result, failure);
					}
				});
			}
		});
	}

	static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static JSONObject send(String method, String url, String body) throws BmobException {
		if (sApplicationId == null) {
			throw new BmobException(9002, "you must initialize before do something");
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("X-Bmob-Application-Id", sApplicationId);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
				in.close();
				text = buffer.toString("UTF-8");
			}
			JSONObject json = text.trim().startsWith("{") ? JSON.parseObject(text) : new JSONObject();
			if (status >= 400) {
				Integer code = json.getInteger("code");
				String message = json.getString("error");
				throw new BmobException(code != null ? code : status, message != null ? message : text);
			}
			return json;
		} catch (BmobException e) {
			throw e;
		} catch (Exception e) {
			throw new BmobException(ERROR_NETWORK, "The network is not available,please check your network!");
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
