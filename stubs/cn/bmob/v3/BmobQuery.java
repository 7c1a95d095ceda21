// Stand-in for the Bmob SDK's BmobQuery (its cloud cannot be reached): equality / greater-than conditions, order and limit, answered from the stand-in server.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BmobQuery<T> {

	private final JSONObject where = new JSONObject();
	private String order;
	private int limit;

	public BmobQuery() {
	}

	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		where.put(key, BmobObject.toJsonValue(value));
		return this;
	}

	public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
		Object condition = where.get(key);
		JSONObject operators = condition instanceof JSONObject && !((JSONObject) condition).containsKey("__type")
				? (JSONObject) condition : new JSONObject();
		operators.put("$gt", BmobObject.toJsonValue(value));
		where.put(key, operators);
		return this;
	}

	/** A field name, "-field" for descending. */
	public BmobQuery<T> order(String order) {
		this.order = order;
		return this;
	}

	public BmobQuery<T> setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	/** The table is the listener's type argument (e.g. new FindListener<Temperature>() {...}). */
	public void findObjects(final FindListener<T> listener) {
		final Class<T> type = resultType(listener);
		if (type == null) {
			Bmob.postToMain(new Runnable() {
				@Override
				public void run() {
					listener.done(null, new BmobException(9015, "the query type of FindListener is unknown."));
				}
			});
			return;
		}
		StringBuilder url = new StringBuilder(Bmob.BASE_URL).append(type.getSimpleName());
		try {
			url.append("?where=").append(URLEncoder.encode(where.toJSONString(), "UTF-8"));
			if (order != null) url.append("&order=").append(URLEncoder.encode(order, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		if (limit > 0) url.append("&limit=").append(limit);
		Bmob.request("GET", url.toString(), null, new Bmob.Reply() {
			@Override
			public void onReply(JSONObject json, BmobException e) {
				if (e != null) {
					listener.done(null, e);
					return;
				}
				List<T> list = new ArrayList<T>();
				JSONArray results = json.getJSONArray("results");
				try {
					if (results != null) {
						for (int i = 0; i < results.size(); i++) {
							list.add(BmobObject.fromJson(type, results.getJSONObject(i)));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					listener.done(null, new BmobException(9015, ex.toString()));
					return;
				}
				listener.done(list, null);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> resultType(FindListener<T> listener) {
		for (Class<?> c = listener.getClass(); c != null && c != FindListener.class; c = c.getSuperclass()) {
			Type superType = c.getGenericSuperclass();
			if (superType instanceof ParameterizedType
					&& ((ParameterizedType) superType).getRawType() == FindListener.class) {
				Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
				return arg instanceof Class ? (Class<T>) arg : null;
			}
		}
		return null;
	}
}
