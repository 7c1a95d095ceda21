// Stand-in server for the app's servers: answers every path the app calls from the Store.
// API style {"Result","Data"}, shop style plain JSON with a `data` JSON param, PNS/chat, Bmob, POI, pages, images.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.*;
import javax.imageio.ImageIO;
import server.StubServer.Req;
import server.StubServer.Res;

@SuppressWarnings("unchecked")
public class Handlers {
	static final String[] STAGES = {"", "备孕期", "怀孕期", "保胎期", "分娩中", "产后"};

	// ---- small helpers ----
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String s(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return o == null ? "" : o.toString();
	}

	static double d(Object o) {
		try { return Double.parseDouble(s(o).trim()); } catch (Exception e) { return 0; }
	}

	static long l(Object o) { return (long) d(o); }

	static int cmp(Object a, Object b) {
		if (a instanceof Map) a = ((Map<?, ?>) a).get("iso");
		if (b instanceof Map) b = ((Map<?, ?>) b).get("iso");
		String x = s(a), y = s(b);
		if (x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?")) return Double.compare(d(x), d(y));
		return x.compareTo(y);
	}

	static boolean eq(Object a, Object b) { return cmp(a, b) == 0; }

	static boolean none(String v) { return v == null || v.isEmpty() || v.equals("0"); }

	static Map<String, Object> pub(Map<String, Object> r) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : r.entrySet()) if (!e.getKey().startsWith("_")) o.put(e.getKey(), e.getValue());
		return o;
	}

	static List<Object> pubs(List<Map<String, Object>> l) {
		List<Object> o = new ArrayList<>();
		for (Map<String, Object> r : l) o.add(pub(r));
		return o;
	}

	static <T> List<T> page(List<T> l, Req r) {
		long i = l(r.p("PageIndex")), n = l(r.p("PageSize"));
		if (i < 1 || n < 1) return l;
		long from = (i - 1) * n;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList((int) from, (int) Math.min(l.size(), from + n)));
	}

	static <T> List<T> rev(List<T> l) { List<T> o = new ArrayList<>(l); Collections.reverse(o); return o; }

	static Res ok(Object data) { return res("1", data); }
	static Res res(String code, Object data) { return Res.json(m("Result", code, "Data", data)); }
	static Res bool(boolean b) { return Res.json(m("result", b)); }

	static Map<String, Object> auth(Store st, Req r) {
		Map<String, Object> u = st.one("users", "UserId", r.p("UserId"));
		return u != null && s(u.get("_pwd")).equalsIgnoreCase(r.p("Password")) ? u : null;
	}

	static Res png(String seed) {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		int c = seed.hashCode() & 0xffffff;
		for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, c);
		return image(img);
	}

	static Res image(BufferedImage img) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", b); } catch (Exception e) { throw new RuntimeException(e); }
		return new Res("image/png", b.toByteArray());
	}

	static Res notFound(String what) {
		Res r = Res.html("未找到", what);
		r.status = 404;
		return r;
	}

	static Res handle(Store st, Req r) {
		synchronized (st) {
			String p = r.path.toLowerCase();
			if (p.startsWith("/bmob/classes/")) return bmob(st, r);
			if (p.equals("/place/search")) return poi(st, r);
			if (p.startsWith("/external/pns/support/")) return pns(st, r, p.split("/")[4]);
			if (p.startsWith("/external/chat/support/")) return chat(st, r, p.substring(p.lastIndexOf('/') + 1));
			if (p.endsWith("validate-code.htm") || p.endsWith("send-register-message-full.htm")) return captcha(st, r, p);
			if (p.endsWith("app_version.jsp")) return Res.json(st.rows("versions").get(st.rows("versions").size() - 1));
			if (p.endsWith(".htm") || p.endsWith(".jsp")) return Shop.shop(st, r, p.substring(p.lastIndexOf('/') + 1), Json.obj(r.p("data")));
			Res res = api(st, r, p);
			return res != null ? res : statics(st, r, p);
		}
	}

	// ---- captcha and SMS ----
	static String sms(Store st, String phone, String type) {
		String c = st.code(6);
		st.sms.put(phone, c);
		st.sms.put(phone + "/" + type, c);
		System.out.println("[stub server] SMS code for " + phone + " (type " + type + "): " + c);
		return c;
	}

	static Res captcha(Store st, Req r, String p) {
		String sid = r.cookie("STUBSID");
		if (p.endsWith("/validate-code.htm")) {
			String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789", code = "";
			for (int i = 0; i < 4; i++) code += abc.charAt(st.rnd.nextInt(abc.length()));
			if (sid.isEmpty()) sid = Long.toHexString(st.rnd.nextLong());
			st.captchas.put(sid, code);
			st.captcha = code;
			System.out.println("[stub server] captcha: " + code);
			BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 80; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, (code.charAt(x / 20) * 0x10305) & 0xffffff);
			Res res = image(img);
			res.headers.put("Set-Cookie", "STUBSID=" + sid + "; Path=/");
			return res;
		}
		String code = st.captchas.getOrDefault(sid, st.captcha);
		if (p.endsWith("get-validate-code.htm")) return Res.text("text/plain;charset=UTF-8", code);
		if (code.isEmpty() || !code.equals(r.p("ValidateCode"))) return Res.text("text/plain;charset=UTF-8", "");
		return smsRequest(st, r);
	}

	static Res smsRequest(Store st, Req r) {
		String phone = r.p("PhoneNumber"), type = r.p("Type");
		if (!phone.matches("\\d{6,15}")) return res("0", "手机号不正确");
		boolean exists = st.user(phone) != null;
		if (type.equals("1") && exists) return res("-1", "该号码已注册");
		if (!type.equals("1") && !exists) return res("-1", "该号码未注册");
		String c = sms(st, phone, type);
		return r.path.toLowerCase().endsWith(".htm") ? ok("短信验证码已发送") : ok(c);
	}

	// ---- API style ----
	static Map<String, Object> doctorOut(Store st, Map<String, Object> d, Object uid) {
		Map<String, Object> o = pub(d), main = st.one("places", "HospitalId", d.get("_hospital"));
		Object id = d.get("DoctorId");
		String ks = s(st.one("departments", "KeShiId", d.get("_ks")).get("KeShiName"));
		o.put("KeShiName", ks);
		o.put("HospitalName", main.get("HospitalName"));
		o.put("Url", "http://www.health-app.example/API/Hospital?HospitalId=" + main.get("HospitalId"));
		o.put("isStop", s(d.get("isStop")));
		o.put("HealthMoney", d.get("_fee"));
		long[] n = new long[3];
		int att = 0, fav = 0;
		for (Map<String, Object> f : st.all("favs", "ObjectId", id)) {
			if (!eq(f.get("ModuleType"), 2)) continue;
			int t = (int) l(f.get("Type"));
			if (t == 1) { n[0]++; if (eq(f.get("UserId"), uid)) att = 1; }
			if (t == 2) { n[1]++; if (eq(f.get("UserId"), uid)) fav = 1; }
		}
		o.put("Attentions", l(d.get("_fans")) + n[0]);
		o.put("Favours", l(d.get("_likes")) + n[1]);
		o.put("Gifts", st.all("giftlog", "DoctorId", id).size());
		o.put("IsAttention", att);
		o.put("IsFavour", fav);
		List<Object> hs = new ArrayList<>();
		for (Object hid : (List<Object>) d.get("_hospitals")) {
			Map<String, Object> h = st.one("places", "HospitalId", hid);
			boolean hosp = "hospital".equals(h.get("_type"));
			hs.add(m("HospitalId", hid, "HospitalName", h.get("HospitalName"), "KeShiId", hosp ? d.get("_ks") : "", "KeShiName", hosp ? ks : "药店",
					"picUrl", "", "job", d.get("Title"), "jobCaste", d.get("Position"), "specialty", d.get("GoodAt")));
		}
		o.put("Hospitals", hs);
		o.put("Orders", pubs(st.all("schedules", "DoctorId", id)));
		return o;
	}

	static Map<String, Object> articleOut(Store st, Map<String, Object> a, Object uid) {
		Map<String, Object> o = pub(a);
		int n = 0, mine = 0;
		for (Map<String, Object> f : st.all("favs", "ObjectId", a.get("Id")))
			if (eq(f.get("Type"), 3)) { n++; if (eq(f.get("UserId"), uid)) mine = 1; }
		o.put("CollectCount", l(a.get("_count")) + n);
		o.put("IsCollect", mine);
		o.put("Url", "http://www.health-app.example/API/Article?ArticleId=" + a.get("Id"));
		return o;
	}

	static Map<String, Object> postOut(Store st, Map<String, Object> p) {
		Map<String, Object> o = pub(p), u = st.one("users", "UserId", p.get("UserId")), d = st.one("doctors", "DoctorId", p.get("DoctorId"));
		String stage = u == null ? "" : STAGES[(int) Math.min(5, Math.max(0, l(u.get("Stage"))))];
		String name = u == null ? s(p.get("_name")) : s(u.get("UserName"));
		o.put("UserName", name.isEmpty() ? "匿名" : name);
		o.put("Stage", stage);
		o.put("MotherStage", stage);
		o.put("MotherPictrue", u == null ? "" : u.get("Pictrue"));
		o.put("DoctorName", d == null ? "" : d.get("Name"));
		return o;
	}

	static void spend(Store st, Map<String, Object> u, long amount, String type, String note) {
		u.put("HealthMoney", l(u.get("HealthMoney")) - amount);
		st.add("spends", m("UserId", u.get("UserId"), "ptid", u.get("UserId"), "type", type, "HealthMoney", (amount > 0 ? "-" : "+") + Math.abs(amount),
				"Beizhu", note, "CreatedOn", Store.now()));
	}

	static String upload(Store st, Req r, String name) {
		for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
			String fn = r.fileNames.getOrDefault(f.getKey(), ""), ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
			String path = "/upload/" + name + "_" + st.next("files") + ext.toLowerCase();
			st.files.put(path, f.getValue());
			return path;
		}
		return null;
	}

	static Res api(Store st, Req r, String p) {
		Map<String, Object> u;
		String uid = r.p("UserId");
		switch (p) {
		case "/user/login":
			u = st.user(r.p("PhoneNumber"));
			if (u == null || !s(u.get("_pwd")).equalsIgnoreCase(r.p("Password"))) return res("0", "用户名或密码错误");
			u.put("_client", r.p("ClientId"));
			return ok(pub(u));
		case "/user/register":
			if (st.user(r.p("PhoneNumber")) != null) return res("-1", "该号码已注册");
			String c = st.sms.get(r.p("PhoneNumber") + "/1");
			if (c == null || !c.equals(r.p("VerificationCode"))) return res("0", "验证码错误");
			if (!r.p("Password").matches("[0-9a-fA-F]{32}")) return res("0", "密码不正确");
			st.addUser(r.p("PhoneNumber"), "").put("_pwd", r.p("Password").toLowerCase());
			return ok("注册成功");
		case "/user/getverificationcode":
		case "/doctor/getverificationcode":
			return smsRequest(st, r);
		case "/user/resetpassword":
		case "/doctor/resetpassword":
			u = st.user(r.p("PhoneNumber"));
			c = st.sms.get(r.p("PhoneNumber") + "/2");
			if (u == null || c == null || !c.equals(r.p("VerificationCode")) || r.p("NewPassword").isEmpty()) return res("0", "验证码错误");
			u.put("_pwd", r.p("NewPassword").toLowerCase());
			st.sms.remove(r.p("PhoneNumber") + "/2");
			return ok("密码已重置");
		case "/user/updatepassword":
		case "/doctor/updatepassword":
			u = st.one("users", "UserId", uid);
			if (u == null || !s(u.get("_pwd")).equalsIgnoreCase(r.p("Oldpassword")) || r.p("NewPassword").isEmpty()) return res("0", "原密码错误");
			u.put("_pwd", r.p("NewPassword").toLowerCase());
			return ok("修改成功");
		case "/user/update":
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			for (String k : new String[] {"UserName", "IdNum", "Birthday", "Email", "ProvinceId", "CityId"})
				if (r.params.containsKey(k)) u.put(k, r.p(k));
			for (String k : new String[] {"Sex", "Stage"}) if (r.params.containsKey(k)) u.put(k, l(r.p(k)));
			Map<String, Object> pr = st.one("provinces", "ProvinceId", u.get("ProvinceId")), ci = st.one("cities", "CityId", u.get("CityId"));
			u.put("Province", pr == null ? "" : pr.get("ProvinceName"));
			u.put("City", ci == null ? "" : ci.get("CityName"));
			String pic = r.p("HaveFile").equals("0") ? null : upload(st, r, "user" + uid);
			if (pic != null) u.put("Pictrue", pic);
			u.put("IsPerfect", s(u.get("UserName")).isEmpty() || s(u.get("IdNum")).isEmpty() ? 0L : 1L);
			return ok("修改成功");
		case "/user/savetemperature":
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			double t = d(r.p("Temperature"));
			if (t < 30 || t > 42 || r.p("Date").isEmpty()) return res("0", "体温数据不正确");
			st.add("temps", m("UserId", uid, "Date", r.p("Date"), "Temperature", r.p("Temperature")));
			return ok("保存成功");
		case "/user/getpayorders":
		case "/user/getconsumes":
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			return ok(page(pubs(rev(st.all(p.endsWith("payorders") ? "pays" : "spends", "UserId", uid))), r));
		case "/user/agreeordersend": {
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			Map<String, Object> ref = st.one("referrals", "OrderSendId", r.p("OrderSendId"));
			if (ref == null || !eq(ref.get("UserId"), uid) || l(ref.get("Status")) != 0) return res("0", "转诊不存在或已处理");
			if (r.p("Type").equals("1")) {
				long fee = l(ref.get("HealthMoney"));
				if (l(u.get("HealthMoney")) < fee) return res("2", "健康币不足");
				if (fee > 0) spend(st, u, fee, "转诊", "接受转诊");
				ref.put("Status", 1L);
			} else ref.put("Status", 2L);
			return ok("操作成功");
		}
		case "/doctor/get": {
			Map<String, Object> d = st.one("doctors", "DoctorId", r.p("DoctorId"));
			return d == null ? res("0", "医生不存在") : ok(doctorOut(st, d, uid));
		}
		case "/doctor/list": {
			List<Object> l = new ArrayList<>();
			String kw = r.p("KeyWord"), name = r.p("Doctor");
			for (Map<String, Object> d : st.rows("doctors")) {
				Map<String, Object> o = doctorOut(st, d, uid);
				if (!none(r.p("ProvinceId")) && !eq(d.get("_province"), r.p("ProvinceId"))) continue;
				if (!none(r.p("CityId")) && !eq(d.get("_city"), r.p("CityId"))) continue;
				if (!none(r.p("HospitalId")) && !s(d.get("_hospitals")).matches(".*\\b" + r.p("HospitalId") + "\\b.*")) continue;
				if (!none(r.p("KSID")) && !eq(d.get("_ks"), r.p("KSID"))) continue;
				if (!none(kw) && !(s(o.get("GoodAt")) + o.get("Name") + o.get("KeShiName") + o.get("Position")).contains(kw)) continue;
				if (!none(name) && !s(o.get("Name")).contains(name)) continue;
				l.add(o);
			}
			return ok(page(l, r));
		}
		case "/banner/list":
			return ok(pubs(st.rows("banners")));
		case "/common/getprovincelist": {
			List<Object> ps = new ArrayList<>();
			for (Map<String, Object> pv : st.rows("provinces")) {
				List<Object> cs = new ArrayList<>();
				for (Map<String, Object> cy : st.all("cities", "_province", pv.get("ProvinceId"))) {
					List<Object> hs = new ArrayList<>();
					for (Map<String, Object> h : st.all("places", "_city", cy.get("CityId"))) {
						if (!"hospital".equals(h.get("_type"))) continue;
						List<Object> ks = new ArrayList<>();
						for (Object k : (List<Object>) h.get("_ks")) ks.add(pub(st.one("departments", "KeShiId", k)));
						hs.add(m("HospitalId", h.get("HospitalId"), "HospitalName", h.get("HospitalName"), "KeShis", ks));
					}
					cs.add(m("CityId", cy.get("CityId"), "CityName", cy.get("CityName"), "Hospitals", hs));
				}
				ps.add(m("ProvinceId", pv.get("ProvinceId"), "ProvinceName", pv.get("ProvinceName"), "Citys", cs));
			}
			return ok(ps);
		}
		case "/v2/favorite/favorite":
		case "/favorite/unfavorite": {
			if ((u = auth(st, r)) == null) return res("0", "请先登录");
			String type = r.p("Type"), obj = r.p("ObjectId");
			boolean doctor = !type.equals("3");
			if (doctor ? st.one("doctors", "DoctorId", obj) == null : st.one("articles", "Id", obj) == null) return res("0", "对象不存在");
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> f : st.all("favs", "UserId", uid)) if (eq(f.get("Type"), type) && eq(f.get("ObjectId"), obj)) mine.add(f);
			if (p.startsWith("/v2")) {
				if (mine.isEmpty()) st.add("favs", m("UserId", uid, "Type", l(type), "ModuleType", doctor ? 2L : 1L, "ObjectId", obj, "CreatedOn", Store.now()));
				if (type.equals("1")) u.put("FavoriteDoctorId", obj);
				return ok(type.equals("1") ? "关注成功" : type.equals("2") ? "点赞成功" : "收藏成功");
			}
			st.rows("favs").removeAll(mine);
			if (type.equals("1") && eq(u.get("FavoriteDoctorId"), obj)) {
				u.put("FavoriteDoctorId", "");
				for (Map<String, Object> f : st.all("favs", "UserId", uid)) if (eq(f.get("Type"), 1)) u.put("FavoriteDoctorId", s(f.get("ObjectId")));
			}
			return ok("已取消");
		}
		case "/favorite/doctorlist": {
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> f : rev(st.all("favs", "UserId", uid))) {
				if (!eq(f.get("Type"), r.p("Type").isEmpty() ? "1" : r.p("Type")) || !eq(f.get("ModuleType"), 2)) continue;
				Map<String, Object> o = doctorOut(st, st.one("doctors", "DoctorId", f.get("ObjectId")), uid);
				l.add(m("dcid", o.get("DoctorId"), "fvid", f.get("fvid"), "u_pid", uid, "u_did", o.get("DoctorId"), "obj_doctorid", o.get("DoctorId"),
						"ActionType", f.get("Type"), "Name", o.get("Name"), "PictrueUrl", o.get("PictrueUrl"), "Title", o.get("Title"), "Position", o.get("Position"),
						"GoodAt", o.get("GoodAt"), "HopInformation", o.get("HospitalName"), "Favours", o.get("Favours"), "Attentions", o.get("Attentions"),
						"Gifts", o.get("Gifts"), "ViewCounts", o.get("Attentions"), "Hospitals", o.get("Hospitals")));
			}
			return ok(page(l, r));
		}
		case "/favorite/articlelist": {
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> f : rev(st.all("favs", "UserId", uid))) {
				if (!eq(f.get("Type"), 3)) continue;
				Map<String, Object> o = articleOut(st, st.one("articles", "Id", f.get("ObjectId")), uid);
				o.put("Fvid", f.get("fvid"));
				l.add(o);
			}
			return ok(page(l, r));
		}
		case "/article/collectstate":
			for (Map<String, Object> f : st.all("favs", "UserId", uid))
				if (eq(f.get("Type"), 3) && eq(f.get("ObjectId"), r.p("ArticleId"))) return ok("已收藏");
			return res("0", "未收藏");
		case "/article/list":
		case "/doctor/articletlist": {
			List<Object> l = new ArrayList<>();
			boolean byDoctor = p.startsWith("/doctor");
			for (Map<String, Object> a : rev(st.rows("articles")))
				if (byDoctor ? eq(a.get("_doctor"), r.p("DoctorId")) : (none(r.p("ClassId")) ? l(a.get("_class")) > 0 : eq(a.get("_class"), r.p("ClassId"))))
					l.add(articleOut(st, a, uid));
			return ok(page(l, r));
		}
		case "/messageboard/list":
		case "/messageboard/listformyselft": {
			boolean doctor = p.endsWith("/list") || r.p("UserType").equals("2");
			if (!doctor && auth(st, r) == null) return res("0", "用户验证失败");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> ps : rev(st.rows("posts"))) {
				if (!eq(ps.get(doctor ? "DoctorId" : "UserId"), uid)) continue;
				String ir = r.p("IsReply");
				if ((ir.equals("1") && l(ps.get("IsReply")) != 1) || (ir.equals("0") && l(ps.get("IsReply")) == 1)) continue;
				l.add(postOut(st, ps));
			}
			return ok(page(l, r));
		}
		case "/messageboard/add":
			if (auth(st, r) == null) return res("0", "用户验证失败");
			if (st.one("doctors", "DoctorId", r.p("DoctorId")) == null || r.p("Content").trim().isEmpty()) return res("0", "内容不能为空");
			st.add("posts", m("UserId", l(uid), "DoctorId", l(r.p("DoctorId")), "Title", r.p("Title"), "Content", r.p("Content"), "CreatedOn", Store.now(),
					"Reply", "", "Replydate", "", "IsReply", 0L));
			return ok("提交成功");
		case "/gift/list":
			return ok(pubs(st.rows("gifts")));
		case "/gift/addgift": {
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			Map<String, Object> g = st.one("gifts", "GiftId", r.p("GiftId")), d = st.one("doctors", "DoctorId", r.p("DoctorId"));
			if (g == null || d == null) return res("0", "礼物或医生不存在");
			long money = l(g.get("Money"));
			if (l(u.get("HealthMoney")) < money) return res("0", "健康币余额不足");
			spend(st, u, money, "赠送礼物", "赠送" + d.get("Name") + "医生" + g.get("Name"));
			st.add("giftlog", m("GiftId", g.get("GiftId"), "DoctorId", d.get("DoctorId"), "UserId", uid, "CreatedOnStr", Store.now()));
			return ok("赠送成功");
		}
		case "/gift/getgiftsbydocid": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> x : rev(st.all("giftlog", "DoctorId", r.p("DoctorId")))) {
				Map<String, Object> o = pub(st.one("gifts", "GiftId", x.get("GiftId")));
				o.put("dgid", x.get("dgid"));
				o.put("PatientName", st.one("users", "UserId", x.get("UserId")).get("UserName"));
				o.put("CreatedOnStr", x.get("CreatedOnStr"));
				l.add(o);
			}
			return ok(page(l, r));
		}
		case "/systemmessage/usermessagelist":
		case "/systemmessage/doctormessagelist": {
			boolean doc = p.endsWith("doctormessagelist");
			if (!doc && auth(st, r) == null) return res("0", "用户验证失败");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> x : rev(st.all("inbox", doc ? "DoctorId" : "UserId", doc ? r.p("DoctorId") : uid)))
				if (r.p("IsRead").isEmpty() || eq(x.get("IsRead"), r.p("IsRead"))) l.add(pub(x));
			return ok(page(l, r));
		}
		case "/systemmessage/userread": {
			if (auth(st, r) == null) return res("0", "用户验证失败");
			Map<String, Object> x = st.one("inbox", "MyMessageId", r.p("MyMessageId"));
			if (x == null || !eq(x.get("UserId"), uid)) return res("0", "消息不存在");
			x.put("IsRead", 1L);
			return ok("已读");
		}
		case "/systemmessage/adduseraetroaction":
		case "/systemmessage/adddoctoraetroaction":
			if (auth(st, r) == null || r.p("Content").trim().isEmpty()) return res("0", "提交失败");
			st.add("feedback", m("UserId", uid, "DoctorId", r.p("DoctorId"), "Title", r.p("Title"), "Content", r.p("Content"), "CreatedOn", Store.now()));
			return ok("感谢您的反馈");
		case "/order/add": {
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			Map<String, Object> sc = st.one("schedules", "OrderScheduleId", r.p("OrderScheduleId"));
			if (sc == null || s(sc.get("isStop")).equals("1")) return res("0", "该排班已停诊");
			if (l(sc.get("RemainCount")) <= 0) return res("0", "号源已满");
			long fee = l(sc.get("HealthMoney"));
			if (l(u.get("HealthMoney")) < fee) return res("2", "健康币不足");
			if (fee > 0) spend(st, u, fee, "预约挂号", "预约" + sc.get("DoctorName") + "医生");
			sc.put("RemainCount", l(sc.get("RemainCount")) - 1);
			String no = "YY" + Store.fmt(new Date(), "yyyyMMddHHmmss") + st.next("orderNo");
			st.add("bookings", m("UserId", uid, "_schedule", sc.get("OrderScheduleId"), "_fee", fee, "title", sc.get("DoctorName") + " " + sc.get("Title"),
					"status", 1L, "doctorName", sc.get("DoctorName"), "hospitalName", sc.get("Hospital"), "departName", sc.get("KeShi"), "orderNo", no,
					"hospitalId", sc.get("HospitalId"), "visitDate", sc.get("VisitDate")));
			return ok(no);
		}
		case "/order/list": {
			if (auth(st, r) == null) return res("0", "用户验证失败");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> b : rev(st.all("bookings", "UserId", uid)))
				if (r.p("Status").isEmpty() || r.p("Status").equals("-1") || eq(b.get("status"), r.p("Status"))) l.add(pub(b));
			return ok(page(l, r));
		}
		case "/order/uploadticket": {
			if (auth(st, r) == null) return res("0", "用户验证失败");
			Map<String, Object> b = st.one("bookings", "id", r.p("OrderId"));
			if (b == null || !eq(b.get("UserId"), uid) || l(b.get("status")) != 1) return res("0", "该预约不能上传凭证");
			String path = upload(st, r, "ticket" + uid);
			if (path == null) return res("0", "请选择图片");
			b.put("_ticket", path);
			b.put("status", 2L);
			return ok("上传成功");
		}
		case "/seekhelp/add":
			if (auth(st, r) == null || r.p("Content").trim().isEmpty()) return res("0", "提交失败");
			st.add("help", m("UserId", uid, "Title", r.p("Title"), "Content", r.p("Content"), "Phone", r.p("Phone"), "CreatedOn", Store.now()));
			return ok("提交成功");
		case "/order/cancel": {
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			Map<String, Object> b = st.one("bookings", "id", r.p("OrderId"));
			if (b == null || !eq(b.get("UserId"), uid) || l(b.get("status")) != 1) return res("0", "该预约不能取消");
			b.put("status", 5L);
			Map<String, Object> sc = st.one("schedules", "OrderScheduleId", b.get("_schedule"));
			if (sc != null) sc.put("RemainCount", l(sc.get("RemainCount")) + 1);
			if (l(b.get("_fee")) > 0) spend(st, u, -l(b.get("_fee")), "退款", "取消预约退款");
			return ok("取消成功");
		}
		case "/emr/list":
			if (auth(st, r) == null) return res("0", "用户验证失败");
			return ok(page(pubs(rev(st.all("emrs", "UserId", uid))), r));
		case "/emr/delete": {
			if (auth(st, r) == null) return res("0", "用户验证失败");
			Map<String, Object> e = st.one("emrs", "mrid", r.p("MrId"));
			if (e == null || !eq(e.get("UserId"), uid)) return res("0", "记录不存在");
			st.rows("emrs").remove(e);
			return ok("删除成功");
		}
		case "/emr/add": {
			if ((u = auth(st, r)) == null) return res("0", "用户验证失败");
			String path = upload(st, r, "emr" + uid);
			if (path == null) return res("0", "请选择图片");
			Map<String, Object> d = st.one("doctors", "DoctorId", r.p("DoctorId"));
			Map<String, Object> e = st.add("emrs", m("UserId", uid, "UserName", u.get("UserName"), "RecordDate",
					r.p("RecordDate").isEmpty() ? Store.fmt(new Date(), "yyyy/M/d") : r.p("RecordDate"), "Stage", r.p("Stage"),
					"RecordTitle", r.p("RecordTitle"), "RecordType", r.p("RecordType"), "DoctorName", d == null ? "" : d.get("Name"), "PhotoPath", path, "CreatedOn", Store.now()));
			return ok(s(e.get("mrid")));
		}
		case "/api/gethospital.ashx": {
			Map<String, Object> h = st.one("places", "HospitalId", r.p("hpid"));
			if (h == null) return Res.text("text/plain;charset=UTF-8", "");
			Map<String, Object> cy = st.one("cities", "CityId", h.get("_city"));
			return Res.json(m("latitude", h.get("lat"), "longitude", h.get("lng"), "city", cy.get("CityName"), "name", h.get("HospitalName")));
		}
		// ---- web pages ----
		case "/api/article": {
			Map<String, Object> a = st.one("articles", "Id", r.p("ArticleId"));
			return a == null ? notFound("文章不存在") : Res.html(s(a.get("Title")), "<p>" + a.get("Author") + " " + a.get("ArticleDate") + "</p><p>" + a.get("_body") + "</p>");
		}
		case "/api/temperature": {
			StringBuilder b = new StringBuilder("<table>");
			for (Map<String, Object> x : st.all("temps", "UserId", uid)) b.append("<tr><td>").append(x.get("Date")).append("</td><td>").append(x.get("Temperature")).append("℃</td></tr>");
			return Res.html("体温记录", b.append("</table>").toString());
		}
		case "/api/pinggu":
			u = st.one("users", "UserId", uid);
			return u == null ? notFound("用户不存在") : Res.html("健康评估", "<p>" + u.get("UserName") + "，当前阶段：" + STAGES[(int) Math.min(5, l(u.get("Stage")))] + "</p>");
		case "/api/hospital": {
			Map<String, Object> h = st.one("places", "HospitalId", r.p("HospitalId"));
			return h == null ? notFound("医院不存在") : Res.html(s(h.get("HospitalName")), "<p>地址：" + h.get("address") + "</p>");
		}
		case "/quickpay/index":
			if ((u = auth(st, r)) == null) return notFound("用户验证失败");
			return Res.html("健康币充值", "<p>" + u.get("UserName") + "，当前健康币：" + s(u.get("HealthMoney")) + "</p><p>在线支付暂不可用</p>");
		default:
			return null;
		}
	}

	// ---- static files, images, streams ----
	static Res statics(Store st, Req r, String p) {
		byte[] f = st.files.get(p);
		if (f != null) return new Res(p.endsWith(".png") ? "image/png" : p.endsWith(".amr") ? "audio/amr" : "image/jpeg", f);
		if (p.endsWith(".m3u8")) return Res.text("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n"
				+ p.replaceAll(".*/live/|.*/vod/", "").replace('/', '-') + ".ts\n#EXT-X-ENDLIST\n");
		if (p.matches(".*\\.(png|jpe?g|gif|bmp|webp)") || p.contains("/images/") || p.startsWith("/upload/")) return png(p);
		return notFound(r.path);
	}

	// ---- PNS ----
	static Res pns(Store st, Req r, String action) {
		String tok = r.p("deviceToken"), id = r.p("id");
		switch (action) {
		case "register-device":
		case "register-user":
			if (tok.isEmpty()) return Res.json(m("isSuccess", false, "message", "缺少deviceToken"));
			if (st.one("devices", "deviceToken", tok) == null) st.add("devices", m("deviceToken", tok, "deviceType", r.p("deviceType")));
			if (action.equals("register-user")) {
				if (id.isEmpty()) return Res.json(m("isSuccess", false, "message", "缺少id"));
				for (Map<String, Object> x : st.all("regs", "deviceToken", tok)) st.rows("regs").remove(x);
				st.add("regs", m("id", id, "name", r.p("name"), "deviceToken", tok));
			}
			return Res.json(m("isSuccess", true));
		case "unregister-user":
			for (Map<String, Object> x : st.all("regs", "deviceToken", tok)) if (eq(x.get("id"), id)) st.rows("regs").remove(x);
			return Res.json(m("isSuccess", true));
		case "pull-notifies": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> x : st.all("pending", "deviceToken", tok)) {
				l.add(m("alert", m("title", x.get("title"), "body", x.get("body"))));
				st.rows("pending").remove(x);
			}
			return Res.json(l);
		}
		default:
			return Res.json(m("isSuccess", false, "message", "未知操作 " + action));
		}
	}

	// ---- chat ----
	static Res chat(Store st, Req r, String name) {
		Map<String, Object> data = Json.obj(r.p("data"));
		switch (name) {
		case "simply-pull-chat-messages.json": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : st.all("messages", "toUserId", data.get("toUserId")))
				if (l(x.get("createTime")) >= l(data.get("timestamp"))) {
					Map<String, Object> o = pub(x);
					o.remove("id");
					o.put("isRead", "0");
					l.add(o);
				}
			l.sort((a, b) -> Long.compare(l(a.get("createTime")), l(b.get("createTime"))));
			return Res.json(l);
		}
		case "simply-send-chat-message.json": {
			Object mo = data.get("message");
			if (!(mo instanceof Map) || s(((Map<?, ?>) mo).get("userId")).isEmpty()) return Res.json(m("isSuccess", false, "message", "消息不完整"));
			List<Object> users = data.get("users") instanceof List ? (List<Object>) data.get("users") : new ArrayList<>();
			if (users.isEmpty()) users.add(m("userId", ((Map<?, ?>) mo).get("toUserId")));
			for (Object ru : users) {
				Map<String, Object> msg = new LinkedHashMap<>((Map<String, Object>) mo);
				msg.remove("id");
				msg.remove("sendStatus");
				Map<String, Object> to = ru instanceof Map ? (Map<String, Object>) ru : m("userId", ru);
				if (s(msg.get("toUserId")).isEmpty()) msg.put("toUserId", s(to.containsKey("userId") ? to.get("userId") : to.get("id")));
				if (l(msg.get("createTime")) == 0) msg.put("createTime", System.currentTimeMillis());
				st.add("messages", msg);
			}
			return Res.json(m("isSuccess", true, "message", "已发送"));
		}
		case "simply-upload-media.json": {
			byte[] f = r.files.get("upload");
			if (f == null || f.length == 0) return Res.json(m("isSuccess", false, "message", "没有收到文件"));
			String fn = r.fileNames.getOrDefault("upload", ""), id = "f" + st.next("media");
			String url = id + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : "");
			st.files.put("/external/file/" + url, f);
			return Res.json(m("isSuccess", true, "fileId", id, "mediaUrl", url));
		}
		default:
			return Res.json(m("isSuccess", false, "message", "未知操作 " + name));
		}
	}

	// ---- Bmob objects ----
	static Res bmob(Store st, Req r) {
		String[] seg = r.path.split("/");
		String table = seg.length > 3 ? seg[3] : "";
		Map<String, Object> body = Json.obj(r.bodyText());
		if (r.method.equals("POST")) {
			body.remove("objectId");
			Map<String, Object> o = st.bmobAdd(table, body);
			return Res.json(m("objectId", o.get("objectId"), "createdAt", o.get("createdAt")));
		}
		if (r.method.equals("PUT")) {
			Map<String, Object> o = seg.length > 4 ? st.one("bmob:" + table, "objectId", seg[4]) : null;
			if (o == null) {
				Res res = Res.json(m("code", 101, "error", "object not found"));
				res.status = 404;
				return res;
			}
			body.remove("objectId");
			body.remove("createdAt");
			o.putAll(body);
			o.put("updatedAt", Store.now());
			return Res.json(m("updatedAt", o.get("updatedAt")));
		}
		// Only plain equality and $gt are tested here, whereas Bmob's REST API also takes
		// operators such as $lt, $gte, $ne and $in; a map holding any of those falls to the
		// equality branch and is compared through its iso entry.
		Map<String, Object> where = Json.obj(r.p("where"));
		List<Map<String, Object>> l = new ArrayList<>();
		next:
		for (Map<String, Object> o : st.bmob(table)) {
			for (Map.Entry<String, Object> w : where.entrySet()) {
				Object v = w.getValue();
				if (v instanceof Map && ((Map<?, ?>) v).containsKey("$gt")) {
					if (cmp(o.get(w.getKey()), ((Map<?, ?>) v).get("$gt")) <= 0) continue next;
				} else if (!eq(o.get(w.getKey()), v)) continue next;
			}
			l.add(o);
		}
		String order = r.p("order");
		if (!order.isEmpty()) {
			String f = order.replace("-", "");
			l.sort((a, b) -> cmp(a.get(f), b.get(f)) * (order.startsWith("-") ? -1 : 1));
		}
		// Without a limit every match is returned, and skip is never read, whereas Bmob applies a
		// default limit and honours skip.
		int lim = (int) l(r.p("limit"));
		if (lim > 0 && l.size() > lim) l = l.subList(0, lim);
		return Res.json(m("results", l));
	}

	// ---- POI search ----
	static Res poi(Store st, Req r) {
		double lat = d(r.p("lat")), lng = d(r.p("lng")), radius = d(r.p("radius"));
		String q = r.p("query");
		List<Object[]> hits = new ArrayList<>();
		for (Map<String, Object> h : st.rows("places")) {
			String kind = s(h.get("_type")), words = kind.equals("hospital") ? "医院" : kind.equals("pharmacy") ? "药店药房" : "停车场";
			if (!q.isEmpty() && !s(h.get("HospitalName")).contains(q) && !words.contains(q)) continue;
			double dy = (d(h.get("lat")) - lat) * 111195, dx = (d(h.get("lng")) - lng) * 111195 * Math.cos(Math.toRadians(lat));
			double dist = Math.sqrt(dx * dx + dy * dy);
			if (radius > 0 && dist > radius) continue;
			hits.add(new Object[] {dist, m("name", s(h.get("HospitalName")).replace('_', ' '), "address", h.get("address"), "lat", h.get("lat"), "lng", h.get("lng"))});
		}
		hits.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		List<Object> l = new ArrayList<>();
		for (Object[] h : hits) l.add(h[1]);
		return Res.json(m("results", l));
	}
}
