// Stand-in server for the app's servers: the store (tables of records, seeded from seed.json) and
// the accessors tests use. Keys starting with '_' are internal and never sent to the app.
package server;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

@SuppressWarnings("unchecked")
public class Store {
	static final Map<String, String> ID = new HashMap<>();
	static {
		String[] k = {"users", "UserId", "favs", "fvid", "posts", "ptsId", "giftlog", "dgid", "pays", "Ptid", "spends", "ptcid",
				"inbox", "MyMessageId", "referrals", "OrderSendId", "emrs", "mrid", "schedules", "OrderScheduleId"};
		for (int i = 0; i < k.length; i += 2) ID.put(k[i], k[i + 1]);
	}
	final Map<String, List<Map<String, Object>>> t = new HashMap<>();
	final Map<String, Long> seq = new HashMap<>();
	final Map<String, String> captchas = new HashMap<>(), sms = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Random rnd = new Random();
	String captcha = "";

	Store() {
		String text;
		try {
			File f = new File("stubs/server/seed.json");
			text = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
					: new String(Store.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException("seed.json not found", e);
		}
		Map<String, Object> seed = Json.obj(text);
		for (Map.Entry<String, Object> e : seed.entrySet()) t.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
		// live sessions relative to today, 20:00 for 90 minutes
		for (Map<String, Object> l : rows("lives")) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, (int) Handlers.l(l.get("_days")));
			c.set(Calendar.HOUR_OF_DAY, 20); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0);
			l.put("startTime", fmt(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
			c.add(Calendar.MINUTE, 90);
			l.put("overTime", fmt(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
			l.put("isLive", false);
		}
		// bookable schedules: the next two days, morning, at each hospital of each doctor
		String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		for (Map<String, Object> d : rows("doctors"))
			for (Object hid : (List<Object>) d.get("_hospitals")) {
				Map<String, Object> h = one("places", "HospitalId", hid);
				if (!"hospital".equals(h.get("_type"))) continue;
				for (int day = 1; day <= 2; day++) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DATE, day);
					String date = fmt(c.getTime(), "yyyy-MM-dd"), wk = week[c.get(Calendar.DAY_OF_WEEK) - 1];
					Map<String, Object> ks = one("departments", "KeShiId", d.get("_ks"));
					add("schedules", Handlers.m("DoctorId", d.get("DoctorId"), "DoctorName", d.get("Name"), "HospitalId", hid,
							"Hospital", h.get("HospitalName"), "KeShiId", d.get("_ks"), "KeShi", ks.get("KeShiName"), "VisitDate", date,
							"WeekNo", wk, "ScheduleType", 1L, "Title", date + " " + wk + " 上午", "RemainCount", 5L,
							"HealthMoney", d.get("_fee"), "isStop", ""));
				}
			}
		for (Map<String, Object> n : rows("notices")) bmobAdd("Notification", new LinkedHashMap<>(n));
	}

	static String fmt(Date d, String f) { return new SimpleDateFormat(f).format(d); }
	static String now() { return fmt(new Date(), "yyyy-MM-dd HH:mm:ss"); }

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	String code(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(rnd.nextInt(10));
		return b.toString();
	}

	// ---- generic tables ----
	public synchronized List<Map<String, Object>> rows(String table) { return t.computeIfAbsent(table, k -> new ArrayList<>()); }

	synchronized Map<String, Object> one(String table, String key, Object val) {
		for (Map<String, Object> r : rows(table)) if (Handlers.eq(r.get(key), val)) return r;
		return null;
	}

	synchronized List<Map<String, Object>> all(String table, String key, Object val) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> r : rows(table)) if (Handlers.eq(r.get(key), val)) l.add(r);
		return l;
	}

	/** Adds a row to a table, giving it the next id (ID key of the table, else "id") unless it has one. */
	public synchronized Map<String, Object> add(String table, Map<String, Object> row) {
		String k = ID.getOrDefault(table, "id");
		if (row.get(k) == null || "".equals(row.get(k))) row.put(k, next(table));
		rows(table).add(row);
		return row;
	}

	synchronized long next(String table) {
		String k = ID.getOrDefault(table, "id");
		long n = seq.computeIfAbsent(table, x -> {
			long m = table.equals("users") ? 1000 : 0;
			for (Map<String, Object> r : rows(table)) m = Math.max(m, Handlers.l(r.get(k)));
			return m;
		}) + 1;
		seq.put(table, n);
		return n;
	}

	synchronized Map<String, Object> bmobAdd(String table, Map<String, Object> o) {
		String ts = now();
		o.put("objectId", Long.toHexString(next("bmob") * 7919 + 0xa000));
		o.put("createdAt", ts);
		o.put("updatedAt", ts);
		rows("bmob:" + table).add(o);
		return o;
	}

	// ---- accessors for tests ----
	/** The captcha text last served (any client). */
	public synchronized String captcha() { return captcha; }

	/** The latest SMS code sent to the phone (register or reset). */
	public synchronized String smsCode(String phone) { return sms.get(phone); }

	/** The stored user record of the phone (live map; keys as the app reads them, plus _phone/_pwd), or null. */
	public synchronized Map<String, Object> user(String phone) { return one("users", "_phone", phone); }

	/** Creates a registered user with the plain password and returns the record. */
	public synchronized Map<String, Object> addUser(String phone, String password) {
		Map<String, Object> u = Handlers.m("_phone", phone, "_pwd", md5(password), "mobile", phone, "UserName", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
				"Pictrue", "", "Birthday", "", "Sex", 0L, "Jobcast", "", "Stage", 1L, "Email", "", "ProvinceId", "", "Province", "", "CityId", "",
				"City", "", "District", "", "HealthMoney", 0L, "IdNum", "", "IsPerfect", 0L, "IsReply", 0L, "FavoriteDoctorId", "");
		add("users", u);
		Object id = u.get("UserId");
		u.put("Url", "http://www.health-app.example/API/Temperature?UserId=" + id);
		u.put("PingGuUrl", "http://www.health-app.example/API/PingGu?UserId=" + id);
		add("inbox", Handlers.m("UserId", id, "Title", "欢迎注册", "Content", "您的账号" + phone + "已注册成功，祝您好孕！", "CreatedBy", "系统消息",
				"CreatedOn", now(), "IsRead", 0L));
		return u;
	}

	/** Credits health coins to a user as a completed recharge (what the payment backend would do). */
	public synchronized void recharge(String phone, long coins) {
		Map<String, Object> u = user(phone);
		u.put("HealthMoney", Handlers.l(u.get("HealthMoney")) + coins);
		add("pays", Handlers.m("UserId", u.get("UserId"), "PayOrderNo", "P" + System.currentTimeMillis(), "Money", String.valueOf(coins),
				"HealthCoin", String.valueOf(coins), "TradeNo", "T" + System.nanoTime(), "CreateDate", now(), "Status", "已支付"));
	}

	/** Queues a PNS notification for a device token or a registered user id ("patient-<id>"); each is pulled once. */
	public synchronized void notify(String id, String title, String body) {
		Set<String> tokens = new LinkedHashSet<>();
		for (Map<String, Object> r : all("regs", "id", id)) tokens.add((String) r.get("deviceToken"));
		if (tokens.isEmpty()) tokens.add(id);
		for (String tok : tokens) add("pending", Handlers.m("deviceToken", tok, "title", title, "body", body));
	}

	/** Stores a chat message from doctor to patient (messageType text/voice/image; content or mediaUrl). */
	public synchronized Map<String, Object> chat(String doctorId, String userId, String type, String content) {
		Map<String, Object> d = one("doctors", "DoctorId", doctorId);
		return add("messages", Handlers.m("chatId", "doctor-" + doctorId + "-patient-" + userId, "chatType", "peer", "userId", "doctor-" + doctorId,
				"toUserId", "patient-" + userId, "messageType", type, "content", "text".equals(type) ? content : "",
				"mediaUrl", "text".equals(type) ? "" : content, "createTime", System.currentTimeMillis(),
				"userImage", d == null ? "" : d.get("PictrueUrl")));
	}

	/** The doctor answers a message-board post (visibility "all" or a user id). */
	public synchronized void reply(Object ptsId, String text, String visibility) {
		Map<String, Object> p = one("posts", "ptsId", ptsId);
		p.put("Reply", text + "##dorretro##" + visibility);
		p.put("Replydate", now());
		p.put("IsReply", 1L);
	}

	/** The objects the Bmob stand-in saved in a table (e.g. "Temperature"). */
	public synchronized List<Map<String, Object>> bmob(String table) { return rows("bmob:" + table); }

	/** The uploaded file stored under a path (e.g. an EMR PhotoPath or a chat mediaUrl), or null. */
	public synchronized byte[] file(String path) { return files.get(path.toLowerCase()); }
}
