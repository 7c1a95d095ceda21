// Stand-in server for the app's servers: the shop-style paths (203.0.113.x:8080, *.htm / *.jsp) with a
// `data` JSON parameter and plain JSON replies: items, basket, orders, addresses, returns, service chat, lives, cases.
package server;

import static server.Handlers.*;

import java.util.*;
import server.StubServer.Req;
import server.StubServer.Res;

@SuppressWarnings("unchecked")
class Shop {
	static Map<String, Object> find(Store st, String table, Object id, Object patientId) {
		Map<String, Object> o = st.one(table, "id", id);
		return o != null && eq(o.get("patientId"), patientId) ? o : null;
	}

	static Map<String, Object> order(Store st, Object patient, Object doctor, List<Object[]> lines) {
		List<Object> items = new ArrayList<>();
		long total = 0;
		for (Object[] x : lines) {
			Map<String, Object> it = (Map<String, Object>) x[0];
			long n = (Long) x[1];
			if (n <= 0 || l(it.get("stockCount")) < n) return m("result", false, "faultReason", it.get("title") + " 库存不足", "orderInfo", null);
		}
		for (Object[] x : lines) {
			Map<String, Object> it = (Map<String, Object>) x[0];
			long n = (Long) x[1];
			it.put("stockCount", l(it.get("stockCount")) - n);
			total += n * l(it.get("settlePrice"));
			items.add(m("itemId", it.get("id"), "thumbSnap", it.get("thumb"), "titleSnap", it.get("title"), "itemCount", n,
					"unitPrice", it.get("settlePrice"), "isSignSnap", it.get("isSign")));
		}
		String name = s(((Map<String, Object>) items.get(0)).get("titleSnap")) + (items.size() > 1 ? "等" + items.size() + "件商品" : "");
		Map<String, Object> o = st.add("orders", m("patientId", patient, "doctorId", doctor, "orderName", name, "orderStatus", 10L, "totalPrice", total,
				"postPrice", 0L, "orderItemInfos", items, "createTime", Store.now()));
		return m("result", true, "faultReason", "", "orderInfo", o);
	}

	static Res shop(Store st, Req r, String name, Map<String, Object> q) {
		Object pid = q.get("patientId");
		boolean known = st.one("users", "UserId", pid) != null;
		switch (name) {
		case "query-recom-shop-item-infos.htm": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> it : st.rows("items")) {
				if (!none(s(q.get("categoryId"))) && !eq(it.get("categoryId"), q.get("categoryId"))) continue;
				if (eq(q.get("recomStatus"), 1) && !s(it.get("_recom")).matches(".*\\b" + s(q.get("doctorId")) + "\\b.*")) continue;
				l.add(pub(it));
			}
			return Res.json(m("itemInfos", l));
		}
		case "query-shop-item-info.htm": {
			Map<String, Object> it = st.one("items", "id", q.get("itemId"));
			return Res.json(it == null ? m("id", 0) : pub(it));
		}
		case "query-shop-item-faqs.htm":
			return Res.json(pubs(st.all("faqs", "shopItemId", q.get("shopItemId"))));
		case "operate-basket-add-item.htm": {
			Map<String, Object> it = st.one("items", "id", q.get("itemId"));
			long n = l(q.get("itemCount"));
			if (!known || it == null || n <= 0) return bool(false);
			Map<String, Object> b = null;
			for (Map<String, Object> x : st.all("baskets", "patientId", pid)) if (eq(x.get("itemId"), it.get("id"))) b = x;
			if (b == null) b = st.add("baskets", m("patientId", pid, "doctorId", q.get("doctorId"), "itemId", it.get("id"), "itemCount", 0L,
					"unitPrice", it.get("settlePrice"), "totalPrice", 0L, "titleSnap", it.get("title"), "thumbSnap", it.get("thumb")));
			b.put("itemCount", l(b.get("itemCount")) + n);
			b.put("totalPrice", l(b.get("itemCount")) * l(b.get("unitPrice")));
			return bool(true);
		}
		case "query-basket.htm":
			return Res.json(pubs(st.all("baskets", "patientId", pid)));
		case "operate-basket-update-item.htm": {
			Map<String, Object> b = find(st, "baskets", q.get("basketItemId"), pid);
			long n = l(q.get("itemCount"));
			if (b == null || n <= 0) return Res.json(m("id", ""));
			b.put("itemCount", n);
			b.put("totalPrice", n * l(b.get("unitPrice")));
			return Res.json(pub(b));
		}
		case "operate-basket-remove-items.htm":
		case "operate-create-shop-order.htm": {
			List<Map<String, Object>> sel = new ArrayList<>();
			if (q.get("basketItemIds") instanceof List)
				for (Object id : (List<Object>) q.get("basketItemIds")) { Map<String, Object> b = find(st, "baskets", id, pid); if (b != null) sel.add(b); }
			if (name.startsWith("operate-basket")) {
				st.rows("baskets").removeAll(sel);
				return Res.json(pubs(st.all("baskets", "patientId", pid)));
			}
			if (sel.isEmpty()) return Res.json(m("result", false, "faultReason", "请选择商品", "orderInfo", null));
			List<Object[]> lines = new ArrayList<>();
			for (Map<String, Object> b : sel) lines.add(new Object[] {st.one("items", "id", b.get("itemId")), l(b.get("itemCount"))});
			Map<String, Object> res = order(st, pid, sel.get(0).get("doctorId"), lines);
			if (Boolean.TRUE.equals(res.get("result"))) st.rows("baskets").removeAll(sel);
			return Res.json(res);
		}
		case "operate-create-quick-shop-order.htm": {
			Map<String, Object> it = st.one("items", "id", q.get("itemId"));
			if (!known || it == null) return Res.json(m("result", false, "faultReason", "商品不存在", "orderInfo", null));
			return Res.json(order(st, pid, q.get("doctorId"), Collections.singletonList(new Object[] {it, l(q.get("itemCount"))})));
		}
		case "operate-update-shop-order.htm": {
			Map<String, Object> o = st.one("orders", "id", q.get("orderId"));
			if (o == null) return Res.json(m());
			for (String k : new String[] {"reciverName", "phone", "shipTo", "provinceId", "provinceName", "cityId", "cityName", "districtId", "districtName"})
				if (q.containsKey(k)) o.put(k, q.get(k));
			long delta = l(q.get("postPrice"));
			o.put("postPrice", l(o.get("postPrice")) + delta);
			o.put("totalPrice", l(o.get("totalPrice")) + delta);
			return Res.json(pub(o));
		}
		case "operate-confirm-shop-order.htm": {
			Map<String, Object> o = find(st, "orders", q.get("orderId"), pid);
			String pm = s(q.get("payMethod"));
			if (pm.isEmpty()) {
				if (o == null) return notFound("订单不存在");
				return Res.html("支付订单", "<p>" + o.get("orderName") + "</p><p>应付：" + l(o.get("totalPrice")) / 100.0 + "元</p>"
						+ "<p>支付宝支付暂不可用</p><a href=\"http://203.0.113.10:8080/alipay-return.htm?out_trade_no=" + o.get("id") + "&is_success=F\">返回</a>");
			}
			if (o == null || l(o.get("orderStatus")) != 10) return Res.text("text/plain;charset=UTF-8", "");
			o.put("payMethod", l(pm));
			if (pm.equals("3")) {
				o.put("orderStatus", 11L);
				return Res.json(m("result", true, "orderId", o.get("id")));
			}
			return Res.text("text/plain;charset=UTF-8", "wx" + Long.toHexString(st.rnd.nextLong() & Long.MAX_VALUE) + o.get("id"));
		}
		case "alipay-return.htm": {
			Map<String, Object> o = st.one("orders", "id", r.p("out_trade_no"));
			boolean paid = o != null && r.p("is_success").equals("T") && l(o.get("orderStatus")) == 10;
			if (paid) o.put("orderStatus", 20L);
			return Res.html(paid ? "支付成功" : "支付未完成", o == null ? "" : "<p>" + o.get("orderName") + "</p>");
		}
		case "query-shop-order-infos.htm":
			return Res.json(pubs(rev(st.all("orders", "patientId", pid))));
		case "operate-change-shop-order-status.htm": {
			Map<String, Object> o = find(st, "orders", q.get("orderId"), pid);
			long to = l(q.get("targetStatus")), from = o == null ? -1 : l(o.get("orderStatus"));
			boolean okay = (to == 0 && (from == 10 || from == 11)) || (to == 40 && (from == 30 || from == 31 || from == 34 || from == 39));
			if (okay) o.put("orderStatus", to);
			return bool(okay);
		}
		case "query-last-reciver-info.htm": {
			List<Map<String, Object>> l = st.all("addresses", "patientId", pid);
			return Res.json(l.isEmpty() ? m() : pub(l.get(l.size() - 1)));
		}
		case "query-reciver-infos.htm":
			return Res.json(pubs(rev(st.all("addresses", "patientId", pid))));
		case "operate-add-reciver-info.htm": {
			if (!known || s(q.get("reciverName")).isEmpty() || s(q.get("phone")).isEmpty() || s(q.get("shipTo")).isEmpty()) return Res.json(m("reciverInfoId", ""));
			Map<String, Object> a = m("patientId", pid);
			for (String k : new String[] {"reciverName", "phone", "shipTo", "provinceId", "provinceName", "cityId", "cityName", "districtId", "districtName"})
				a.put(k, s(q.get(k)));
			for (String k : new String[] {"province", "city", "district"}) {
				Map<String, Object> area = st.one("areas", "id", a.get(k + "Id"));
				if (s(a.get(k + "Name")).isEmpty() && area != null) a.put(k + "Name", area.get("name"));
			}
			st.add("addresses", a);
			a.put("id", s(a.get("id")));
			return Res.json(m("reciverInfoId", a.get("id")));
		}
		case "operate-remove-reciver-info.htm": {
			Map<String, Object> a = find(st, "addresses", q.get("reciverInfoId"), pid);
			return bool(a != null && st.rows("addresses").remove(a));
		}
		case "query-area-infos.htm":
			return Res.json(pubs(st.all("areas", "parentId", s(q.get("parentId")))));
		case "operate-add-return-apply.htm": {
			Map<String, Object> o = find(st, "orders", q.get("orderId"), pid);
			if (o == null || (l(o.get("orderStatus")) != 31 && l(o.get("orderStatus")) != 39) || s(q.get("returnReason")).trim().isEmpty()) return bool(false);
			o.put("orderStatus", 32L);
			st.add("returns", m("orderId", o.get("id"), "patientId", pid, "orderName", o.get("orderName"), "createTime", Store.now(),
					"isReturn", Boolean.TRUE.equals(q.get("isReturn")) || "true".equals(q.get("isReturn")), "returnReason", q.get("returnReason"),
					"treatStatus", 0L, "treatReason", "", "updateTime", ""));
			return bool(true);
		}
		case "query-return-apply-infos-by-order.htm": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> x : st.all("returns", "orderId", q.get("orderId"))) if (eq(x.get("patientId"), pid)) l.add(pub(x));
			return Res.json(l);
		}
		case "operate-add-sale-agent-chat-word.htm":
			if (!known || s(q.get("word")).trim().isEmpty()) return bool(false);
			st.add("words", m("patientId", l(pid), "scenceType", q.get("scenceType"), "scenceId", s(q.get("scenceId")), "word", q.get("word"),
					"isAgent", false, "createTime", Store.now()));
			return bool(true);
		case "query-sale-agent-chat-words.htm": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> x : st.all("words", "patientId", pid))
				if (s(x.get("createTime")).compareTo(s(q.get("timestamp"))) >= 0) l.add(pub(x));
			return Res.json(m("words", l));
		}
		case "query-lastest-live.htm":
		case "query-past-lives.htm": {
			List<Map<String, Object>> l = st.all("lives", "doctorId", q.get("doctorId"));
			l.sort((a, b) -> s(b.get("startTime")).compareTo(s(a.get("startTime"))));
			if (name.startsWith("query-past")) return Res.json(pubs(l));
			return Res.json(l.isEmpty() ? m("id", 0) : pub(l.get(0)));
		}
		case "query-case-infos.htm": {
			List<Object> l = new ArrayList<>();
			Map<String, Object> d = st.one("doctors", "DoctorId", q.get("doctorId"));
			for (Map<String, Object> c : rev(st.all("cases", "_doctor", q.get("doctorId")))) {
				if (l(q.get("count")) > 0 && l.size() >= l(q.get("count"))) break;
				Map<String, Object> o = pub(c);
				o.put("doctorInfo", doctorInfo(d));
				l.add(o);
			}
			return Res.json(l);
		}
		case "patient-query-doctor-alien.htm": {
			List<Object> l = new ArrayList<>();
			Map<String, Object> d = st.one("doctors", "DoctorId", q.get("doctorId"));
			if (d != null) for (Object id : (List<Object>) d.get("_alliance")) l.add(doctorInfo(st.one("doctors", "DoctorId", id)));
			return Res.json(m("doctorInfos", l));
		}
		case "unsupport_doctors.jsp": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> d : st.rows("doctors")) if (l(d.get("_noCod")) == 1) l.add(s(d.get("DoctorId")));
			return Res.json(m("doctors", l));
		}
		case "images.jsp": {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> x : st.rows("quals")) l.add(x.get("name"));
			return Res.json(m("count", l.size(), "url", "http://203.0.113.10:8080/images/qualifications/", "name", l));
		}
		default:
			return notFound(r.path);
		}
	}

	static Map<String, Object> doctorInfo(Map<String, Object> d) {
		return d == null ? m() : m("id", d.get("DoctorId"), "name", d.get("Name"), "title", d.get("Title"), "goodAt", d.get("GoodAt"), "pictureUrl", d.get("PictrueUrl"));
	}
}
