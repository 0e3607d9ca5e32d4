// Stand-in for the app's own server (ConstUrl.BASE): answers the REST paths of the response DTOs
// from stubs/server/data.json and from in-memory state; ApsPush is its push WebSocket.
package apsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApsServer {
	public static final String HOST = System.getProperty("aps.server", "127.0.0.1");
	public static final int HTTP_PORT = 80;
	static final String APS = "/airport_platform";
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	private static HttpServer sHttp;
	private static java.util.concurrent.ExecutorService sPool;
	private static ApsPush sPush;

	static JsonObject data;
	static int pageSize;
	// state changed by requests
	static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
	static final Map<String, String> sessions = new ConcurrentHashMap<>();
	static final Map<String, LinkedHashSet<Long>> focus = new ConcurrentHashMap<>();
	static final Map<String, List<JsonObject>> coupons = new ConcurrentHashMap<>();
	static final List<JsonObject> reports = new ArrayList<>();
	static final List<JsonObject> feedback = new ArrayList<>();
	static final List<JsonObject> friendFocus = new ArrayList<>();
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	static final Random random = new Random();
	static final Map<String, String> prizes = new ConcurrentHashMap<>();
	static final Map<String, Integer> shakes = new ConcurrentHashMap<>();
	static int stock;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("APS stand-in: http://" + HOST + ":" + HTTP_PORT + APS + "/rest/…, ws://" + HOST + ":"
				+ ApsPush.PORT + APS + "/push.ws, admin: /admin/push?type=&body=[&user=]");
	}

	/** Starts the HTTP side and the push WebSocket with fresh state from data.json. */
	public static synchronized void start() throws IOException {
		if (sHttp != null) {
			return;
		}
		load();
		sHttp = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
		sHttp.createContext("/", ApsServer::serve);
		sHttp.setExecutor(sPool = Executors.newCachedThreadPool());
		sHttp.start();
		sPush = new ApsPush(data.getAsJsonObject("push").get("heartbeat").getAsInt());
		sPush.start();
	}

	public static synchronized void stop() {
		if (sHttp != null) {
			sHttp.stop(0);
			sPool.shutdownNow();
			sHttp = null;
		}
		if (sPush != null) {
			sPush.shutdown();
			sPush = null;
		}
	}

	/** Sends a push message to the connected users (all when user is null); returns how many got it. */
	public static int push(String type, String body, String user) {
		return sPush == null ? 0 : sPush.send(type, body, user);
	}

	static void load() throws IOException {
		String file = System.getProperty("aps.server.data", "stubs/server/data.json");
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
		pageSize = data.get("pageSize").getAsInt();
		users.clear(); sessions.clear(); focus.clear(); coupons.clear();
		reports.clear(); feedback.clear(); friendFocus.clear(); uploads.clear();
		prizes.clear(); shakes.clear(); stock = data.getAsJsonObject("shake").get("stock").getAsInt();
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			String phone = s(u, "phoneNo");
			LinkedHashSet<Long> ids = new LinkedHashSet<>();
			for (JsonElement no : u.getAsJsonArray("focus")) {
				for (Flight f : flights()) {
					if (f.day == 0 && f.no().equals(no.getAsString())) ids.add(f.id);
				}
			}
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement c : u.getAsJsonArray("coupons")) {
				JsonArray a = c.getAsJsonArray();
				list.add(o("activityName", a.get(0).getAsString(), "random", a.get(1).getAsString(), "picUrl", "#" + a.get(2).getAsString()));
			}
			u.remove("focus"); u.remove("coupons");
			users.put(phone, u); focus.put(phone, ids); coupons.put(phone, list);
		}
		for (JsonElement e : data.getAsJsonArray("reports")) {
			reports.add(e.getAsJsonObject().deepCopy());
		}
	}

	// ---------------------------------------------------------------- HTTP

	static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			int amp = path.indexOf('&');
			if (amp >= 0) { // UserPhotoDto.PATH carries its parameters after '&' without '?'
				query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
				path = path.substring(0, amp);
			}
			Map<String, String> q = params(query);
			byte[] body = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : new byte[0];
			String base = "http://" + (ex.getRequestHeaders().getFirst("Host") == null ? HOST : ex.getRequestHeaders().getFirst("Host"));
			if (path.startsWith(APS + "/img/")) {
				String[] p = path.substring(APS.length() + 5).replace(".png", "").split("_");
				String[] wh = (p.length > 1 ? p[1] : "64x64").split("x");
				send(ex, 200, "image/png", png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Integer.parseInt(p[0], 16)));
			} else if (path.startsWith(APS + "/upload/") && uploads.containsKey(path)) {
				send(ex, 200, "image/jpeg", uploads.get(path));
			} else if (path.equals("/license/")) { // map library licence check: always refused, no licence is ever issued
				send(ex, 200, "text/xml;charset=UTF-8", "<response><license></license></response>".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".html")) { // pages: "/airport_platform/html5/x" as "x", other paths without their leading "/airport_platform/"
				q.putAll(params(new String(body, StandardCharsets.UTF_8)));
				String html = html5(path.replaceFirst("^(" + APS + "(/html5)?)?/", ""), q);
				send(ex, html == null ? 404 : 200, html == null ? "text/plain" : "text/html;charset=UTF-8", (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/admin/push")) {
				q.putAll(params(new String(body, StandardCharsets.UTF_8)));
				int n = push(q.getOrDefault("type", "1"), q.getOrDefault("body", ""), q.get("user"));
				send(ex, 200, "application/json;charset=UTF-8", o("sent", n).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(APS + "/rest/")) {
				JsonObject r = rest(path.substring(APS.length() + 6), q, body, base);
				if (r == null) {
					send(ex, 404, "text/plain", "unknown operate".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", fixUrls(r, base).toString().getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> params(String query) {
		Map<String, String> m = new HashMap<>();
		if (query == null) return m;
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** "#rrggbb[_WxH]" becomes a generated image and "/…" a page of this host. */
	static JsonElement fixUrls(JsonElement e, String base) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(fixUrls(en.getValue(), base));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) a.set(i, fixUrls(a.get(i), base));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String v = e.getAsString();
			if (v.matches("#[0-9a-fA-F]{6}(_\\d+x\\d+)?")) {
				return new com.google.gson.JsonPrimitive(base + APS + "/img/" + v.substring(1) + (v.contains("_") ? "" : "_320x180") + ".png");
			}
			if (v.startsWith("/") && !v.contains(" ")) return new com.google.gson.JsonPrimitive(base + v);
		}
		return e;
	}

	/** A solid-colour PNG. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		w = Math.min(Math.max(w, 1), 2000);
		h = Math.min(Math.max(h, 1), 2000);
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, p = 0; y < h; y++) {
			raw[p++] = 0;
			for (int x = 0; x < w; x++) {
				raw[p++] = (byte) (rgb >> 16); raw[p++] = (byte) (rgb >> 8); raw[p++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
		out.write(new byte[] { (byte) (b.length >> 24), (byte) (b.length >> 16), (byte) (b.length >> 8), (byte) b.length });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(b);
		out.write(t);
		out.write(b);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	// ---------------------------------------------------------------- JSON helpers

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) j.addProperty((String) kv[i], (Number) v);
			else if (v instanceof Boolean) j.addProperty((String) kv[i], (Boolean) v);
			else if (v != null) j.addProperty((String) kv[i], v.toString());
		}
		return j;
	}

	static JsonArray arr(List<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	static String s(JsonObject j, String k) {
		return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : "";
	}

	static String s(JsonElement a, int i) {
		return a.getAsJsonArray().get(i).getAsString();
	}

	static JsonObject err(String msg) {
		return o("error", msg);
	}

	static boolean empty(String v) {
		return v == null || v.isEmpty() || "null".equals(v);
	}

	/** startIndex is the 1-based page number; "" means the first page. */
	static JsonObject page(JsonObject r, String key, List<JsonObject> items, String startIndex, boolean asText) {
		int start = 1;
		try { start = Math.max(1, Integer.parseInt(startIndex)); } catch (Exception ignored) { }
		int total = items.size(), pages = (total + pageSize - 1) / pageSize;
		List<JsonObject> sub = items.subList(Math.min(total, (start - 1) * pageSize), Math.min(total, start * pageSize));
		Object[] v = { total, start, pageSize, pages };
		String[] k = { "totalCount", "startIndex", "pageSize", "pageCount" };
		for (int i = 0; i < 4; i++) {
			if (asText) r.addProperty(k[i], v[i].toString()); else r.addProperty(k[i], (Integer) v[i]);
		}
		r.add(key, arr(sub));
		return r;
	}

	static JsonArray list(String key) {
		return data.getAsJsonArray(key);
	}

	static JsonObject airport(String code) {
		for (JsonElement e : list("airports")) if (code.equalsIgnoreCase(s(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
		return null;
	}

	static JsonObject company(String flightNo) {
		for (JsonElement e : list("companies")) if (flightNo.startsWith(s(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
		return o("id", 0, "code", flightNo.substring(0, 2), "name", flightNo.substring(0, 2), "tel", "");
	}

	static JsonArray weather(String city) {
		JsonObject w = data.getAsJsonObject("weather");
		for (String k : w.keySet()) if (city.startsWith(k)) return w.getAsJsonArray(k);
		return w.getAsJsonArray("上海");
	}

	static String user(Map<String, String> q) {
		String sid = q.get("sessionId");
		return empty(sid) ? null : sessions.get(sid);
	}

	static String newSession(String phone) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, phone);
		return sid;
	}

	// ---------------------------------------------------------------- flights

	static final class Flight {
		final JsonObject d;
		final int day;
		final long id;

		Flight(int index, int day) {
			this.d = list("flights").get(index).getAsJsonObject();
			this.day = day;
			this.id = (index + 1) * 100L + day + 10;
		}

		String no() { return s(d, "no"); }
		String ori() { return s(d, "ori"); }
		String des() { return s(d, "des"); }
		String oT() { return s(d, "oT"); }
		String dT() { return s(d, "dT"); }
		String date() { return LocalDate.now().plusDays(day).format(DATE); }
		String status() { return day < 0 ? "ARR" : day > 0 ? "PLA" : s(d, "st"); }
		int delay() { return d.get("delay").getAsInt(); }
		LocalDateTime dep() { return LocalDate.now().plusDays(day).atTime(java.time.LocalTime.parse(s(d, "dep"))); }
		LocalDateTime arr() {
			LocalDateTime a = LocalDate.now().plusDays(day).atTime(java.time.LocalTime.parse(s(d, "arr")));
			return a.isBefore(dep()) ? a.plusDays(1) : a;
		}
		int minutes() { return (int) java.time.Duration.between(dep(), arr()).toMinutes(); }
		String actual(LocalDateTime t) { return "ARR".equals(status()) ? t.plusMinutes(delay()).format(TIME) : ""; }
		String forecast(LocalDateTime t) {
			String st = status();
			return "CNL".equals(st) ? "" : t.plusMinutes("PLA".equals(st) ? 0 : delay()).format(TIME);
		}
		boolean home(String code) { return "PVG".equals(code) || "SHA".equals(code); }
		String city(String code) { JsonObject a = airport(code); return a == null ? code : s(a, "city"); }
		String cityCode(String code) { JsonObject a = airport(code); return a == null ? code : s(a, "cityCode"); }
	}

	static List<Flight> flights() {
		List<Flight> l = new ArrayList<>();
		JsonArray days = list("flightDays");
		for (int i = 0; i < list("flights").size(); i++) {
			for (int d = days.get(0).getAsInt(); d <= days.get(1).getAsInt(); d++) l.add(new Flight(i, d));
		}
		l.sort(Comparator.comparing(Flight::dep));
		return l;
	}

	static Flight flight(String id) {
		for (Flight f : flights()) if (String.valueOf(f.id).equals(id)) return f;
		return null;
	}

	static int day(String date) {
		try {
			return (int) java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
		} catch (Exception e) {
			return 0;
		}
	}

	/** The fields every flight list item has (a superset of the list DTOs' Flight classes). */
	static JsonObject item(Flight f) {
		boolean arrHome = f.home(f.des());
		return o("flightId", f.id, "flightNo", f.no(), "flightDate", f.date(), "company", s(company(f.no()), "name"),
				"oriAirport", f.ori(), "desAirport", f.des(), "oriTerminal", f.oT(), "desTerminal", f.dT(),
				"oriCity", f.city(f.ori()), "desCity", f.city(f.des()),
				"planTakeoffTime", f.dep().format(TIME), "planLandTime", f.arr().format(TIME),
				"actualTakeoffTime", f.actual(f.dep()), "actualLandTime", f.actual(f.arr()),
				"oriCityTime", f.dep().format(HM), "desCityTime", f.arr().format(HM),
				"flightStatus", f.status(), "checkIn", s(f.d, "ci"), "luggageTray", s(f.d, "belt"), "boardGet", s(f.d, "gate"),
				"checkInOrLuggage", arrHome ? "Baggage belt:" + s(f.d, "belt") : "Check-in:" + s(f.d, "ci"));
	}

	static JsonObject airportInfo(String code) {
		JsonObject a = airport(code);
		if (a == null) return o("airportCode", code, "airportName", code);
		return o("airportCode", code, "airportName", s(a, "name"), "officeWeb", s(a, "web"), "servicePhone", s(a, "tel"),
				"weibo", s(a, "weibo"), "weiboPicUrl", a.has("weibo") ? "#1c49a3_240x240" : "",
				"weixin", s(a, "weixin"), "weixinPicUrl", a.has("weixin") ? "#2a8c4a_240x240" : "");
	}

	/** FlightDetailDto / FlightsByFlightNoDto / FlightMyFocusDetailDto.Flight fields. */
	static JsonObject detail(Flight f, String user) {
		JsonObject j = item(f);
		JsonArray wo = weather(f.city(f.ori())), wd = weather(f.city(f.des()));
		JsonObject c = company(f.no());
		boolean oriHome = f.home(f.ori()), cnl = "CNL".equals(f.status());
		Object[] kv = { "airType", s(f.d, "air"), "flightType", "I".equals(s(airport(f.ori()), "aord")) || "I".equals(s(airport(f.des()), "aord")) ? "I" : "D",
				"forecastTakeoffTime", f.forecast(f.dep()), "forecastLandTime", f.forecast(f.arr()),
				"checkInBeginTime", f.dep().minusHours(2).format(TIME), "boardGetBeginTime", f.dep().minusMinutes(40).format(TIME),
				"checkInMsg", "Check-in counters:" + s(f.d, "ci"), "pairFlightNo", "", "mfdi", "",
				"lastFlightNo", "", "lastFlightStatus", "", "lastFlightDate", "", "lastFlightDesTime", "", "lastFlightInfo", "",
				"oriCityTemp", s(wo, 1), "desCityTemp", s(wd, 1), "oriCityWind", s(wo, 4), "desCityWind", s(wd, 4),
				"oriCityCondition", s(wo, 0), "desCityCondition", s(wd, 0),
				"oriWeatherUrl", "#" + s(wo, 6) + "_64x64", "desWeatherUrl", "#" + s(wd, 6) + "_64x64",
				"weatherUpdateTime", LocalDateTime.now().withSecond(0).format(TIME), "ontimePercent", s(f.d, "ontime"),
				"totalFlyTime", f.minutes(), "hasFlyTime", "ARR".equals(f.status()) ? f.minutes() : 0,
				"ciHasCamera", oriHome, "ciShowCamera", oriHome && !cnl, "bgHasCamera", oriHome, "bgShowCamera", oriHome && !cnl,
				"hasFocus", user != null && focus.getOrDefault(user, new LinkedHashSet<>()).contains(f.id),
				"flightCompanyDto", o("companyId", c.get("id").getAsLong(), "name", s(c, "name"), "code", s(c, "code"),
						"checkInUrl", APS + "/html5/onlinecheckin/online_checkin.html", "governmentUrl", "", "companyTle", s(c, "tel")),
				"oriAirportInfo", airportInfo(f.ori()), "desAirportInfo", airportInfo(f.des()) };
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], o("v", kv[i + 1]).get("v"));
		return j;
	}

	static JsonObject row(String key, String v1, String v2, String url, boolean cam, boolean show) {
		return o("key", key, "value1", v1, "value2", v2, "url", url, "hasCamera", cam, "showCamera", show);
	}

	static JsonObject stage(String title, boolean selected, JsonObject... rows) {
		return o("title", title, "selected", selected, "detailList", arr(List.of(rows)));
	}

	/** Departure stages (from PVG/SHA) and arrival stages (to PVG/SHA); keys 值机/登机/停车建议 drive the screen. */
	static JsonObject focusDetail(Flight f, String user) {
		LocalDateTime now = LocalDateTime.now(), dep = f.dep();
		JsonObject park = park(f.ori(), f.oT());
		String advise = park == null ? "" : s(park.getAsJsonArray("parks").get(0), 0);
		int at = now.isBefore(dep.minusHours(2)) ? 0 : now.isBefore(dep.minusMinutes(40)) ? 1 : now.isBefore(dep) ? 3 : 4;
		boolean cnl = "CNL".equals(f.status());
		JsonArray wd = weather(f.city(f.des()));
		JsonArray ori = arr(List.of(
				stage("Parking", at == 0, row("停车建议 Parking advice", advise, park == null ? "" : "Details", "", false, false)),
				stage("Check-in", at == 1, row("值机 Check-in counters", s(f.d, "ci"), "Opens " + dep.minusHours(2).format(HM), "", true, !cnl)),
				stage("Security", at == 2, row("Security check", data.getAsJsonObject("terminals").has(f.ori() + "-" + f.oT())
						? data.getAsJsonObject("terminals").getAsJsonObject(f.ori() + "-" + f.oT()).get("security").getAsString() : "", "", "", false, false)),
				stage("Boarding", at == 3, row("登机 Boarding gate", s(f.d, "gate"), "Boarding " + dep.minusMinutes(40).format(HM), "", true, !cnl)),
				stage("Destination", at == 4, row("Weather in " + f.city(f.des()), s(wd, 0) + " " + s(wd, 1) + "℃", "",
						APS + "/html5/airportenvironsituation/airportenvironsituation.html?oriAirportCode=" + f.ori() + "&desAirportCode=" + f.des(), false, false))));
		boolean landed = "ARR".equals(f.status());
		JsonObject taxi = data.getAsJsonObject("terminals").getAsJsonObject(f.des() + "-" + f.dT());
		JsonArray des = arr(List.of(
				stage("Flight", !landed, row("Status", f.status(), "", "", false, false)),
				stage("Baggage", landed, row("Baggage belt", s(f.d, "belt"), "", "", false, false)),
				stage("Onward travel", false, row("Taxi", taxi == null ? "" : s(taxi, "taxi"), "", "", false, false),
						row("Ways to the city", "", "", APS + "/html5/airtraffic/airport_traffic_service.html?airport=" + f.des(), false, false))));
		return o("flightDto", detail(f, user), "oriList", ori, "desList", des);
	}

	static JsonObject park(String airport, String terminal) {
		JsonObject p = data.getAsJsonObject("parking");
		return p.has(airport + "-" + terminal) ? p.getAsJsonObject(airport + "-" + terminal) : null;
	}

	static List<JsonObject> items(List<Flight> fl) {
		List<JsonObject> l = new ArrayList<>();
		fl.forEach(f -> l.add(item(f)));
		return l;
	}

	// ---------------------------------------------------------------- airport-home web pages

	/** The airport-home shortcut pages and their sub-pages; links follow the app's rules (tel:, #name=, cmd?). */
	static String html5(String page, Map<String, String> q) {
		String airport = q.getOrDefault("airport", "PVG"), name = s(airport(airport) == null ? new JsonObject() : airport(airport), "name");
		StringBuilder b = new StringBuilder();
		switch (page) {
		case "airservice/airport_guide.html":
			b.append("<h3>").append(name).append("</h3>");
			for (String[] l : new String[][] { { "profile_content", "About the airport" }, { "Layout", "Layout and facilities" }, { "procedure", "Departure procedure" }, { "notice_content", "Passenger notes" } })
				b.append("<p><a href=\"").append(APS).append("/html5/airservice/").append(l[0]).append(".html?airport=").append(airport).append("\">").append(l[1]).append("</a></p>");
			b.append("<p><a href=\"tel:").append(s(airport(airport), "tel")).append("\">Call ").append(s(airport(airport), "tel")).append("</a></p>");
			break;
		case "airportdynamic/airportdynamic.html":
			for (JsonElement e : list("activities"))
				if ("OFFICIAL".equals(s(e.getAsJsonObject(), "type")) && airport.equals(s(e.getAsJsonObject(), "airport")))
					b.append("<h4>").append(s(e.getAsJsonObject(), "title")).append("</h4>").append(s(e.getAsJsonObject(), "desc"));
			break;
		case "airservice/airport_guide_service.html":
		case "airtraffic/airport_traffic_service.html":
			for (JsonElement e : data.getAsJsonObject(page.startsWith("airservice") ? "services" : "traffic").getAsJsonArray(airport))
				if (!s(e, 3).isEmpty()) b.append("<p><a href=\"").append(s(e, 3)).append("#name=").append(s(e, 1)).append("\">").append(s(e, 1)).append("</a></p>");
			break;
		case "airservice/airport_guide_sec.html":
			b.append("<h3>VIP lounges</h3><p>Lounges in every terminal, after security.</p><p><a href=\"tel:96990\">Book: 96990</a></p>");
			break;
		case "airportbusiness/airport_business.html":
			for (JsonElement e : list("shops"))
				if (airport.equals(s(e.getAsJsonObject(), "airport")))
					b.append("<p><a href=\"").append(APS).append("/html5/airportbusiness/shop.html?id=").append(s(e.getAsJsonObject(), "id")).append("#name=商铺详情\">").append(s(e.getAsJsonObject(), "name")).append("</a></p>");
			break;
		case "airportbusiness/shop.html":
			for (JsonElement e : list("shops")) {
				JsonObject sh = e.getAsJsonObject();
				if (s(sh, "id").equals(q.get("id")))
					b.append("<h3>").append(s(sh, "name")).append("</h3><p>").append(s(sh, "loc")).append(", ").append(s(sh, "time")).append("</p><p><a href=\"cmd?")
							.append(URLEncoder.encode(o("airport", s(sh, "airport"), "terminal", s(sh, "terminal"), "mapName", s(sh, "name"), "floor", s(sh, "loc").split(",")[0], "x", s(sh, "x"), "y", s(sh, "y")).toString(), StandardCharsets.UTF_8))
							.append("\">Show on the map</a></p><p><a href=\"tel:").append(s(sh, "tel")).append("\">").append(s(sh, "tel")).append("</a></p>");
			}
			break;
		case "aps/system/advice.html": { // Settings → Feedback: the form of that user; what is posted joins the feedback list
			String who = q.getOrDefault("userId", ""), userName = users.containsKey(who) ? esc(s(users.get(who), "userName")) : "";
			if (!empty(q.get("messages"))) {
				feedback.add(o("user", who, "realName", q.get("realName"), "email", q.get("email"), "messages", q.get("messages"), "satisScore", q.get("satisScore")));
				b.append("<h3>Thank you").append(userName.isEmpty() ? "" : ", " + userName).append("</h3><p>Your feedback has been received.</p>");
				break;
			}
			b.append("<h3>Feedback</h3><form method=\"post\" action=\"advice.html?userId=").append(URLEncoder.encode(who, StandardCharsets.UTF_8))
					.append("\"><p>Name <input name=\"realName\" value=\"").append(userName).append("\"></p><p>E-mail <input name=\"email\"></p>")
					.append("<p><textarea name=\"messages\"></textarea></p><p>Score <select name=\"satisScore\"><option>5</option><option>4</option><option>3</option><option>2</option><option>1</option></select></p>")
					.append("<p><button type=\"submit\">Send</button></p></form>");
			break;
		}
		case "lost/lost.html": { // lost and found of the airport asked for, or of both
			JsonObject phones = data.getAsJsonObject("phones");
			for (String code : q.containsKey("airport") && phones.has(airport) ? List.of(airport) : phones.keySet()) {
				b.append("<h3>").append(s(airport(code), "name")).append(": lost and found</h3><p>Ask at the information counter in the arrivals hall.</p>");
				for (JsonElement e : phones.getAsJsonArray(code))
					if (s(e, 0).startsWith("Lost and found")) b.append("<p><a href=\"tel:").append(s(e, 1)).append("\">").append(s(e, 0)).append(": ").append(s(e, 1)).append("</a></p>");
			}
			break;
		}
		case "airportenvironsituation/airportenvironsituation.html": // both airports' weather
			for (String code : new String[] { q.getOrDefault("oriAirportCode", ""), q.getOrDefault("desAirportCode", "") }) {
				JsonArray w = airport(code) == null ? null : weather(s(airport(code), "city"));
				if (w != null) b.append("<h3>").append(s(airport(code), "city")).append(", ").append(s(airport(code), "name")).append("</h3><p>").append(s(w, 0)).append(" ").append(s(w, 1))
						.append("℃</p><p>").append(s(w, 2)).append("-").append(s(w, 3)).append("℃, wind ").append(s(w, 4)).append("</p>");
			}
			if (b.length() == 0) return null;
			break;
		case "taxi/taxi.html": { // taxis at the airport and terminal asked for
			JsonObject t = data.getAsJsonObject("taxi").getAsJsonObject(airport), term = data.getAsJsonObject("terminals").getAsJsonObject(airport + "-" + q.get("terminal"));
			if (t == null) return null;
			b.append("<h3>").append(name).append(term == null ? "" : " " + q.get("terminal")).append(": taxi</h3><p>").append(term == null ? s(t, "address") : s(term, "taxi"))
					.append("</p><p>").append(s(t, "notice")).append("</p>");
			for (JsonElement e : t.getAsJsonArray("tels")) b.append("<p><a href=\"tel:").append(s(e, 1)).append("\">").append(s(e, 0)).append(": ").append(s(e, 1)).append("</a></p>");
			b.append("<table><tr><th>Distance</th><th>Day (CNY)</th><th>Night (CNY)</th><th>To</th></tr>");
			for (JsonElement e : t.getAsJsonArray("costs")) b.append(cells(e));
			b.append("</table><table><tr><th>Distance</th><th>Day (CNY)</th><th>Night (CNY)</th></tr>");
			for (JsonElement e : t.getAsJsonArray("fees")) b.append(cells(e));
			b.append("</table>");
			break;
		}
		default:
			if (data.getAsJsonObject("pages").has(page)) { // legal notice, customs and border notes
				b.append(data.getAsJsonObject("pages").get(page).getAsString());
				break;
			}
			if (!page.startsWith("airservice/") && !page.startsWith("airtraffic/")) return null;
			b.append("<h3>").append(name).append("</h3><p>").append(page.replaceAll(".*/|\\.html", "").replace('_', ' ')).append("</p>");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + b + "</body></html>";
	}

	static String cells(JsonElement row) {
		List<String> l = new ArrayList<>();
		row.getAsJsonArray().forEach(c -> l.add(c.getAsString()));
		return "<tr><td>" + String.join("</td><td>", l) + "</td></tr>";
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- REST

	static JsonObject rest(String resource, Map<String, String> q, byte[] body, String base) throws IOException {
		String op = q.getOrDefault("operate", "");
		String user = user(q);
		String airport = q.getOrDefault("airport", ""), terminal = q.getOrDefault("terminal", "");
		switch (resource + ":" + op) {
		// ------------------------------------------------ flights
		case "flight:queryByFlightNo": {
			String no = q.getOrDefault("flightNo", "").trim().toUpperCase();
			if (no.isEmpty()) return err("Please enter a flight number");
			int day = day(q.get("flightDate"));
			List<Flight> hits = new ArrayList<>();
			for (Flight f : flights()) {
				if (f.day == day && f.no().contains(no) && (empty(airport) || airport.equals(f.ori()) || airport.equals(f.des()))) hits.add(f);
			}
			JsonObject r = hits.size() == 1 ? detail(hits.get(0), user) : new JsonObject();
			return page(r, "flightList", items(hits), q.get("startIndex"), false);
		}
		case "flight:queryByCity": {
			String ori = q.getOrDefault("oriAirport", ""), des = q.getOrDefault("desAirport", "");
			if (empty(ori) && empty(des)) return err("Please choose the departure and arrival cities");
			int day = day(q.get("flightDate"));
			List<Flight> hits = new ArrayList<>();
			for (Flight f : flights()) {
				if (f.day == day && (empty(ori) || ori.equals(f.ori())) && (empty(des) || des.equals(f.des()))) hits.add(f);
			}
			return page(new JsonObject(), "flightList", items(hits), q.get("startIndex"), false);
		}
		case "flight:queryByFlightId": {
			Flight f = flight(q.get("flightId"));
			return f == null ? err("Flight not found") : detail(f, user);
		}
		case "flight:queryByTransFlightNo": {
			Flight a = null, b = null;
			for (Flight f : flights()) {
				if (f.no().equalsIgnoreCase(q.getOrDefault("flightNo", "")) && f.day == day(q.get("flightDate"))) a = f;
				if (f.no().equalsIgnoreCase(q.getOrDefault("transFlightNo", "")) && f.day == day(q.get("transFlightDate"))) b = f;
			}
			if (a == null || b == null) return err("Flight not found");
			if (!a.des().equals(b.ori()) && !a.cityCode(a.des()).equals(b.cityCode(b.ori()))) return err("The second flight does not leave from where the first one lands");
			return o("transFlightList", arr(List.of(item(a), item(b))));
		}
		case "flight:hotLines": {
			int day = day(q.get("flightDate"));
			Map<String, JsonObject> routes = new LinkedHashMap<>();
			for (Flight f : flights()) {
				if (f.day == day && (empty(airport) || airport.equals(f.ori()))) {
					routes.putIfAbsent(f.ori() + f.des(), o("oriAirport", f.ori(), "desAirport", f.des(), "takeoffCity", f.city(f.ori()),
							"landCity", f.city(f.des()), "oriAirportName", s(airport(f.ori()), "name"), "desAirportName", s(airport(f.des()), "name")));
				}
			}
			return page(new JsonObject(), "hotLinesList", new ArrayList<>(routes.values()), q.get("startIndex"), false);
		}
		case "flight:pickScreen": {
			boolean dep = "D".equals(q.getOrDefault("oriOrDes", "D"));
			List<JsonObject> l = new ArrayList<>();
			for (Flight f : flights()) {
				if (f.day != 0) continue;
				if (dep ? airport.equals(f.ori()) && (empty(terminal) || terminal.equals(f.oT())) : airport.equals(f.des()) && (empty(terminal) || terminal.equals(f.dT()))) {
					LocalDateTime t = dep ? f.dep() : f.arr();
					String actual = f.actual(t).isEmpty() ? f.forecast(t) : f.actual(t);
					l.add(o("flightId", f.id, "flightNo", f.no(), "flightDate", f.date(), "company", s(company(f.no()), "name"),
							"planLandTime", t.format(TIME), "actualLandTime", actual, "flightStatus", f.status(),
							"oriCity", f.city(f.ori()), "desCity", f.city(f.des())));
				}
			}
			return page(new JsonObject(), "flightList", l, q.get("startIndex"), false);
		}
		case "flight:myFriendFocus": {
			if (user == null) return err("Please log in first");
			boolean found = false;
			for (Flight f : flights()) found |= f.no().equalsIgnoreCase(q.getOrDefault("flightNo", "")) && f.day == day(q.get("flightDate"));
			if (!found) return err("Flight not found");
			if (empty(q.get("friendName")) || empty(q.get("friendCallNo"))) return err("Please enter your friend's name and phone number");
			friendFocus.add(o("user", user, "flightNo", q.get("flightNo"), "flightDate", q.get("flightDate"), "friendName", q.get("friendName"), "friendCallNo", q.get("friendCallNo")));
			return new JsonObject();
		}
		case "myFocus:queryMyFocusFlight": {
			if (user == null) return err("Please log in first");
			List<Flight> mine = new ArrayList<>();
			for (Flight f : flights()) if (focus.getOrDefault(user, new LinkedHashSet<>()).contains(f.id)) mine.add(f);
			return page(new JsonObject(), "focusList", items(mine), q.get("startIndex"), false);
		}
		case "myFocus:myFocus": {
			if (user == null) return err("Please log in first");
			Flight f = flight(q.get("flightId"));
			if (f == null) return err("Flight not found");
			if ("true".equalsIgnoreCase(q.get("doOrCancelFocus"))) focus.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(f.id);
			else focus.computeIfAbsent(user, k -> new LinkedHashSet<>()).remove(f.id);
			return new JsonObject();
		}
		case "myFocusSecond:queryMyFocusFlightDetail": {
			if (user == null) return err("Please log in first");
			Flight f = flight(q.get("flightId"));
			return f == null ? err("Flight not found") : focusDetail(f, user);
		}
		case "myFocus:queryMyFocusSuggestFlight": {
			Flight f = flight(q.get("flightId"));
			if (f == null) return err("Flight not found");
			List<JsonObject> l = new ArrayList<>();
			for (Flight g : flights()) {
				if (g.id != f.id && g.day >= f.day && g.day <= f.day + 1 && g.cityCode(g.ori()).equals(f.cityCode(f.ori()))
						&& g.cityCode(g.des()).equals(f.cityCode(f.des())) && !"CNL".equals(g.status())) {
					JsonObject j = item(g);
					j.addProperty("companyTel", s(company(g.no()), "tel"));
					l.add(j);
				}
			}
			return o("label", "Railway hotline", "value", "12306", "label2", s(company(f.no()), "name"), "value2", s(company(f.no()), "tel"), "suggestFlightsList", arr(l));
		}
		case "myFocus:queryParkOptions": {
			Flight f = flight(q.get("flightId"));
			if (f == null) return err("Flight not found");
			JsonObject p = park(f.ori(), f.oT());
			if (p == null) return err("No parking advice for this airport");
			JsonArray first = p.getAsJsonArray("parks").get(0).getAsJsonArray(), floor = p.getAsJsonArray("floors").get(0).getAsJsonArray();
			return o("flightNo", f.no(), "airport", f.ori(), "flightTitle", f.no() + " " + f.city(f.ori()) + " - " + f.city(f.des()),
					"advisePark", s(first, 0), "adviseArea", s(floor, 0) + (floor.size() > 1 ? " " + s(floor, 1) : ""),
					"adviseInfo", s(p, "tips"));
		}
		case "myFocus:queryAirportMap": {
			Flight f = flight(q.get("flightId"));
			if (f == null) return err("Flight not found");
			String ap = f.home(f.ori()) ? f.ori() : f.des(), t = f.home(f.ori()) ? f.oT() : f.dT();
			JsonObject term = data.getAsJsonObject("terminals").getAsJsonObject(ap + "-" + t);
			if (term == null) return err("No map for this terminal");
			String spot = q.getOrDefault("airportSpot", "0");
			List<JsonObject> l = new ArrayList<>();
			JsonObject ci = o("nameChinese", "Check-in " + s(f.d, "ci"), "floor", "F3", "xcoord", "120.5", "ycoord", "80.2", "idBuild", s(term, "idBuild"));
			JsonObject gate = o("nameChinese", "Gate " + s(f.d, "gate"), "floor", "F3", "xcoord", "310.0", "ycoord", "150.0", "idBuild", s(term, "idBuild"));
			if (!"3".equals(spot)) l.add(ci);
			if (!"1".equals(spot)) l.add(gate);
			return o("myFocusFlightMapList", arr(l));
		}
		case "airportDetailSource:RestAirportDetailService": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : list("airports")) {
				JsonObject a = e.getAsJsonObject();
				String py = a.has("cityPinyin") ? s(a, "cityPinyin") : s(a, "city");
				l.add(o("id", a.get("id").getAsLong(), "airportId", a.get("id").getAsLong(), "airportName", s(a, "name"), "airportCode", s(a, "code"),
						"cityCode", s(a, "cityCode"), "cityName", s(a, "city"), "aord", s(a, "aord"),
						"namePinyin", s(a, "name").toLowerCase().replaceAll("[^a-z]", ""), "namePY", initials(s(a, "name")),
						"cityNamePinyin", py.toLowerCase().replaceAll("[^a-z]", ""), "cityNamePY", initials(py)));
			}
			return o("list", arr(l));
		}
		case "airportDetailSource:getAirportDetailUpdateTime":
			return o("update_time", data.get("airportUpdateTime").getAsString());
		// ------------------------------------------------ account
		case "logintoregist:login": {
			JsonObject u = users.get(q.getOrDefault("phoneNo", ""));
			if (u == null) return err("This phone number is not registered");
			if (!s(u, "password").equalsIgnoreCase(q.getOrDefault("password", ""))) return err("Wrong password");
			return o("sessionId", newSession(s(u, "phoneNo")));
		}
		case "logintoregist:regist": {
			String phone = q.getOrDefault("phoneNo", "");
			if (empty(phone) || empty(q.get("password"))) return err("Please enter your phone number and password");
			if (users.containsKey(phone)) return err("This phone number is already registered");
			users.put(phone, o("phoneNo", phone, "password", q.get("password"), "userName", q.getOrDefault("userName", ""), "idCard", q.getOrDefault("idCard", ""),
					"safeQuestion", q.getOrDefault("safeQuestion", ""), "safeAnswer", q.getOrDefault("safeAnswer", "")));
			focus.put(phone, new LinkedHashSet<>());
			coupons.put(phone, new ArrayList<>());
			return o("sessionId", newSession(phone));
		}
		case "logintoregist:queryQuestion": {
			JsonObject u = users.get(q.getOrDefault("phoneNo", ""));
			if (u == null) return err("This phone number is not registered");
			return empty(s(u, "safeQuestion")) ? err("No security question was set for this account") : o("safeQuestion", s(u, "safeQuestion"));
		}
		case "logintoregist:pwdReset": {
			JsonObject u = users.get(q.getOrDefault("phoneNo", ""));
			if (u == null) return err("This phone number is not registered");
			if (!s(u, "safeAnswer").equalsIgnoreCase(q.getOrDefault("safeAnswer", "").trim())) return err("Wrong answer to the security question");
			if (empty(q.get("newPassword"))) return err("Please enter a new password");
			u.addProperty("password", q.get("newPassword"));
			return o("sessionId", newSession(s(u, "phoneNo")));
		}
		case "logintoregist:updatePassword": {
			JsonObject u = users.get(q.getOrDefault("phoneNo", ""));
			if (u == null) return err("This phone number is not registered");
			if (!s(u, "password").equalsIgnoreCase(q.getOrDefault("password", ""))) return err("Wrong password");
			if (empty(q.get("newPassword"))) return err("Please enter a new password");
			u.addProperty("password", q.get("newPassword"));
			return o("sessionId", newSession(s(u, "phoneNo")));
		}
		case "logintoregist:updateUserInfo": {
			JsonObject u = users.get(q.getOrDefault("phoneNo", ""));
			if (u == null) return err("This phone number is not registered");
			for (String k : new String[] { "userName", "idCard", "safeQuestion", "safeAnswer" }) {
				if (q.containsKey(k) && !"null".equals(q.get(k))) u.addProperty(k, q.get(k));
			}
			return o("sessionId", newSession(s(u, "phoneNo")));
		}
		case "logintoregist:getUserInfo": {
			JsonObject u = users.get(q.getOrDefault("phoneNo", ""));
			return u == null ? err("This phone number is not registered") : u.deepCopy();
		}
		case "logintoregist:queryMyDiscount": {
			JsonObject u = users.get(q.getOrDefault("phoneNo", ""));
			if (u == null) return err("This phone number is not registered");
			return page(new JsonObject(), "list", coupons.getOrDefault(s(u, "phoneNo"), new ArrayList<>()), q.get("startIndex"), false);
		}
		case "logintoregist:resetPassword":
		case "logintoregist:getValidate":
			return users.containsKey(q.getOrDefault("phoneNo", "")) || "getValidate".equals(op) && !empty(q.get("phoneNo"))
					? new JsonObject() : err("This phone number is not registered");
		case "logintoregist:userDiscounts": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : list("shops")) {
				for (JsonElement c : e.getAsJsonObject().getAsJsonArray("coupons")) l.add(coupon(e.getAsJsonObject(), c));
			}
			return page(new JsonObject(), "discountList", l, q.get("startIndex"), false);
		}
		// ------------------------------------------------ personal centre, start-up
		case "personalCenter:registDeviceToken":
			return o("deviceToken", UUID.randomUUID().toString().replace("-", ""));
		case "personalCenter:querySplashImage": {
			String size = q.getOrDefault("size", "size3");
			int w = new int[] { 320, 480, 720, 1080, 1440 }[Math.max(0, Math.min(4, size.replaceAll("\\D", "").isEmpty() ? 2 : Integer.parseInt(size.replaceAll("\\D", "")) - 1))];
			return o("picture", "#" + data.get("splashColor").getAsString() + "_" + w + "x" + (w * 16 / 9));
		}
		case "personalCenter:checkUpdate": {
			JsonObject v = data.getAsJsonObject("version").deepCopy();
			v.addProperty("downloadUrl", APS + "/download/aps-" + s(v, "versonNo") + ".apk");
			return v;
		}
		case "personalCenter:statisMessages": {
			if (empty(q.get("messages"))) return err("Please enter your feedback");
			feedback.add(o("user", user, "realName", q.get("realName"), "email", q.get("email"), "messages", q.get("messages"), "satisScore", q.get("satisScore")));
			return new JsonObject();
		}
		case "personalCenter:messageCenter": {
			if (user == null) return err("Please log in first");
			List<JsonObject> l = new ArrayList<>();
			long before = num(q.get("beforeTimeStamp"), Long.MAX_VALUE), after = num(q.get("afterTimeStamp"), 0);
			for (Flight f : flights()) {
				if (!focus.getOrDefault(user, new LinkedHashSet<>()).contains(f.id)) continue;
				long t = f.dep().minusHours(3).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
				if (t < before && t > after) {
					l.add(o("flightNo", f.no(), "flightDate", f.date(), "oriAirport", f.ori(), "oriTerminal", f.oT(), "desAirport", f.des(),
							"desTerminal", f.dT(), "flightMessage", f.no() + " " + f.city(f.ori()) + " - " + f.city(f.des()) + ": " + f.status(),
							"updateTime", String.valueOf(t), "company", s(company(f.no()), "name")));
				}
			}
			int n = (int) Math.min(l.size(), num(q.get("pageSize"), pageSize));
			return o("messageCenterList", arr(l.subList(0, n)));
		}
		case "html:":
			return o("legalUrl", "/system_aps/html/1381305469891.html", "customsUrl", APS + "/aps/airserviceMobile/customsNote.html",
					"lostAndFoundUrl", APS + "/html5/lost/lost.html", "pvgWifiUrl", APS + "/aps/airserviceMobile/wifi.html",
					"shaWifiUrl", APS + "/aps/airserviceMobile/wifi.html", "adviceUrl", APS + "/aps/system/advice.html",
					"borderUrl", APS + "/aps/airserviceMobile/borderNote.html", "taxiUrl", APS + "/html5/taxi/taxi.html",
					"gsxfwqznUrl", APS + "/html5/airservice/airport_guide_service.html");
		// ------------------------------------------------ shake
		case "shaShake:queryShaShakeSet":
			return o("isOpen", s(data.getAsJsonObject("shake"), "open"));
		case "shaShake:queryShaShakeActivity": {
			JsonObject k = data.getAsJsonObject("shake");
			return o("activityId", s(k, "activityId"), "name", s(k, "name"), "upTitle", s(k, "upTitle"), "introduce", s(k, "introduce"),
					"remark", s(k, "remark"), "isOpen", s(k, "open"), "picUrl", "#" + s(k, "color") + "_480x270",
					"startTime", LocalDate.now().minusDays(1).atStartOfDay().format(TIME), "endTime", LocalDate.now().plusDays(7).atTime(23, 59, 59).format(TIME));
		}
		case "shaShake:queryShaShake": {
			JsonObject k = data.getAsJsonObject("shake");
			if (!s(k, "activityId").equals(q.get("activityId"))) return err("This activity has ended");
			String who = empty(q.get("sessionId")) ? q.get("deviceToken") : q.get("sessionId"); // a device without a session: its token
			if (empty(who)) return err("Please log in first");
			String won = prizes.remove(who); // the result page asks for the prize this session's last shake won
			if (won != null) return o("random", won, "returnMsg", s(k, "win"));
			synchronized (shakes) {
				if (stock <= 0) return o("random", "", "returnMsg", s(k, "soldOut"));
				if (shakes.merge(who, 1, Integer::sum) % k.get("winEvery").getAsInt() != 0) return o("random", "", "returnMsg", s(k, "lose"));
				stock--;
			}
			String code = String.format("%s-%06d", s(k, "activityId"), random.nextInt(1000000));
			prizes.put(who, code);
			if (user != null) coupons.computeIfAbsent(user, x -> new ArrayList<>()).add(o("activityName", s(k, "name"), "random", code, "picUrl", "#" + s(k, "color")));
			return o("random", code, "returnMsg", s(k, "win"));
		}
		// ------------------------------------------------ news, weather, taxi
		case "flightDynamic:queryAirportActivity": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : list("activities")) {
				JsonObject a = e.getAsJsonObject();
				if (s(a, "type").equals(q.getOrDefault("infoType", "TOP")) && (empty(airport) || s(a, "airport").isEmpty() || s(a, "airport").equals(airport))) {
					l.add(o("icon", "#" + s(a, "color") + "_640x360", "desc", s(a, "desc"), "title", s(a, "title"),
							"time", LocalDate.now().plusDays(a.get("day").getAsInt()).format(DATE)));
				}
			}
			return o("airport", empty(airport) ? "" : airport, "activityList", arr(l));
		}
		case "flightDynamic:queryDynamic": {
			JsonObject a = airport(airport), t = data.getAsJsonObject("terminals").getAsJsonObject(airport + "-" + terminal);
			if (a == null || t == null) return err("Unknown airport or terminal");
			JsonArray w = weather(s(a, "city"));
			int delayed = 0;
			for (Flight f : flights()) {
				if (f.day == 0 && "DLY".equals(f.status()) && (airport.equals(f.ori()) && terminal.equals(f.oT()) || airport.equals(f.des()) && terminal.equals(f.dT()))) delayed++;
			}
			return o("temperature", s(w, 1), "wind", s(w, 4), "condition", s(w, 0), "weatherUrl", "#" + s(w, 6) + "_64x64",
					"delayFlightCount", String.valueOf(delayed), "security", s(t, "security"), "time", LocalDateTime.now().format(HM), "taxiInfo", s(t, "taxi"));
		}
		case "weather:": {
			JsonObject a = airport(q.getOrDefault("oriAirport", "")), b = airport(q.getOrDefault("desAirport", ""));
			if (a == null || b == null) return err("Unknown airport");
			JsonObject r = o("nowDate", LocalDate.now().format(DATE));
			for (String side : new String[] { "ori", "des" }) {
				JsonObject x = "ori".equals(side) ? a : b;
				JsonArray w = weather(s(x, "city"));
				r = merge(r, o(side + "CityName", s(x, "city"), side + "Airport", s(x, "code"), side + "AirportName", s(x, "name"),
						side + "CurrentTemp", s(w, 1), side + "LowTemp", s(w, 2), side + "HighTemp", s(w, 3), side + "Icon", "#" + s(w, 6) + "_64x64",
						side + "Weather", s(w, 0), side + "WeatherCode", s(w, 5), side + "Wind", s(w, 4)));
			}
			return r;
		}
		case "airService:queryTaxiService": {
			JsonObject t = data.getAsJsonObject("taxi").getAsJsonObject(airport);
			if (t == null) return err("Unknown airport");
			return o("address", s(t, "address"), "notice", s(t, "notice"),
					"taxiTelList", rows(t.getAsJsonArray("tels"), "taxiCompany", "tel"),
					"taxiCostsList", rows(t.getAsJsonArray("costs"), "refDistance", "refAmount", "refAmountNight", "startEnd"),
					"taxiFeescaleList", rows(t.getAsJsonArray("fees"), "distance", "day", "night"));
		}
		// ------------------------------------------------ services
		case "airService:commonPhones":
			return listOf(data.getAsJsonObject("phones"), airport, "address", "tel");
		case "airService:companyPhones": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : list("companies")) {
				JsonObject c = e.getAsJsonObject();
				if (empty(q.get("companyType")) || s(c, "type").equals(q.get("companyType"))) l.add(o("companyName", s(c, "name"), "tel", s(c, "tel")));
			}
			return o("list", arr(l));
		}
		case "airService:airportCommonSense":
			return colourList(data.getAsJsonObject("services"), airport);
		case "airService:airTrans":
			return colourList(data.getAsJsonObject("traffic"), airport);
		case "airService:checkNote":
			return o("list", rows(list("checkNotes"), "title", "contentURL"));
		case "airService:showFlow": {
			String from = q.getOrDefault("flightFromNo", "").trim(), trans = q.getOrDefault("flightTransNo", "").trim();
			if (from.isEmpty()) return err("Please enter a flight number");
			boolean transit = "TRANSIT".equals(q.get("flightType"));
			if (transit && trans.isEmpty()) return err("Please enter the connecting flight number");
			Flight a = null, b = null;
			for (Flight f : flights()) {
				if (f.day == 0 && f.no().equalsIgnoreCase(from)) a = f;
				if (f.day == 0 && f.no().equalsIgnoreCase(trans)) b = f;
			}
			if (a == null || transit && b == null) return err("Flight not found");
			return o("returnUrl", "#" + (transit ? "8e44ad" : a.home(a.ori()) ? "2980b9" : "27ae60") + "_720x1280");
		}
		// ------------------------------------------------ parking
		case "parkHelp:parkCondition": {
			JsonObject p = park(airport, terminal);
			if (p == null) return err("Unknown airport or terminal");
			List<JsonObject> floors = new ArrayList<>();
			for (JsonElement e : p.getAsJsonArray("floors")) {
				List<JsonObject> areas = new ArrayList<>();
				for (int i = 1; i < e.getAsJsonArray().size(); i++) areas.add(o("area", s(e, i)));
				floors.add(o("floor", s(e, 0), "areaList", arr(areas)));
			}
			return o("floorList", arr(floors), "warmTips", s(p, "tips"));
		}
		case "parkHelp:parkGuide": {
			JsonObject p = park(airport, terminal);
			if (p == null) return err("Unknown airport or terminal");
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : p.getAsJsonArray("parks")) {
				l.add(o("airportName", s(airport(airport), "name"), "airport", airport, "terminal", terminal, "parkName", s(e, 0),
						"parkLatitude", s(e, 1), "parkLongitude", s(e, 2), "statu", s(e, 3), "parkDescript", s(e, 4), "parkIsOpen", s(e, 5)));
			}
			return o("guideList", arr(l));
		}
		case "parkHelp:parkCharge": {
			// no terminal (the ways-to-the-airport list sends none): every car park of the airport
			JsonObject p = empty(terminal) ? park(airport, "T1") : park(airport, terminal);
			if (p == null) return err("Unknown airport or terminal");
			JsonArray cap = new JsonArray();
			for (String t : empty(terminal) ? new String[] { "T1", "T2" } : new String[] { terminal }) {
				if (park(airport, t) != null) cap.addAll(park(airport, t).getAsJsonArray("capacity"));
			}
			return o("capacityList", rows(cap, "parkName", "locationDesc", "bigCarCapacity", "midCarCapacity", "smallCarCapacity", "bigCar", "midCar", "smallCar"),
					"locationDesc", s(p, "tips"), "chargeList", rows(p.getAsJsonArray("price"), "timeRange", "smallCharge", "bigCharge"),
					"chargeStandardAndNotice", "Prices in CNY. Large vehicles pay the right-hand rate.");
		}
		case "shaTraffic:queryShaTrafficUrl":
			return o("trafficUrl", data.get("shaTrafficUrl").getAsString());
		case "videoImage:queryVideoImages": {
			String type = q.getOrDefault("type", "");
			if (!type.equals("ZJK") && !type.equals("DJK") && !type.equals("TAXI")) return err("Unknown camera");
			String title = (type.equals("ZJK") ? "Check-in " : type.equals("DJK") ? "Gate " : "Taxi stand ") + q.getOrDefault("value", "") + ", " + airport + " " + terminal;
			List<JsonObject> l = new ArrayList<>();
			for (String c : new String[] { "5d6d7e", "85929e" }) l.add(o("imageUrl", "#" + c + "_640x480"));
			return o("title", title, "imageList", arr(l));
		}
		// ------------------------------------------------ maps
		case "airCategoryMapResource:getAllCategoryMap": {
			List<JsonObject> l = new ArrayList<>();
			String cat = q.get("categoryAirMapId");
			for (JsonElement e : list("mapCategories")) {
				JsonObject c = e.getAsJsonObject();
				if (empty(cat)) {
					l.add(o("start", 1, "pageSize", pageSize, "icon", "#" + s(c, "color") + "_96x96", "name", s(c, "name"), "categoryAirMapId", s(c, "id")));
				} else if (cat.equals(s(c, "id"))) {
					for (JsonElement sub : c.getAsJsonArray("subs")) {
						l.add(o("start", 1, "pageSize", pageSize, "icon", "#" + s(c, "color") + "_96x96", "name", s(sub, 1), "categoryAirMapId", s(sub, 0),
								"parentId", s(c, "id"), "twoClass", s(sub, 2)));
					}
				}
			}
			return o("list", arr(l));
		}
		case "restAirMapResource:getMapDetail": {
			Map<String, List<JsonObject>> byFloor = new LinkedHashMap<>();
			List<JsonObject> all = new ArrayList<>();
			JsonObject term = data.getAsJsonObject("terminals").getAsJsonObject(airport + "-" + terminal);
			for (JsonElement e : list("pois")) {
				if (s(e, 0).equals(airport) && (empty(terminal) || s(e, 1).equals(terminal)) && (empty(q.get("twoClass")) || s(e, 2).equals(q.get("twoClass")))) {
					JsonObject p = o("twoClass", s(e, 2), "idPoi", s(e, 7), "address", airport + " " + s(e, 1) + " " + s(e, 4), "x", s(e, 5), "y", s(e, 6),
							"name", s(e, 3), "logo", "#2980b9_64x64", "idBuild", term == null ? "" : s(term, "idBuild"), "poiNo", s(e, 7));
					byFloor.computeIfAbsent(s(e, 4), k -> new ArrayList<>()).add(p);
					all.add(p);
				}
			}
			List<JsonObject> l = new ArrayList<>();
			byFloor.forEach((floor, pois) -> l.add(o("start", 1, "pageSize", pageSize, "name", floor, "floorList", arr(pois))));
			return o("list", arr(l), "floorList", arr(all));
		}
		// ------------------------------------------------ shops
		case "business:queryShopTypeList": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : list("shopTypes")) {
				JsonObject t = e.getAsJsonObject();
				l.add(o("shopTypeName", s(t, "name"), "shopTypeKey", s(t, "key"), "shopSubTypeList", rows(t.getAsJsonArray("subs"), "shopSubTypeKey", "shopSubTypeName")));
			}
			return o("shopTypeList", arr(l));
		}
		case "business:queryShopList": {
			String name = q.getOrDefault("shopName", "").trim().toLowerCase();
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : list("shops")) {
				JsonObject sh = e.getAsJsonObject();
				if ((empty(airport) || airport.equals(s(sh, "airport"))) && (empty(terminal) || terminal.equals(s(sh, "terminal")))
						&& (empty(q.get("directionFloor")) || q.get("directionFloor").equals(s(sh, "dir")))
						&& (name.isEmpty() ? (empty(q.get("type")) || q.get("type").equals(s(sh, "type"))) && (empty(q.get("subtype")) || q.get("subtype").equals(s(sh, "sub")))
								: (s(sh, "name") + " " + s(sh, "trade")).toLowerCase().contains(name))) {
					l.add(shop(sh));
				}
			}
			return page(new JsonObject(), "shopInfoList", l, q.get("startIndex"), false);
		}
		case "business:queryGoodsList": {
			for (JsonElement e : list("shops")) {
				JsonObject sh = e.getAsJsonObject();
				if (s(sh, "id").equals(q.get("shopID"))) {
					List<JsonObject> l = new ArrayList<>();
					int i = 0;
					for (JsonElement g : sh.getAsJsonArray("goods")) {
						l.add(o("type", s(sh, "sub"), "qrCode", s(sh, "id") + "-G" + (++i), "goodsName", s(g, 0), "price", s(g, 1),
								"picture", "#" + s(sh, "color") + "_240x240", "goodsDetail", s(g, 2), "creditCard", s(sh, "card")));
					}
					return o("goodsInfoList", arr(l));
				}
			}
			return err("Shop not found");
		}
		// ------------------------------------------------ photo reports
		case "photoAtHand:queryPhotoAtHandList": {
			List<JsonObject> l = new ArrayList<>();
			boolean self = "self".equals(q.getOrDefault("type", "self"));
			String who = q.getOrDefault("userId", "");
			if (self && empty(who)) return err("Please log in first");
			synchronized (reports) {
				for (int i = reports.size() - 1; i >= 0; i--) {
					JsonObject r = reports.get(i);
					if ((!self || who.equals(s(r, "user"))) && (empty(airport) || airport.equals(s(r, "airport")))) l.add(reportItem(r));
				}
			}
			JsonObject r = page(new JsonObject(), "list", l, q.get("startIndex"), true);
			r.addProperty("note", l.isEmpty() ? "No reports yet" : "");
			return r;
		}
		case "photoAtHand:queryPhotoAtHandDetail": {
			JsonObject r = report(q.get("photoAtHandId"));
			if (r == null) return err("Report not found");
			JsonObject j = reportItem(r);
			List<JsonObject> pics = new ArrayList<>(), det = new ArrayList<>();
			for (JsonElement p : r.getAsJsonArray("pictures")) pics.add(o("pictureUrl", picture(p.getAsString())));
			int n = 0;
			for (JsonElement d : r.getAsJsonArray("replies")) {
				det.add(o("id", s(r, "id") + "-" + (++n), "parentId", s(r, "id"), "source", s(d, 0), "createUser", s(d, 1), "content", s(d, 2),
						"createTime", d.getAsJsonArray().size() > 3 ? s(d, 3) : reportTime(r)));
			}
			j.add("pictureList", arr(pics));
			j.add("detailList", arr(det));
			j.addProperty("canReply", q.getOrDefault("userId", "").equals(s(r, "user")) && !"2".equals(s(r, "status")) ? "Y" : "N");
			return j;
		}
		case "post/photoAtHand:postPhotoAtHandDetailData": {
			JsonObject r = report(q.get("photoAtHandId"));
			if (r == null) return err("Report not found");
			if (empty(q.get("content"))) return err("Please enter a reply");
			JsonObject u = users.get(q.getOrDefault("userId", ""));
			if (u == null) return err("Please log in first");
			JsonArray reply = new JsonArray();
			for (String v : new String[] { "user", s(u, "userName"), q.get("content"), LocalDateTime.now().format(TIME) }) reply.add(v);
			r.getAsJsonArray("replies").add(reply);
			return new JsonObject();
		}
		case "post/photoAtHand:postPhotoAtHandData": {
			if (!users.containsKey(q.getOrDefault("userId", ""))) return err("Please log in first");
			if (empty(q.get("title"))) return err("Please enter a title");
			JsonArray pics = new JsonArray();
			synchronized (reports) {
				String id = String.valueOf(reports.size() + 1);
				int i = 0;
				for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
					if (line.trim().isEmpty()) continue;
					String path = APS + "/upload/" + id + "-" + (++i) + ".jpg";
					uploads.put(path, Base64.getDecoder().decode(line.trim()));
					pics.add(path);
				}
				reports.add(o("id", id, "user", q.get("userId"), "createUser", q.getOrDefault("createUser", ""), "airport", q.getOrDefault("airport", ""),
						"terminal", q.getOrDefault("terminal", ""), "title", q.get("title"), "address", q.getOrDefault("airport", "") + " " + q.getOrDefault("terminal", ""),
						"status", "0", "time", LocalDateTime.now().format(TIME), "pictures", pics, "replies", new JsonArray()));
			}
			return new JsonObject();
		}
		default:
			return null;
		}
	}

	static long num(String v, long def) {
		try { return Long.parseLong(v); } catch (Exception e) { return def; }
	}

	static String initials(String name) {
		StringBuilder b = new StringBuilder();
		for (String w : name.toLowerCase().split("[^a-z]+")) if (!w.isEmpty()) b.append(w.charAt(0));
		return b.toString();
	}

	static JsonObject merge(JsonObject a, JsonObject b) {
		b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
		return a;
	}

	/** Rows of a data array, each array element named by keys in order. */
	static JsonArray rows(JsonArray src, String... keys) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : src) {
			JsonObject j = new JsonObject();
			for (int i = 0; i < keys.length; i++) j.addProperty(keys[i], s(e, i));
			l.add(j);
		}
		return arr(l);
	}

	static JsonObject listOf(JsonObject byAirport, String airport, String... keys) {
		return byAirport.has(airport) ? o("list", rows(byAirport.getAsJsonArray(airport), keys)) : err("Unknown airport");
	}

	static JsonObject colourList(JsonObject byAirport, String airport) {
		if (!byAirport.has(airport)) return err("Unknown airport");
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : byAirport.getAsJsonArray(airport)) {
			l.add(o("serviceCode", s(e, 0), "title", s(e, 1), "pictureUrl", "#" + s(e, 2) + "_96x96", "contentURL", s(e, 3)));
		}
		return o("list", arr(l));
	}

	static JsonObject coupon(JsonObject shop, JsonElement c) {
		return o("ticketName", s(c, 0), "discountDes", s(c, 1), "pictureUrl", "#" + s(shop, "color") + "_320x120");
	}

	static JsonObject shop(JsonObject sh) {
		List<JsonObject> cs = new ArrayList<>();
		for (JsonElement c : sh.getAsJsonArray("coupons")) cs.add(coupon(sh, c));
		String typeName = "";
		for (JsonElement t : list("shopTypes")) if (s(t.getAsJsonObject(), "key").equals(s(sh, "type"))) typeName = s(t.getAsJsonObject(), "name");
		return o("shopName", s(sh, "name"), "shopID", s(sh, "id"), "businessType", typeName, "location", s(sh, "loc"),
				"picture", "#" + s(sh, "color") + "_240x240", "availableCurrency", s(sh, "cur"), "airport", s(sh, "airport"),
				"terminal", s(sh, "terminal"), "hasNewDiscount", String.valueOf(!cs.isEmpty()), "mainTrade", s(sh, "trade"),
				"saleTime", s(sh, "time"), "tel", s(sh, "tel"), "address", s(sh, "airport") + " " + s(sh, "terminal") + ", " + s(sh, "loc"),
				"creditCard", s(sh, "card"), "discountList", arr(cs));
	}

	static JsonObject report(String id) {
		synchronized (reports) {
			for (JsonObject r : reports) if (s(r, "id").equals(id)) return r;
		}
		return null;
	}

	static String reportTime(JsonObject r) {
		return r.has("time") ? s(r, "time") : LocalDate.now().plusDays(r.get("day").getAsInt()).atTime(10, 0).format(TIME);
	}

	static String picture(String p) {
		return p.startsWith("/") ? p : "#" + p + "_640x480";
	}

	static JsonObject reportItem(JsonObject r) {
		JsonArray pics = r.getAsJsonArray("pictures");
		JsonObject u = users.get(s(r, "user"));
		String time = reportTime(r);
		return o("id", s(r, "id"), "createUser", r.has("createUser") ? s(r, "createUser") : u == null ? "" : s(u, "userName"),
				"createTime", time, "createTimeStr", time.substring(0, 16), "createPhone", s(r, "user"), "title", s(r, "title"),
				"address", s(r, "address"), "pictures", pics.size() == 0 ? null : picture(pics.get(0).getAsString()), "status", s(r, "status"));
	}
}
