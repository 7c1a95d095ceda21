// Stand-in for the Baidu search SDK's PoiSearch (Baidu SDKs are not served): nearby searches are answered by the stand-in server (GET http://api.map.example/place/search), details from the places found.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PoiSearch {

	private static final String SEARCH_URL = "http://api.map.example/place/search";

	/** The SDK's default page holds 10 places. */
	private static final int PAGE_CAPACITY = 10;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, PoiInfo> mFound = new ConcurrentHashMap<String, PoiInfo>();
	private OnGetPoiSearchResultListener mListener;
	private volatile boolean mDestroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/**
	 * Unlike the SDK, the keyword goes to the URL above rather than to Baidu's place service. Each
	 * call runs on a new daemon thread, and only the first page of at most PAGE_CAPACITY places is
	 * kept.
	 */
	public boolean searchNearby(final PoiNearbySearchOption option) {
		if (mDestroyed || option == null) return false;
		if (option.location == null || option.keyword == null || option.keyword.length() == 0) {
			deliver(new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<PoiInfo>()));
			return true;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				deliver(nearby(option));
			}
		}, "poi-search");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/**
	 * Unlike the SDK, which looks any uid up on its service, this answers only for places found by
	 * an earlier nearby search of this same instance. Any other uid gives RESULT_NOT_FOUND.
	 */
	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		if (mDestroyed || option == null) return false;
		final PoiInfo poi = option.uid == null ? null : mFound.get(option.uid);
		final PoiDetailResult result = new PoiDetailResult(poi == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, poi);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) mListener.onGetPoiDetailResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}

	private void deliver(final PoiResult result) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) mListener.onGetPoiResult(result);
			}
		});
	}

	private PoiResult nearby(PoiNearbySearchOption option) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		HttpURLConnection connection = null;
		try {
			String url = SEARCH_URL + "?query=" + URLEncoder.encode(option.keyword, "UTF-8")
					+ "&lat=" + option.location.latitude + "&lng=" + option.location.longitude
					+ "&radius=" + option.radius;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != 200) {
				return new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, pois);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
			in.close();
			JSONArray results = JSON.parseObject(buffer.toString("UTF-8")).getJSONArray("results");
			for (int i = 0; results != null && i < results.size() && pois.size() < PAGE_CAPACITY; i++) {
				JSONObject item = results.getJSONObject(i);
				PoiInfo poi = new PoiInfo();
				poi.name = item.getString("name");
				poi.address = item.getString("address");
				poi.location = new LatLng(item.getDoubleValue("lat"), item.getDoubleValue("lng"));
				// The uid is made here from name and position, not given by a service, so it
				// matches no uid the SDK would return.
				poi.uid = UUID.nameUUIDFromBytes((poi.name + "@" + poi.location.latitude + "," + poi.location.longitude)
						.getBytes("UTF-8")).toString().replace("-", "").substring(0, 24);
				mFound.put(poi.uid, poi);
				pois.add(poi);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, pois);
		} finally {
			if (connection != null) connection.disconnect();
		}
		return new PoiResult(pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR, pois);
	}
}
