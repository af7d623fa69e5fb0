/*
 * Stand-in for the game server the data layer talks to (https://gw-pro.example/ggw/, see
 * com.zenvito.lagclient.spec.RequestResponse). The real server cannot be had, so this small HTTPS
 * server runs in the test JVM on 127.0.0.1:443: the JVM maps gw-pro.example to 127.0.0.1
 * (-Djdk.net.hosts.file) and trusts the keytool-made certificate (-Djavax.net.ssl.trustStore).
 * State is kept per session in memory and every answer is computed from the requests. The word
 * table is the plain file stubs/server/words.csv. The PIN endpoints (bare base URL) always refuse.
 */
package com.velnotra.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

	/** The stand-in credentials; data/hoge holds the same two values. */
	static final String CLIENT_ID = "standin0client0id";
	static final String ACCESS_KEY = "standin0access0key0a7f3c9e21";

	/** A new change code, or a model change, allows the next code only after this long. */
	static final long ISSUE_INTERVAL_MS = 30L * 24 * 3600 * 1000;
	/** A change code can be used this long after it was issued. */
	static final long CODE_LIFETIME_MS = 30L * 24 * 3600 * 1000;

	/**
	 * JVM-wide: each Robolectric sandbox loads this class again, so the running server's delivery
	 * queue is kept in the system properties, not in a static field.
	 */
	private static final String RUNNING_KEY = "stub.server.deliveryQueue";

	private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final List<Integer> ITEM_IDS = Arrays.asList(10101, 10102, 10103, 10104, 10105,
			10201, 10202, 10203, 10204, 10205, 20101, 20103, 20105, 20107, 20201, 20202, 20203, 20204);
	private static final List<Integer> DELIVERY_ITEM_IDS = Arrays.asList(10201, 10202, 10203, 10204,
			10205, 20301, 20302);

	private static final class Word {
		final int id;
		final int type;
		final String text;

		Word(int id, int type, String text) {
			this.id = id;
			this.type = type;
			this.text = text;
		}
	}

	private static final class Delivery {
		final int id;
		final int itemId;
		final int num;
		boolean received;

		Delivery(int id, int itemId, int num) {
			this.id = id;
			this.itemId = itemId;
			this.num = num;
		}
	}

	private static final class ChangeCode {
		final String sessionId;
		final long issued;
		boolean used;

		ChangeCode(String sessionId, long issued) {
			this.sessionId = sessionId;
			this.issued = issued;
		}
	}

	private static final class Session {
		final String id;
		final String clientUserId;
		Integer gokigen;
		final Map<Integer, Integer> items = new TreeMap<>();
		final Map<Integer, Integer> eventStatus = new TreeMap<>();
		final Map<Integer, Long> eventCleared = new HashMap<>();
		final Map<Integer, int[]> wordStatus = new HashMap<>();
		final Map<Integer, int[]> wordFlag = new HashMap<>();
		Long freeDraw;
		final TreeSet<Integer> tenDrawn = new TreeSet<>();
		final Map<Integer, Delivery> deliveries = new LinkedHashMap<>();
		String newestCode;
		long lastChange = Long.MIN_VALUE / 2;

		Session(String id, String clientUserId) {
			this.id = id;
			this.clientUserId = clientUserId;
		}

		int[] words(Map<Integer, int[]> m, int eventId) {
			return m.computeIfAbsent(eventId, k -> new int[13]);
		}
	}

	/** A refusal: the answer is {"result_code": code}. */
	private static final class Refuse extends Exception {
		final int code;

		Refuse(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	private final Map<Integer, Word[]> mWords;
	private final Map<String, Session> mSessions = new HashMap<>();
	private final Map<String, String> mDevices = new HashMap<>();
	private final Map<String, ChangeCode> mCodes = new HashMap<>();
	private final SecureRandom mRandom = new SecureRandom();
	private final Random mGachaRandom = new Random();
	private int mNextDeliveryId = 1;

	/**
	 * Starts the server once per JVM (later calls do nothing). Keystore: the system property
	 * stub.server.keystore (PKCS12, password changeit); word table: stub.server.words or
	 * stubs/server/words.csv.
	 */
	public static synchronized void ensureStarted() {
		if (System.getProperties().containsKey(RUNNING_KEY)) {
			return;
		}
		try {
			GameServer s = new GameServer(loadWords(System.getProperty("stub.server.words", "stubs/server/words.csv")));
			s.listen(System.getProperty("stub.server.keystore"));
			BiFunction<String, int[], Integer> queue = (sid, item) -> s.deliver(sid, item[0], item[1]);
			System.getProperties().put(RUNNING_KEY, queue);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in game server did not start", e);
		}
	}

	/**
	 * The operator's action: queues a delivery of num items itemId (10201-10205, or 20301/20302 for
	 * mood up/down) for a session. Returns its delivery id.
	 */
	@SuppressWarnings("unchecked")
	public static int queueDelivery(String sessionId, int itemId, int num) {
		ensureStarted();
		return ((BiFunction<String, int[], Integer>) System.getProperties().get(RUNNING_KEY))
				.apply(sessionId, new int[] {itemId, num});
	}

	private GameServer(Map<Integer, Word[]> words) {
		mWords = words;
	}

	/** Lines "event_id,word_id,answer_type,word" (UTF-8); a line starting with # is a comment. */
	private static Map<Integer, Word[]> loadWords(String path) throws IOException {
		Map<Integer, Word[]> table = new TreeMap<>();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(",", 4);
			int wid = Integer.parseInt(f[1].trim());
			table.computeIfAbsent(Integer.parseInt(f[0].trim()), k -> new Word[13])[wid] =
					new Word(wid, Integer.parseInt(f[2].trim()), f[3].trim());
		}
		return table;
	}

	private void listen(String keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-game-server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/ggw/", this::exchange);
		server.start();
	}

	private void exchange(HttpExchange ex) throws IOException {
		String api = ex.getRequestURI().getPath().substring("/ggw/".length());
		ex.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
		if (api.equals("time.html")) {
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		if (!"POST".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(405, -1);
			ex.close();
			return;
		}
		Map<String, List<String>> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JsonObject res = new JsonObject();
		int code = 0;
		try {
			synchronized (this) {
				if (!answer(api, p, res)) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
			}
		} catch (Refuse r) {
			res = new JsonObject();
			code = r.code;
		}
		res.addProperty("result_code", code);
		byte[] body = asciiJson(res).getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Fills res for one API call; false for an unknown API. */
	private boolean answer(String api, Map<String, List<String>> p, JsonObject res) throws Refuse {
		long now = System.currentTimeMillis();
		Session s;
		switch (api) {
		case "SessionStart.php": {
			auth(p);
			s = new Session(newId(24), one(p, "client_user_id"));
			mSessions.put(s.id, s);
			res.addProperty("session_id", s.id);
			return true;
		}
		case "SessionIdKeyRegist.php":
			s = session(p);
			mDevices.put(required(p, "device_id"), s.id);
			return true;
		case "SessionIdGet.php": {
			s = mSessions.get(mDevices.get(required(p, "device_id")));
			String user = one(p, "client_user_id");
			if (s == null || (user != null && s.clientUserId != null && !user.equals(s.clientUserId))) {
				throw new Refuse(3401);
			}
			res.addProperty("session_id", s.id);
			return true;
		}
		case "SessionChangeCodeGet.php": {
			s = session(p);
			if (now - s.lastChange < ISSUE_INTERVAL_MS) {
				throw new Refuse(3001);
			}
			String code = newId(16);
			mCodes.put(code, new ChangeCode(s.id, now));
			s.newestCode = code;
			s.lastChange = now;
			res.addProperty("change_code", code);
			return true;
		}
		case "SessionMigration.php": {
			auth(p);
			ChangeCode c = mCodes.get(required(p, "change_code"));
			if (c == null) {
				throw new Refuse(3002);
			}
			s = mSessions.get(c.sessionId);
			String user = one(p, "client_user_id");
			if (c.used) {
				throw new Refuse(3003);
			} else if (!required(p, "change_code").equals(s.newestCode)) {
				throw new Refuse(3005);
			} else if (now - c.issued >= CODE_LIFETIME_MS) {
				throw new Refuse(3004);
			} else if (s.clientUserId != null && !s.clientUserId.equals(user)) {
				throw new Refuse(3006);
			}
			c.used = true;
			s.lastChange = now;
			res.addProperty("session_id", s.id);
			return true;
		}
		case "GokigenGet.php":
			res.addProperty("gokigen", session(p).gokigen);
			return true;
		case "GokigenSet.php": {
			s = session(p);
			int g = number(p, "gokigen", 0, 160, 1001);
			setItem(s, p);
			s.gokigen = g;
			return true;
		}
		case "EventGet.php": {
			s = session(p);
			List<Integer> ids = numbers(p, "event_id");
			JsonArray list = new JsonArray();
			for (Map.Entry<Integer, Integer> e : s.eventStatus.entrySet()) {
				if (ids.isEmpty() || ids.contains(e.getKey())) {
					JsonObject o = new JsonObject();
					o.addProperty("event_id", e.getKey());
					o.addProperty("event_status", e.getValue());
					Long cleared = s.eventCleared.get(e.getKey());
					o.addProperty("event_cleared_date", cleared == null ? null : jstDate(cleared));
					list.add(o);
				}
			}
			res.add("event_list", list);
			return true;
		}
		case "EventSet.php": {
			s = session(p);
			int eid = number(p, "event_id", 1, 12, 3101);
			int status = number(p, "event_status", 0, 2, 3102);
			if (status != 2) {
				s.eventCleared.remove(eid);
			} else if (!s.eventCleared.containsKey(eid)) {
				s.eventCleared.put(eid, now);
			}
			s.eventStatus.put(eid, status);
			return true;
		}
		case "WordGet.php": {
			s = session(p);
			int eid = wordEvent(p);
			JsonArray list = new JsonArray();
			for (int wid = 1; wid <= 12; wid++) {
				list.add(word(s, eid, wid));
			}
			res.add("word_list", list);
			return true;
		}
		case "WordStatusSet.php": {
			s = session(p);
			int eid = wordEvent(p);
			int wid = number(p, "word_id", 1, 12, 1001);
			s.words(s.wordStatus, eid)[wid] = number(p, "word_status", 0, 2, 3201);
			return true;
		}
		case "WordGacha.php": {
			s = session(p);
			int type = number(p, "gacha_type", 1, 3, 3301);
			int eid = wordEvent(p);
			// Words not found yet come first, in random order; found ones fill up when too few.
			int[] flags = s.words(s.wordFlag, eid);
			List<Integer> fresh = new ArrayList<>();
			List<Integer> found = new ArrayList<>();
			for (int wid = 1; wid <= 12; wid++) {
				(flags[wid] == 0 ? fresh : found).add(wid);
			}
			Collections.shuffle(fresh, mGachaRandom);
			Collections.shuffle(found, mGachaRandom);
			fresh.addAll(found);
			JsonArray list = new JsonArray();
			for (int wid : fresh.subList(0, type == 1 ? 1 : type == 2 ? 3 : 10)) {
				JsonObject o = word(s, eid, wid);
				o.addProperty("word_status", Math.max(1, s.words(s.wordStatus, eid)[wid]));
				o.addProperty("word_gacha_flag", 1);
				list.add(o);
			}
			res.add("word_list", list);
			return true;
		}
		case "WordGachaFlagSet.php": {
			s = session(p);
			int type = number(p, "gacha_type", 1, 3, 3301);
			int eid = wordEvent(p);
			int[] status = s.words(s.wordStatus, eid).clone();
			int[] flags = s.words(s.wordFlag, eid).clone();
			for (int wid = 1; wid <= 12; wid++) {
				if (p.containsKey("word_status[" + wid + "]")) {
					status[wid] = number(p, "word_status[" + wid + "]", 0, 2, 3201);
				}
				if (p.containsKey("word_gacha_flag[" + wid + "]")) {
					flags[wid] = number(p, "word_gacha_flag[" + wid + "]", 0, 1, 1001);
				}
			}
			setItem(s, p);
			s.wordStatus.put(eid, status);
			s.wordFlag.put(eid, flags);
			if (type == 1) {
				s.freeDraw = now;
			} else if (type == 3) {
				s.tenDrawn.add(eid);
			}
			return true;
		}
		case "WordGachaInfoGet.php": {
			s = session(p);
			res.addProperty("gacha_draw_date", s.freeDraw == null ? null : jstDate(s.freeDraw));
			JsonArray ten = new JsonArray();
			s.tenDrawn.forEach(ten::add);
			res.add("event_id", ten);
			return true;
		}
		case "ItemGet.php": {
			s = session(p);
			List<Integer> ids = numbers(p, "item_id");
			JsonArray list = new JsonArray();
			for (Map.Entry<Integer, Integer> e : s.items.entrySet()) {
				if (ids.isEmpty() || ids.contains(e.getKey())) {
					JsonObject o = new JsonObject();
					o.addProperty("item_id", e.getKey());
					o.addProperty("item_num", e.getValue());
					list.add(o);
				}
			}
			res.add("item_list", list);
			return true;
		}
		case "ItemSet.php":
			s = session(p);
			required(p, "item_id");
			setItem(s, p);
			return true;
		case "DeliveryItemGet.php": {
			s = session(p);
			JsonArray list = new JsonArray();
			for (Delivery d : s.deliveries.values()) {
				if (!d.received) {
					JsonObject o = new JsonObject();
					o.addProperty("delivery_id", d.id);
					o.addProperty("item_id", d.itemId);
					o.addProperty("item_num", d.num);
					list.add(o);
				}
			}
			res.add("item_list", list);
			return true;
		}
		case "ReceivedItemNotify.php": {
			s = session(p);
			JsonArray list = new JsonArray();
			for (int id : numbers(p, "delivery_id")) {
				Delivery d = s.deliveries.get(id);
				JsonObject o = new JsonObject();
				o.addProperty("delivery_id", id);
				// 0 received now, 1 received before, 2 no such delivery for this session
				o.addProperty("result", d == null ? 2 : d.received ? 1 : 0);
				if (d != null) {
					d.received = true;
				}
				list.add(o);
			}
			res.add("result_list", list);
			return true;
		}
		case "":
			// PinConsumeAuth (has a pin) and PinConsumeCommit share the bare base URL. No PIN is
			// ever issued here, so both refuse: "PIN is not correct".
			if (p.containsKey("client_id") || p.containsKey("pin")) {
				auth(p);
			}
			throw new Refuse(2002);
		default:
			return false;
		}
	}

	private synchronized int deliver(String sessionId, int itemId, int num) {
		Session s = mSessions.get(sessionId);
		if (s == null || !DELIVERY_ITEM_IDS.contains(itemId) || num < 1) {
			throw new IllegalArgumentException("no session " + sessionId + " or bad item " + itemId + " x" + num);
		}
		Delivery d = new Delivery(mNextDeliveryId++, itemId, num);
		s.deliveries.put(d.id, d);
		return d.id;
	}

	private JsonObject word(Session s, int eid, int wid) {
		Word w = mWords.get(eid)[wid];
		JsonObject o = new JsonObject();
		o.addProperty("word_id", wid);
		o.addProperty("word", w.text);
		o.addProperty("word_answer_type", w.type);
		o.addProperty("word_status", s.words(s.wordStatus, eid)[wid]);
		o.addProperty("word_gacha_flag", s.words(s.wordFlag, eid)[wid]);
		return o;
	}

	/** item_id/item_num, when given, set that item's count (an absolute number). */
	private static void setItem(Session s, Map<String, List<String>> p) throws Refuse {
		if (one(p, "item_id") != null) {
			int iid = number(p, "item_id", 0, Integer.MAX_VALUE, 1001);
			if (!ITEM_IDS.contains(iid)) {
				throw new Refuse(1001);
			}
			s.items.put(iid, number(p, "item_num", 0, Integer.MAX_VALUE, 1001));
		}
	}

	private int wordEvent(Map<String, List<String>> p) throws Refuse {
		int eid = number(p, "event_id", 1, 12, 3101);
		if (!mWords.containsKey(eid)) {
			throw new Refuse(3101);
		}
		return eid;
	}

	private static void auth(Map<String, List<String>> p) throws Refuse {
		if (!CLIENT_ID.equals(one(p, "client_id")) || !ACCESS_KEY.equals(one(p, "access_key"))) {
			throw new Refuse(1002);
		}
	}

	private Session session(Map<String, List<String>> p) throws Refuse {
		Session s = mSessions.get(one(p, "session_id"));
		if (s == null) {
			throw new Refuse(1003);
		}
		return s;
	}

	private static String one(Map<String, List<String>> p, String key) {
		List<String> v = p.get(key);
		return v == null ? null : v.get(0);
	}

	private static String required(Map<String, List<String>> p, String key) throws Refuse {
		String v = one(p, key);
		if (v == null || v.isEmpty()) {
			throw new Refuse(1001);
		}
		return v;
	}

	private static int number(Map<String, List<String>> p, String key, int min, int max, int refusal) throws Refuse {
		int n;
		try {
			n = Integer.parseInt(required(p, key));
		} catch (NumberFormatException e) {
			throw new Refuse(1001);
		}
		if (n < min || n > max) {
			throw new Refuse(refusal);
		}
		return n;
	}

	/** The values of key[] and key[i] (the client's list and array forms). */
	private static List<Integer> numbers(Map<String, List<String>> p, String key) throws Refuse {
		List<Integer> out = new ArrayList<>();
		for (Map.Entry<String, List<String>> e : p.entrySet()) {
			if (e.getKey().startsWith(key + "[")) {
				for (String v : e.getValue()) {
					try {
						out.add(Integer.parseInt(v));
					} catch (NumberFormatException x) {
						throw new Refuse(1001);
					}
				}
			}
		}
		return out;
	}

	private static Map<String, List<String>> parseForm(String body) {
		Map<String, List<String>> p = new LinkedHashMap<>();
		for (String pair : body.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String k = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
				p.computeIfAbsent(k, x -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private String newId(int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(ALNUM.charAt(mRandom.nextInt(ALNUM.length())));
		}
		return b.toString();
	}

	private static String httpDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	/** Dates in bodies are Japan time, yyyyMMddHHmmss. */
	private static String jstDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		return f.format(new Date(millis));
	}

	/** JSON with every non-ASCII character escaped, so the client's default charset does not matter. */
	private static String asciiJson(JsonObject o) {
		StringBuilder b = new StringBuilder();
		for (char c : new Gson().toJson(o).toCharArray()) {
			b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}
}
