// Stand-in server for the app's servers: SOCKS5 (no auth) front door, optional server-side TLS
// on the tunnel, HTTP/1.1 reader/writer; requests go to Handlers over the Store.
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.function.BiPredicate;
import javax.net.ssl.*;

@SuppressWarnings("unchecked")
public class StubServer {
	private static final String HOOK = "stub.server.request";
	private static StubServer instance;
	private static Store store;
	private final ServerSocket server;
	private SSLSocketFactory tls;

	/** A parsed HTTP request. Parameters (query, form, multipart text parts) are case-insensitive. */
	public static class Req {
		public String method, path, host = "", query = "";
		public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final Map<String, String> fileNames = new HashMap<>();
		public byte[] body = new byte[0];

		public String p(String k) { String v = params.get(k); return v == null ? "" : v; }
		public String bodyText() { return new String(body, StandardCharsets.UTF_8); }
		public String cookie(String name) {
			for (String c : headers.getOrDefault("Cookie", "").split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) return kv[1];
			}
			return "";
		}
	}

	/** An HTTP reply. */
	public static class Res {
		public int status = 200;
		public String type = "application/json;charset=UTF-8";
		public byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Res(String type, byte[] body) { this.type = type; this.body = body; }
		public static Res json(Object o) { return text("application/json;charset=UTF-8", o instanceof String ? (String) o : Json.str(o)); }
		public static Res text(String type, String s) { return new Res(type, s.getBytes(StandardCharsets.UTF_8)); }
		public static Res html(String title, String body) {
			return text("text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
					+ title + "</h3>" + body + "</body></html>");
		}
	}

	/**
	 * Starts the server once per JVM. A Robolectric sandbox loads its own copy of these classes: the
	 * port stays with the first copy, and each request goes to the copy that called startOnce last
	 * (a JDK-typed hook in the system properties), so store() is the store that answers.
	 */
	public static synchronized StubServer startOnce() {
		if (instance == null) {
			try {
				instance = new StubServer(Integer.parseInt(System.getProperty("socksProxyPort", "19080")));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		BiPredicate<InputStream, OutputStream> hook = instance::one;
		System.getProperties().put(HOOK, hook);
		return instance;
	}

	public static synchronized Store store() {
		if (store == null) store = new Store();
		return store;
	}

	public static void main(String[] args) throws Exception {
		startOnce();
		System.out.println("stand-in server on 127.0.0.1:" + instance.server.getLocalPort());
		Thread.currentThread().join();
	}

	private StubServer(int port) throws IOException {
		store();
		server = new ServerSocket();
		server.setReuseAddress(true);
		try {
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		} catch (BindException e) {
			if (System.getProperties().get(HOOK) == null) throw e;
			return; // another class loader of this JVM holds the port
		}
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					Thread w = new Thread(() -> serve(s), "stub-conn");
					w.setDaemon(true);
					w.start();
				} catch (IOException e) {
					// next
				}
			}
		}, "stub-accept");
		t.setDaemon(true);
		t.start();
	}

	private synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			KeyStore ks = KeyStore.getInstance("JKS");
			File f = new File(System.getProperty("javax.net.ssl.trustStore", "stubs/server/stub.jks"));
			if (!f.getName().equals("stub.jks")) f = new File("stubs/server/stub.jks");
			try (InputStream i = new FileInputStream(f)) { ks.load(i, "changeit".toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx.getSocketFactory();
		}
		return tls;
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(120000);
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			// SOCKS5 greeting and CONNECT
			if (in.read() != 5) return;
			int n = in.read();
			for (int i = 0; i < n; i++) in.read();
			// Method 0 (no authentication) is always chosen, without checking the list the client
			// offered. A SOCKS5 server answers 0xFF when none of the offered methods is
			// acceptable.
			out.write(new byte[] {5, 0});
			out.flush();
			DataInputStream d = new DataInputStream(in);
			// The version, command and reserved bytes are skipped unchecked, so BIND and UDP
			// ASSOCIATE requests get the same success reply as CONNECT. A SOCKS5 server rejects
			// commands it does not support.
			d.readByte(); d.readByte(); d.readByte();
			int atyp = d.readByte();
			int len = atyp == 1 ? 4 : atyp == 4 ? 16 : d.readUnsignedByte();
			byte[] dest = new byte[len + 2];
			d.readFully(dest);
			// Success is reported with an IPv4 bound address and port of zeros, and no outbound
			// connection is ever opened. The traffic that follows is answered here rather than
			// relayed to the requested destination, unlike a real SOCKS5 proxy.
			out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
			out.flush();
			// TLS by the port asked for (https: 443), so no byte is consumed before the handshake:
			// under Robolectric the TLS provider is Conscrypt, which cannot take a consumed byte back
			if (((dest[len] & 0xff) << 8 | (dest[len + 1] & 0xff)) == 443) {
				SSLSocket ssl = (SSLSocket) tls().createSocket(sock, "localhost", 443, true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				in = new BufferedInputStream(ssl.getInputStream());
				out = ssl.getOutputStream();
			} else {
				in = new BufferedInputStream(in);
			}
			do { // one request per turn, answered by the copy that is latest when it arrives
				in.mark(1);
				if (in.read() < 0) break;
				in.reset();
			} while (((BiPredicate<InputStream, OutputStream>) System.getProperties().get(HOOK)).test(in, out));
		} catch (Exception e) {
			// connection ended
		}
	}

	/** Reads one request from the stream, writes its answer; false when the connection is to close. */
	private boolean one(InputStream in, OutputStream out) {
		try {
			Req r = read(in, out);
			if (r == null) return false;
			Res res;
			try {
				res = Handlers.handle(store(), r);
			} catch (Exception e) {
				e.printStackTrace();
				res = Res.text("text/plain;charset=UTF-8", "error: " + e);
				res.status = 500;
			}
			boolean close = "close".equalsIgnoreCase(r.headers.get("Connection"));
			StringBuilder h = new StringBuilder("HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Error") + "\r\n");
			h.append("Content-Type: ").append(res.type).append("\r\nContent-Length: ").append(res.body.length)
					.append("\r\nConnection: ").append(close ? "close" : "keep-alive").append("\r\n");
			for (Map.Entry<String, String> e : res.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			if (!"HEAD".equals(r.method)) out.write(res.body);
			out.flush();
			return !close;
		} catch (IOException e) {
			return false;
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.write(c);
		if (c < 0 && b.size() == 0) return null;
		return b.toString("UTF-8");
	}

	static Req read(InputStream in, OutputStream out) throws IOException {
		String l = line(in);
		while (l != null && l.isEmpty()) l = line(in);
		if (l == null) return null;
		String[] rl = l.split(" ");
		Req r = new Req();
		r.method = rl[0].toUpperCase();
		String uri = rl.length > 1 ? rl[1] : "/";
		while ((l = line(in)) != null && !l.isEmpty()) {
			int i = l.indexOf(':');
			if (i > 0) r.headers.put(l.substring(0, i).trim(), l.substring(i + 1).trim());
		}
		if (uri.matches("(?i)https?://.*")) {
			int k = uri.indexOf('/', uri.indexOf("//") + 2);
			uri = k < 0 ? "/" : uri.substring(k);
		}
		r.host = r.headers.getOrDefault("Host", "").replaceAll(":\\d+$", "").toLowerCase();
		int q = uri.indexOf('?');
		if (q >= 0) { r.query = uri.substring(q + 1); uri = uri.substring(0, q); }
		r.path = ("/" + uri).replaceAll("/{2,}", "/").replaceAll("(.)/$", "$1");
		form(r.query, r.params);
		if ("100-continue".equalsIgnoreCase(r.headers.get("Expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(r.headers.get("Transfer-Encoding"))) {
			while (true) {
				int n = Integer.parseInt(line(in).split(";")[0].trim(), 16);
				if (n == 0) { while ((l = line(in)) != null && !l.isEmpty()) { } break; }
				byte[] b = new byte[n];
				new DataInputStream(in).readFully(b);
				body.write(b);
				line(in);
			}
		} else if (r.headers.containsKey("Content-Length")) {
			byte[] b = new byte[Integer.parseInt(r.headers.get("Content-Length"))];
			new DataInputStream(in).readFully(b);
			body.write(b);
		}
		r.body = body.toByteArray();
		String ct = r.headers.getOrDefault("Content-Type", "");
		if (ct.startsWith("application/x-www-form-urlencoded")) form(r.bodyText(), r.params);
		else if (ct.startsWith("multipart/form-data")) multipart(r, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		return r;
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			String[] a = kv.split("=", 2);
			into.put(dec(a[0]), a.length > 1 ? dec(a[1]) : "");
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(Req r, String boundary) {
		byte[] b = r.body;
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, sep, 0);
		while (i >= 0) {
			int start = i + sep.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			int hEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(b, sep, hEnd < 0 ? start : hEnd);
			if (hEnd < 0 || next < 0) break;
			String head = new String(b, start, hEnd - start, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
			String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				r.files.put(name, part);
				r.fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			} else r.params.put(name, new String(part, StandardCharsets.UTF_8));
			i = next;
		}
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}
}
