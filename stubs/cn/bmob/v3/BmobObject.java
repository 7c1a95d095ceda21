// Stand-in for the Bmob SDK's BmobObject (its cloud cannot be reached): a subclass's fields are stored as one row of table <simple class name> in the stand-in server.
package cn.bmob.v3;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class BmobObject {

	/**
	 * No getObjectId, setObjectId, createdAt or updatedAt here, though the SDK's BmobObject has
	 * them.
	 */
	private String objectId;

	private String getTableName() {
		return getClass().getSimpleName();
	}

	/** Creates the row; the listener gets the new objectId. */
	public void save(final SaveListener<String> listener) {
		Bmob.request("POST", Bmob.BASE_URL + getTableName(), toJson(this).toJSONString(), new Bmob.Reply() {
			@Override
			public void onReply(JSONObject json, BmobException e) {
				if (e == null) {
					objectId = json.getString("objectId");
				}
				if (listener != null) listener.done(e == null ? objectId : null, e);
			}
		});
	}

	/** Writes the object's fields to its row. */
	public void update(final UpdateListener listener) {
		if (objectId == null) {
			Bmob.postToMain(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.done(new BmobException(Bmob.ERROR_NO_OBJECT_ID, "objectId is null."));
				}
			});
			return;
		}
		Bmob.request("PUT", Bmob.BASE_URL + getTableName() + "/" + objectId, toJson(this).toJSONString(), new Bmob.Reply() {
			@Override
			public void onReply(JSONObject json, BmobException e) {
				if (listener != null) listener.done(e);
			}
		});
	}

	/** The subclass's non-static fields that hold a value, BmobDate as a Bmob date object. */
	static JSONObject toJson(BmobObject object) {
		JSONObject json = new JSONObject();
		try {
			for (Field field : dataFields(object.getClass())) {
				Object value = field.get(object);
				if (value == null) continue;
				json.put(field.getName(), toJsonValue(value));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return json;
	}

	static Object toJsonValue(Object value) {
		if (value instanceof BmobDate) {
			JSONObject date = new JSONObject();
			date.put("__type", "Date");
			date.put("iso", ((BmobDate) value).getDate());
			return date;
		}
		return JSON.toJSON(value);
	}

	static <T> T fromJson(Class<T> type, JSONObject json) throws Exception {
		java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		T object = constructor.newInstance();
		for (Field field : dataFields(type)) {
			if (!json.containsKey(field.getName())) continue;
			Object value = json.get(field.getName());
			if (value == null) continue;
			if (field.getType() == BmobDate.class) {
				String iso = value instanceof JSONObject ? ((JSONObject) value).getString("iso") : value.toString();
				field.set(object, BmobDate.createBmobDate("yyyy-MM-dd HH:mm:ss", iso));
			} else {
				field.set(object, TypeUtils.cast(value, field.getGenericType(), ParserConfig.getGlobalInstance()));
			}
		}
		((BmobObject) object).objectId = json.getString("objectId");
		return object;
	}

	private static List<Field> dataFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != BmobObject.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
