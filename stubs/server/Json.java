// Stand-in server for the app's servers: a tiny JSON reader/writer (Map, List, String, Long, Double, Boolean, null).
package server;

import java.util.*;

public final class Json {
	private final String s;
	private int p;

	private Json(String s) { this.s = s; }

	public static Object parse(String text) {
		if (text == null || text.trim().isEmpty()) return null;
		Json j = new Json(text);
		return j.value();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> obj(String text) {
		try {
			Object o = parse(text);
			return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
		} catch (RuntimeException e) {
			return new LinkedHashMap<>();
		}
	}

	private void ws() { while (p < s.length() && s.charAt(p) <= ' ') p++; }

	private Object value() {
		ws();
		char c = s.charAt(p);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			p++; ws();
			if (s.charAt(p) == '}') { p++; return m; }
			while (true) {
				ws(); String k = str(); ws(); p++; // ':'
				m.put(k, value()); ws();
				if (s.charAt(p++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p++; ws();
			if (s.charAt(p) == ']') { p++; return l; }
			while (true) {
				l.add(value()); ws();
				if (s.charAt(p++) == ']') return l;
			}
		}
		if (c == '"') return str();
		if (s.startsWith("true", p)) { p += 4; return Boolean.TRUE; }
		if (s.startsWith("false", p)) { p += 5; return Boolean.FALSE; }
		if (s.startsWith("null", p)) { p += 4; return null; }
		int b = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
		String n = s.substring(b, p);
		if (n.isEmpty()) throw new IllegalArgumentException("bad json at " + b);
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private String str() {
		StringBuilder b = new StringBuilder();
		p++;
		while (true) {
			char c = s.charAt(p++);
			if (c == '"') return b.toString();
			if (c == '\\') {
				char e = s.charAt(p++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
				default: b.append(e);
				}
			} else b.append(c);
		}
	}

	public static String str(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) b.append("null");
		else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) b.append(',');
				first = false;
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object x : (Collection<?>) o) {
				if (!first) b.append(',');
				first = false;
				write(b, x);
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c == '\n') b.append("\\n");
				else if (c == '\r') b.append("\\r");
				else if (c == '\t') b.append("\\t");
				else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
