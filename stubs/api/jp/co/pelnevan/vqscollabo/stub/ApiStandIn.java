/*
 * Stand-in for the service's JSON API server (not the real service), JDK only.
 *
 * Serves HTTPS on localhost (key store given to it, password "changeit") what the portal
 * (VQSCBemapPortal / VQSCJsonThread) posts to and reads from:
 *   POST /api/{customer|interpreter}/getHostId     {}                        -> status "0", hostid (new, remembered)
 *   POST /api/{customer|interpreter}/getSession    {hosted,virsion,ostype,msgUpdateDate}
 *        -> known host id: status "0", ssid (new), update (NO unless told), updateurl, callurl; unknown: status "-1"
 *   POST /api/{customer|interpreter}/getMatching   {userId,ssid}
 *        -> "1" while waiting, "0" + userId, interpreterId, resurveId, type, password, vqs, Defmedia, enabeVideo,
 *           tId, sendPingUrl, abbrev, user_map, intp_map once matched, "2" when told no one stays, "-1" unknown ssid
 *   POST /api/{customer|interpreter}/getCheckCall  {userId,ssid}
 *        -> "1" while waiting, "0" + language, username, useType, nextUrl once called, "-1" unknown ssid
 *   GET  /portal/<role>?ssid=&uid=   the callurl page, with the page's command links (pollu / polli, stopi)
 *   GET  /incoming/<role>?ssid=&uid= the nextUrl page of an incoming call, with the receivei link
 *   GET  any other path              a tiny page naming the path (vqs, maps)
 * Driven by plain requests (GET or POST):
 *   /stub/match?userId=U   next getMatching for U answers "0"
 *   /stub/call?userId=U    next getCheckCall for U answers "0"
 *   /stub/nostay?userId=U  next getMatching for U answers "2"
 *   /stub/update?answer=YES|FORCE|NO   update answer of later getSession calls
 * or by the same as options of start(...) / main:
 *   --port N (0 = any free port)  --keystore PATH (main only, default target/stub-keys.jks)  --update YES|FORCE|NO
 *   --match-after-seconds N  --call-after-seconds N  --nostay-after-seconds N
 *   (counted from a user's first poll since its last "0"/"2" answer)
 * In the same JVM: ApiStandIn.start(keyStore, options...), port(), match/call/noStay/update(...), requests(), stop(),
 * omit(fields...) (later API answers leave those fields out).
 */
package jp.co.pelnevan.vqscollabo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {
	public static final String PASSWORD = "changeit";
	private static final String SCHEME = "jp.co.pelnevan.vqscollabo-nc5-1-bis1://portal?";
	private static final Pattern JSON_PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final HttpsServer m_server;
	private final List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());
	private final SecureRandom m_random = new SecureRandom();
	private final Set<String> m_hostIds = new HashSet<String>();
	private final Map<String, String> m_sessions = new HashMap<String, String>(); // ssid -> uid
	private final Map<String, String> m_told = new HashMap<String, String>(); // "match:U" / "call:U" -> "0" or "2"
	private final Map<String, Long> m_waitingSince = new HashMap<String, Long>(); // "match:U" / "call:U" -> ms
	private String m_update = "NO";
	private final Set<String> m_omit = Collections.synchronizedSet(new HashSet<String>());
	private long m_matchAfter = -1, m_callAfter = -1, m_noStayAfter = -1; // ms, -1 = only when told
	private int m_count = 0;

	private ApiStandIn(String keyStore, int port) throws Exception {
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		m_server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		m_server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		m_server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiStandIn");
			t.setDaemon(true);
			return t;
		}));
		m_server.createContext("/", this::handle);
	}

	/** Starts the stand-in with the server key from keyStore; args are the options listed at the top. */
	public static ApiStandIn start(String keyStore, String... args) throws Exception {
		Map<String, String> opt = options(args);
		ApiStandIn s = new ApiStandIn(keyStore, Integer.parseInt(opt.getOrDefault("--port", "0")));
		s.update(opt.getOrDefault("--update", "NO"));
		s.m_matchAfter = seconds(opt.get("--match-after-seconds"));
		s.m_callAfter = seconds(opt.get("--call-after-seconds"));
		s.m_noStayAfter = seconds(opt.get("--nostay-after-seconds"));
		s.m_server.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		ApiStandIn s = start(options(args).getOrDefault("--keystore", "target/stub-keys.jks"), args);
		System.out.println("API stand-in on https://localhost:" + s.port() + "/ (ApiDom localhost:" + s.port() + ")");
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	/** Requests received so far, each "METHOD path?query body". */
	public List<String> requests() {
		synchronized (m_requests) {
			return new ArrayList<String>(m_requests);
		}
	}

	public synchronized void match(String userId) {
		m_told.put("match:" + userId, "0");
	}

	public synchronized void call(String userId) {
		m_told.put("call:" + userId, "0");
	}

	public synchronized void noStay(String userId) {
		m_told.put("match:" + userId, "2");
	}

	public synchronized void update(String answer) {
		m_update = answer;
	}

	public void omit(String... fields) {
		m_omit.addAll(Arrays.asList(fields));
	}

	private static Map<String, String> options(String[] args) {
		Map<String, String> opt = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2)
			opt.put(args[i], args[i + 1]);
		return opt;
	}

	private static long seconds(String s) {
		return (s == null) ? -1 : (long)(Double.parseDouble(s) * 1000);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		m_requests.add(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + " " + body);
		Map<String, String> q = queryParams(query);
		String base = "https://localhost:" + port();
		String[] part = path.split("/");
		if (path.startsWith("/api/") && part.length == 4 && (part[2].equals("customer") || part[2].equals("interpreter"))) {
			Map<String, String> json = jsonParams(body);
			Map<String, String> res;
			switch (part[3]) {
				case "getHostId": res = getHostId(); break;
				case "getSession": res = getSession(json, base, part[2]); break;
				case "getMatching": res = getMatching(json, base, part[2]); break;
				case "getCheckCall": res = getCheckCall(json, base, part[2]); break;
				default: res = null;
			}
			if (res == null)
				reply(ex, 404, "text/plain", "no such API: " + path);
			else {
				res.keySet().removeAll(m_omit);
				reply(ex, 200, "application/json; charset=UTF-8", "{\"response\":" + toJson(res) + "}");
			}
		}
		else if (path.startsWith("/stub/")) {
			String what = path.substring("/stub/".length());
			String userId = q.get("userId");
			if (what.equals("update") && q.get("answer") != null)
				update(q.get("answer"));
			else if (what.equals("match") && userId != null)
				match(userId);
			else if (what.equals("call") && userId != null)
				call(userId);
			else if (what.equals("nostay") && userId != null)
				noStay(userId);
			else {
				reply(ex, 400, "text/plain", "unknown control or missing parameter: " + path);
				return;
			}
			reply(ex, 200, "text/plain", "ok " + what + "\n");
		}
		else {
			reply(ex, 200, "text/html; charset=UTF-8", page(path, q, base));
		}
	}

	private synchronized Map<String, String> getHostId() {
		String hostId = UUID.randomUUID().toString();
		m_hostIds.add(hostId);
		Map<String, String> res = status("0");
		res.put("hostid", hostId);
		return res;
	}

	private synchronized Map<String, String> getSession(Map<String, String> json, String base, String role) {
		if (!m_hostIds.contains(json.get("hosted")))
			return status("-1");
		String ssid = Long.toHexString(m_random.nextLong() & Long.MAX_VALUE);
		String uid = "u" + (++m_count);
		m_sessions.put(ssid, uid);
		Map<String, String> res = status("0");
		res.put("ssid", ssid);
		res.put("update", m_update);
		res.put("updateurl", "market://details?id=jp.co.pelnevan.vqscollabo.nc51.bis1");
		res.put("callurl", base + "/portal/" + role + "?ssid=" + ssid + "&uid=" + uid);
		return res;
	}

	private synchronized Map<String, String> getMatching(Map<String, String> json, String base, String role) {
		if (!m_sessions.containsKey(json.get("ssid")))
			return status("-1");
		String uid = json.get("userId");
		String answer = outcome("match:" + uid, m_matchAfter, m_noStayAfter);
		Map<String, String> res = status(answer);
		if (!answer.equals("0"))
			return res;
		int n = ++m_count;
		String partner = "p" + n;
		boolean intp = role.equals("interpreter");
		res.put("userId", intp ? partner : uid);
		res.put("interpreterId", intp ? uid : partner);
		res.put("resurveId", String.valueOf(1000 + n));
		res.put("type", "1");
		res.put("password", Integer.toHexString(m_random.nextInt() & 0x7fffffff));
		res.put("vqs", base + "/vqs");
		res.put("Defmedia", "1");
		res.put("enabeVideo", "1");
		res.put("tId", "T" + n);
		res.put("sendPingUrl", base + "/api/" + role + "/sendPing");
		res.put("abbrev", "usa");
		res.put("user_map", base + "/map/user?id=" + res.get("userId"));
		res.put("intp_map", base + "/map/intp?id=" + res.get("interpreterId"));
		return res;
	}

	private synchronized Map<String, String> getCheckCall(Map<String, String> json, String base, String role) {
		String ssid = json.get("ssid");
		if (!m_sessions.containsKey(ssid))
			return status("-1");
		String uid = json.get("userId");
		Map<String, String> res = status(outcome("call:" + uid, m_callAfter, -1));
		if (!res.get("status").equals("0"))
			return res;
		res.put("language", "English");
		res.put("username", "caller" + (++m_count));
		res.put("useType", "1");
		res.put("nextUrl", base + "/incoming/" + role + "?ssid=" + ssid + "&uid=" + uid);
		return res;
	}

	/** "0"/"2" when told or when the user has waited long enough, else "1"; the wait restarts after an answer. */
	private String outcome(String key, long zeroAfter, long twoAfter) {
		long now = System.currentTimeMillis();
		Long since = m_waitingSince.putIfAbsent(key, now);
		long waited = now - (since == null ? now : since);
		String answer = m_told.remove(key);
		if (answer == null && zeroAfter >= 0 && waited >= zeroAfter)
			answer = "0";
		if (answer == null && twoAfter >= 0 && waited >= twoAfter)
			answer = "2";
		if (answer == null)
			return "1";
		m_waitingSince.remove(key);
		return answer;
	}

	private String page(String path, Map<String, String> q, String base) {
		String ssid = q.getOrDefault("ssid", ""), uid = q.getOrDefault("uid", "");
		String[] part = path.split("/");
		String role = (part.length == 3) ? part[2] : "";
		String portal = base + "/portal/" + role + "?ssid=" + ssid + "&uid=" + uid;
		String links = "";
		if (path.startsWith("/portal/") && role.equals("customer"))
			links = link("pollu", uid, portal, "toc=60&tor=5&intp=1&ints=30&toa=5&lang=English&abbrev=usa&talkt=600");
		else if (path.startsWith("/portal/") && role.equals("interpreter"))
			links = link("polli", uid, portal, "toc=30&tor=5&intp=1&toa=5") + link("stopi", uid, portal, "");
		else if (path.startsWith("/incoming/"))
			links = link("receivei", uid, portal, "toc=30&ints=30&toa=5&lang=English&abbrev=usa&talkt=600");
		return "<!DOCTYPE html><html><head><title>" + path + "</title></head><body><h1>" + path + "</h1>"
			+ links + "</body></html>\n";
	}

	private static String link(String cmd, String uid, String back, String params) {
		String url = SCHEME + "cmd=" + cmd + "&uid=" + uid + (params.isEmpty() ? "" : "&" + params)
			+ "&retmethod=" + URLEncoder.encode(back, StandardCharsets.UTF_8)
			+ "&nexturl=" + URLEncoder.encode(back, StandardCharsets.UTF_8);
		return "<p><a id=\"" + cmd + "\" href=\"" + url.replace("&", "&amp;") + "\">" + cmd + "</a></p>";
	}

	private static Map<String, String> status(String status) {
		Map<String, String> res = new LinkedHashMap<String, String>();
		res.put("status", status);
		return res;
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> queryParams(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** The string members of a flat JSON object, which is all the portal posts. */
	private static Map<String, String> jsonParams(String body) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = JSON_PAIR.matcher(body);
		while (m.find()) {
			StringBuilder sb = new StringBuilder();
			String v = m.group(2);
			for (int i = 0; i < v.length(); i++) {
				char c = v.charAt(i);
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				c = v.charAt(++i);
				switch (c) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; break;
					default: sb.append(c);
				}
			}
			map.put(m.group(1), sb.toString());
		}
		return map;
	}

	private static String toJson(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 1)
				sb.append(',');
			sb.append('"').append(e.getKey()).append("\":\"");
			for (char c : e.getValue().toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
		return sb.append('}').toString();
	}
}
