// Stand-in for LitePal's DataSupport (the LitePal ORM is not served): models are stored in the platform SQLite, one table per model class.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A model's table is named after its class (simple name, lower case) and holds an "id" primary key
 * plus one column per declared non-static field of the types the app's models use (String, int,
 * long, float).
 */
public class DataSupport {

	/**
	 * The file name is fixed here, whereas LitePal reads the database name and the list of mapped
	 * classes from litepal.xml.
	 */
	private static final String DB_NAME = "litepal.db";

	private static SQLiteDatabase sDatabase;

	private static Context sDatabaseContext;

	private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

	private long baseObjId;

	/**
	 * Inserts the object on its first save, later saves update the same row. Returns false when
	 * the database refuses the row.
	 */
	public boolean save() {
		synchronized (DataSupport.class) {
			try {
				saveRow(this);
				return true;
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		synchronized (DataSupport.class) {
			SQLiteDatabase db = getDatabase();
			db.beginTransaction();
			try {
				for (T model : collection) {
					saveRow(model);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public static ClusterQuery select(String... columns) {
		return new ClusterQuery().select(columns);
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery().where(conditions);
	}

	// ---- storage ----

	static synchronized SQLiteDatabase getDatabase() {
		Context context = LitePalApplication.getContext();
		if (sDatabase == null || !sDatabase.isOpen() || sDatabaseContext != context) {
			if (sDatabase != null && sDatabase.isOpen()) sDatabase.close();
			sDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			sDatabaseContext = context;
			sTables.clear();
		}
		return sDatabase;
	}

	static String tableName(Class<?> modelClass) {
		return modelClass.getSimpleName().toLowerCase();
	}

	/** Column fields of the model, keyed by lower-case name. */
	static Map<String, Field> columnFields(Class<?> modelClass) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
				if (columnType(field.getType()) == null) continue;
				String key = field.getName().toLowerCase();
				if (fields.containsKey(key)) continue;
				field.setAccessible(true);
				fields.put(key, field);
			}
		}
		return fields;
	}

	/**
	 * Fields of any other type, such as boolean, double or Date, get no column and are neither
	 * saved nor loaded, although LitePal maps those types too.
	 */
	private static String columnType(Class<?> type) {
		if (type == String.class) return "text";
		if (type == int.class || type == long.class) return "integer";
		if (type == float.class) return "real";
		return null;
	}

	/** Creates the model's table, or adds the columns a changed model gained. */
	static void ensureTable(Class<?> modelClass) {
		SQLiteDatabase db = getDatabase();
		if (sTables.contains(modelClass)) return;
		String table = tableName(modelClass);
		Map<String, Field> fields = columnFields(modelClass);
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("pragma table_info(\"" + table + "\")", null);
		try {
			while (cursor.moveToNext()) {
				existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
			}
		} finally {
			cursor.close();
		}
		if (existing.isEmpty()) {
			StringBuilder sql = new StringBuilder("create table \"" + table + "\" (id integer primary key autoincrement");
			for (Field field : fields.values()) {
				sql.append(", \"").append(field.getName()).append("\" ").append(columnType(field.getType()));
			}
			db.execSQL(sql.append(")").toString());
		} else {
			for (Map.Entry<String, Field> entry : fields.entrySet()) {
				if (!existing.contains(entry.getKey())) {
					Field field = entry.getValue();
					db.execSQL("alter table \"" + table + "\" add column \"" + field.getName() + "\" " + columnType(field.getType()));
				}
			}
		}
		sTables.add(modelClass);
	}

	private static void saveRow(DataSupport model) {
		Class<?> modelClass = model.getClass();
		ensureTable(modelClass);
		SQLiteDatabase db = getDatabase();
		String table = tableName(modelClass);
		ContentValues values = new ContentValues();
		try {
			for (Field field : columnFields(modelClass).values()) {
				putValue(values, field.getName(), field.get(model));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (model.baseObjId > 0 && db.update("\"" + table + "\"", values, "id = ?", new String[]{String.valueOf(model.baseObjId)}) > 0) {
			return;
		}
		model.baseObjId = db.insertOrThrow("\"" + table + "\"", null, values);
	}

	private static void putValue(ContentValues values, String key, Object value) {
		if (value == null) values.putNull(key);
		else if (value instanceof String) values.put(key, (String) value);
		else if (value instanceof Float) values.put(key, (Float) value);
		else values.put(key, ((Number) value).longValue());
	}

	/** Builds a model from the current row; columns not selected keep the field's default. */
	static <T> T fromCursor(Class<T> modelClass, Cursor cursor, Map<String, Field> fields) {
		T model = newModel(modelClass);
		try {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String column = cursor.getColumnName(i).toLowerCase();
				if ("id".equals(column)) {
					if (model instanceof DataSupport) ((DataSupport) model).baseObjId = cursor.getLong(i);
					continue;
				}
				Field field = fields.get(column);
				if (field == null || cursor.isNull(i)) continue;
				Class<?> type = field.getType();
				if (type == String.class) field.set(model, cursor.getString(i));
				else if (type == int.class) field.set(model, cursor.getInt(i));
				else if (type == long.class) field.set(model, cursor.getLong(i));
				else if (type == float.class) field.set(model, cursor.getFloat(i));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return model;
	}

	/** Uses the no-argument constructor, else the shortest one with default arguments. */
	private static <T> T newModel(Class<T> modelClass) {
		Constructor<?> best = null;
		for (Constructor<?> constructor : modelClass.getDeclaredConstructors()) {
			if (best == null || constructor.getParameterTypes().length < best.getParameterTypes().length) {
				best = constructor;
			}
		}
		Class<?>[] types = best.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (type == int.class) args[i] = 0;
			else if (type == long.class) args[i] = 0L;
			else if (type == float.class) args[i] = 0f;
		}
		try {
			best.setAccessible(true);
			return modelClass.cast(best.newInstance(args));
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + modelClass.getName(), e);
		}
	}

	static <T> List<T> query(Class<T> modelClass, String[] columns, String[] conditions, String orderBy, String limit) {
		synchronized (DataSupport.class) {
			ensureTable(modelClass);
			Map<String, Field> fields = columnFields(modelClass);
			String[] selection = null;
			if (columns != null && columns.length > 0) {
				selection = new String[columns.length + 1];
				selection[0] = "id";
				System.arraycopy(columns, 0, selection, 1, columns.length);
			}
			Cursor cursor = getDatabase().query("\"" + tableName(modelClass) + "\"", selection, whereClause(conditions),
					whereArgs(conditions), null, null, orderBy, limit);
			List<T> list = new ArrayList<T>();
			try {
				while (cursor.moveToNext()) {
					list.add(fromCursor(modelClass, cursor, fields));
				}
			} finally {
				cursor.close();
			}
			return list;
		}
	}

	static int count(Class<?> modelClass, String[] conditions) {
		synchronized (DataSupport.class) {
			ensureTable(modelClass);
			String where = whereClause(conditions);
			Cursor cursor = getDatabase().rawQuery("select count(1) from \"" + tableName(modelClass) + "\""
					+ (where == null ? "" : " where " + where), whereArgs(conditions));
			try {
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} finally {
				cursor.close();
			}
		}
	}

	private static String whereClause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] whereArgs(String[] conditions) {
		if (conditions == null || conditions.length < 2) return null;
		String[] args = new String[conditions.length - 1];
		System.arraycopy(conditions, 1, args, 0, args.length);
		return args;
	}
}
