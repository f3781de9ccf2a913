/*
 * A plain stand-in for the watch service's web service (the ASP.NET service that keeps the
 * watches' reports and commands the watches). It is not part of the app: tests start it
 * in-process on a free port, and main() runs it by hand. It holds one account (the watch's number
 * is the user name) and the watch's reports and settings read from a small JSON data file
 * (watch-data.json beside this file), and answers POST <url()>/<Method> with a JSON body by
 * {"d": text}, where text is what the app's caller parses (JSON arrays and objects as text too).
 * The voice files of the watch's messages are made here (silent AMR) and served by GET /Voice/<id>.amr.
 */
package wsstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WatchServiceStandIn {

	public static final String SERVICE_PATH = "/Services/UserServer.asmx";
	private static final String VOICE_PATH = "/Voice/";
	/** Days per page of GetTrajectoryLocationDay ("yema" is 1-based). */
	private static final int DAYS_PER_PAGE = 10;
	/** A gap longer than this between two reports starts a new route. */
	private static final int ROUTE_GAP_MINUTES = 30;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter ROUTE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final Pattern DAYS_AGO = Pattern.compile("-(\\d+)d\\s+(\\d{1,2}:\\d{2}(:\\d{2})?)");
	private static final Pattern BEFORE_NOW = Pattern.compile("-(\\d+)([mh])");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	// ---- the data file's shape (field names are its keys) ----
	static class Data {
		Account account = new Account();
		Watch watch = new Watch();
		List<Position> positions = new ArrayList<>();
		Map<String, String> labels = new HashMap<>();
		List<Alarm> alarms = new ArrayList<>();
		Reading heartRate = new Reading();
		Reading steps = new Reading();
		List<Voice> voices = new ArrayList<>();
	}

	static class Account {
		String userName = "";
		String password = "";
	}

	static class Watch {
		String name = "", type = "", battery = "", lastOnline = "", simNumber = "", watchPhone = "";
		int isOnline;
		List<String> sos = new ArrayList<>();
		int pushMode, workMode, talkMode;
		String lightSensor = "0", bluetooth = "0", volume = "0", hintVoice = "0", locaType = "0";
		Setting clock = new Setting();
		Setting mute = new Setting();
		List<String> phoneBook = new ArrayList<>();
		Fence fence;
		String fenceAlarm = "0";
		int latestVersion;
	}

	static class Setting {
		String state = "0", time = "", week = "";
	}

	/** Sent as it is: its field names are RailEntity's keys. */
	static class Fence {
		String Efname, Eptype, Loandlastr;
	}

	static class Position {
		String time, address, type;
		double lng, lat, speed;
		transient LocalDateTime at;
	}

	static class Alarm {
		int id;
		String text, time;
		boolean read;
		transient LocalDateTime at;
	}

	static class Reading {
		String value = "0", time = "";
	}

	static class Voice {
		int id, seconds;
		boolean fetched;
	}

	private final File dataFile;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, Function<JsonObject, Object>> methods = new HashMap<>();
	private final List<byte[]> downChats = new ArrayList<>();
	private Data data;

	private WatchServiceStandIn(File dataFile, int port) throws IOException {
		this.dataFile = dataFile;
		reload();
		registerMethods();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "watch-service-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
	public static WatchServiceStandIn start(int port, File dataFile) throws IOException {
		return new WatchServiceStandIn(dataFile, port);
	}

	public static WatchServiceStandIn start(int port, String dataFile) throws IOException {
		return start(port, new File(dataFile));
	}

	/** The address for the system property ws.url (the app appends "/" + method). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE_PATH;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Reads the data file again: every change made through the methods is forgotten. */
	public synchronized void reload() throws IOException {
		try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			data = GSON.fromJson(in, Data.class);
		}
		LocalDateTime now = LocalDateTime.now().withNano(0);
		for (Position p : data.positions) {
			p.at = when(p.time, now);
		}
		data.positions.sort(Comparator.comparing((Position p) -> p.at));
		for (Alarm a : data.alarms) {
			a.at = when(a.time, now);
		}
		data.alarms.sort(Comparator.comparing((Alarm a) -> a.at));
		data.watch.lastOnline = TIME.format(when(data.watch.lastOnline, now));
		data.heartRate.time = TIME.format(when(data.heartRate.time, now));
		data.steps.time = TIME.format(when(data.steps.time, now));
		if (data.labels == null) {
			data.labels = new HashMap<>();
		}
		downChats.clear();
	}

	/** The voice messages the app sent by DownChat since the last (re)load, as bytes. */
	public synchronized List<byte[]> downChats() {
		return new ArrayList<>(downChats);
	}

	// ---- methods: name -> reply (a String is sent as it is, anything else as its JSON text) ----
	private void registerMethods() {
		// the handlers read this.data on each call, as reload() replaces it
		methods.put("UserLoginStr", p -> data.account.userName.equals(s(p, "userName"))
				&& data.account.password.equals(s(p, "psw")) ? "登录成功" : "用户名或密码错误");
		methods.put("UpdatePassword", p -> {
			if (!data.account.userName.equals(s(p, "username"))
					|| !data.account.password.equals(s(p, "formerpassword"))) {
				return "原密码错误";
			}
			if (s(p, "newspassword").isEmpty()) {
				return "新密码不能为空";
			}
			data.account.password = s(p, "newspassword");
			return "修改成功";
		});

		// position and device state
		methods.put("GetLoactionLastNyTsn", p -> data.positions.isEmpty() ? null
				: location(data.positions.get(data.positions.size() - 1)));
		methods.put("GerUpLineTimeByTsn", p -> data.watch.lastOnline);
		methods.put("GetBatteryBytsn", p -> data.watch.battery);
		methods.put("GetTerminalDetail", p -> map("Tsn", data.account.userName, "TName", data.watch.name,
				"TType", data.watch.type, "SimNumber", data.watch.simNumber, "Battery", data.watch.battery,
				"IsOnline", data.watch.isOnline, "LastOnline", data.watch.lastOnline));
		methods.put("GetTerminalType", p -> data.watch.type);
		methods.put("HandGPS", p -> "发送成功");
		methods.put("SetWatchTime", p -> "设置成功");

		// fence
		methods.put("GetRailBytsn", p -> data.watch.fence);
		methods.put("InsertRail", p -> {
			Fence f = new Fence();
			f.Efname = s(p, "title");
			f.Eptype = s(p, "type");
			f.Loandlastr = s(p, "loandlastr");
			data.watch.fence = f;
			return "???";
		});
		methods.put("GetRailStateBytsn", p -> data.watch.fenceAlarm);
		methods.put("UpdateRailStateBytsn", p -> {
			if (!"0".equals(s(p, "state")) && !"1".equals(s(p, "state"))) {
				return "设置失败";
			}
			data.watch.fenceAlarm = s(p, "state");
			return "更新成功";
		});

		// numbers
		methods.put("GetMonitorPhoneByTSN", p -> data.watch.simNumber);
		methods.put("MonitorByPhone", p -> {
			data.watch.simNumber = s(p, "phone");
			return "设置成功";
		});
		methods.put("GetWatchPhone", p -> data.watch.watchPhone);
		methods.put("SetWatchPhone", p -> {
			data.watch.watchPhone = s(p, "watchPhone");
			return "设置成功";
		});
		methods.put("GetSosByTSN", p -> String.join(",", data.watch.sos));
		methods.put("SetSOSPhone", p -> {
			data.watch.sos = new ArrayList<>();
			for (int i = 1; i <= 6; i++) {
				data.watch.sos.add(s(p, "sos" + i));
			}
			return "设置成功";
		});
		methods.put("GetPhoneBook", p -> String.join(",", data.watch.phoneBook));
		methods.put("SetPhoneBook", p -> {
			if (s(p, "pName").isEmpty() || s(p, "phone").isEmpty()) {
				return "添加失败";
			}
			data.watch.phoneBook.add(s(p, "pName") + "-" + s(p, "phone"));
			return "添加成功";
		});
		methods.put("DelPhoneBook", p -> {
			int i = index(p, "Sn", data.watch.phoneBook.size());
			if (i < 0) {
				return "删除失败";
			}
			data.watch.phoneBook.remove(i);
			return "删除成功";
		});
		methods.put("TopPhoneBook", p -> {
			int i = index(p, "Sn", data.watch.phoneBook.size());
			if (i < 0) {
				return "置顶失败";
			}
			data.watch.phoneBook.add(0, data.watch.phoneBook.remove(i));
			return "置顶成功";
		});

		// modes and settings
		methods.put("GettTerminalDetailState", p -> data.watch.pushMode + "," + data.watch.workMode + ","
				+ data.watch.talkMode);
		methods.put("GetAlarmGBC", p -> data.watch.pushMode + "," + data.watch.lightSensor + ","
				+ data.watch.bluetooth + "," + data.watch.talkMode);
		methods.put("SetAlarmPush", p -> {
			data.watch.pushMode = Integer.parseInt(s(p, "alarmPushType"));
			return "设置成功";
		});
		methods.put("SetWorkingMode", p -> {
			data.watch.workMode = Integer.parseInt(s(p, "workingModeType"));
			return "设置成功";
		});
		methods.put("SetCallingPatterns", p -> {
			data.watch.talkMode = Integer.parseInt(s(p, "callingPatternsType"));
			return "设置成功";
		});
		methods.put("SetGuanGan", p -> {
			data.watch.lightSensor = s(p, "status");
			return "设置成功";
		});
		methods.put("SetBlooth", p -> {
			data.watch.bluetooth = s(p, "status");
			return "设置成功";
		});
		methods.put("GetVolume", p -> data.watch.volume);
		methods.put("SetVolume", p -> {
			data.watch.volume = s(p, "status");
			return "设置成功";
		});
		methods.put("GetHintVoice", p -> data.watch.hintVoice);
		methods.put("SetHintVoice", p -> {
			data.watch.hintVoice = s(p, "voice");
			return "设置成功";
		});
		methods.put("GetLocaType", p -> data.watch.locaType);
		methods.put("SetLocaType", p -> {
			data.watch.locaType = s(p, "uploadingInterval");
			return "设置成功";
		});
		methods.put("GetClook", p -> setting(data.watch.clock));
		methods.put("SetClook", p -> {
			data.watch.clock = setting(s(p, "clookStat"), s(p, "clookTime"), s(p, "clookweek"));
			return "设置成功";
		});
		methods.put("GetMute", p -> setting(data.watch.mute));
		methods.put("SetMute", p -> {
			data.watch.mute = setting(s(p, "MuteStat"), s(p, "MuteTime"), s(p, "Muteweek"));
			return "设置成功";
		});

		// heart rate and steps: "x,rate,time$steps,time"
		methods.put("GetHeartRate", p -> data.account.userName + "," + data.heartRate.value + ","
				+ data.heartRate.time + "$" + data.steps.value + "," + data.steps.time);
		methods.put("SetHeartRateState", p -> {
			if ("1".equals(s(p, "state"))) {
				// the watch measures at once: the reading keeps its rate and gets the time of now
				data.heartRate.time = TIME.format(LocalDateTime.now());
			}
			return "\ufffd\ufffd\ufffd\u00f3\u0279\ufffd";
		});

		// routes, tracks and days
		methods.put("GetTrajectoryLocation", p -> {
			List<Object> routes = new ArrayList<>();
			for (List<Position> r : routes(time(s(p, "starttime"), false), time(s(p, "endtime"), true))) {
				routes.add(route(r));
			}
			return routes;
		});
		methods.put("DeleteTrack", p -> {
			LocalDateTime from = time(s(p, "starttime"), false);
			LocalDateTime to = time(s(p, "endtime"), true);
			data.positions.removeIf(x -> !x.at.isBefore(from) && !x.at.isAfter(to));
			return "\u027e\ufffd\ufffd\u0279\ufffd";
		});
		methods.put("GetTrajectoryLocationForS2New", p -> {
			LocalDateTime from = time(s(p, "starttime"), false);
			LocalDateTime to = time(s(p, "endtime"), true);
			List<Object> tracks = new ArrayList<>();
			for (Position x : data.positions) {
				if (!x.at.isBefore(from) && !x.at.isAfter(to)) {
					tracks.add(map("StartTime", TIME.format(x.at), "Location", x.address, "Mileage", x.type,
							"Coordinates", x.lng + "," + x.lat));
				}
			}
			return tracks;
		});
		methods.put("GetTrajectoryLocationDay", p -> {
			TreeMap<LocalDate, Position> days = new TreeMap<>(Collections.reverseOrder());
			for (Position x : data.positions) {
				days.putIfAbsent(x.at.toLocalDate(), x);
			}
			int page = Math.max(1, Integer.parseInt(s(p, "yema").isEmpty() ? "1" : s(p, "yema")));
			List<Object> rows = new ArrayList<>();
			int i = 0;
			for (Map.Entry<LocalDate, Position> e : days.entrySet()) {
				if (i >= (page - 1) * DAYS_PER_PAGE && i < page * DAYS_PER_PAGE) {
					String day = DAY.format(e.getKey());
					String label = data.labels.get(day);
					rows.add(map("ID", String.valueOf(i + 1), "MID", data.account.userName, "MDate", day,
							"MLable", label == null ? "" : label, "MRemark", e.getValue().address));
				}
				i++;
			}
			return rows;
		});
		methods.put("SetLable", p -> {
			data.labels.put(DAY.format(time(s(p, "date"), false)), s(p, "str"));
			return "设置成功";
		});

		// alarms
		methods.put("GetAlarm4MNewForIOSInfoList", p -> {
			List<Object> list = new ArrayList<>();
			for (Alarm a : data.alarms) {
				list.add(alarm(a));
			}
			return list;
		});
		methods.put("GetAlarm4MNew", p -> {
			List<Object> list = new ArrayList<>();
			for (Alarm a : data.alarms) {
				if (!a.read) {
					list.add(0, alarm(a)); // newest first
				}
			}
			return list;
		});
		methods.put("GetPostAndroidAlarm", p -> {
			for (String id : s(p, "arrIDS").split(",")) {
				for (Alarm a : data.alarms) {
					if (id.trim().equals(String.valueOf(a.id))) {
						a.read = true;
					}
				}
			}
			return "true";
		});

		// voice chat
		methods.put("GetChat", p -> {
			boolean onlyNew = "0".equals(s(p, "status"));
			List<Object> list = new ArrayList<>();
			for (Voice v : data.voices) {
				if (!onlyNew || !v.fetched) {
					list.add(map("Url", voiceUrl(v))); // VoiceEnity's one key
					v.fetched = true;
				}
			}
			return list;
		});
		methods.put("UpChat", p -> "设置成功"); // the app marks its own copy as heard
		methods.put("DownChat", p -> {
			String content = s(p, "content");
			if (content.isEmpty()) {
				return "发送失败";
			}
			// the app puts each byte of the recording in one char (ISO-8859-1)
			downChats.add(content.getBytes(StandardCharsets.ISO_8859_1));
			return "发送成功";
		});

		methods.put("ApkCheckUpdate", p -> Integer.parseInt(s(p, "currentVersion")) < data.watch.latestVersion
				? "true" : "false");
	}

	// ---- replies' shapes ----
	private Map<String, Object> location(Position x) {
		return map("Id", data.positions.size(), "TName", data.watch.name, "Tsn", data.account.userName,
				"GPSTime", TIME.format(x.at), "LastOnline", data.watch.lastOnline, "Battery", data.watch.battery,
				"IsOnline", data.watch.isOnline, "Status", x.type, "GLo", x.lng, "GLa", x.lat, "Lo", x.lng,
				"La", x.lat, "GeoInfo", x.address, "Speed", x.speed, "Oil", 0);
	}

	private static Map<String, Object> alarm(Alarm a) {
		return map("ID", a.id, "AlarmStr", a.text, "GpsTime", TIME.format(a.at));
	}

	/** A route: Location "origin:end", Coordinates "#time:lng,lat;" per report. */
	private static Map<String, Object> route(List<Position> r) {
		Position first = r.get(0);
		Position last = r.get(r.size() - 1);
		long minutes = Duration.between(first.at, last.at).toMinutes();
		StringBuilder coordinates = new StringBuilder();
		for (Position x : r) {
			coordinates.append('#').append(ROUTE_TIME.format(x.at)).append(':').append(x.lng).append(',')
					.append(x.lat).append(';');
		}
		return map("StartTime", TIME.format(first.at), "EndTime", TIME.format(last.at), "ElapsedTime",
				(minutes >= 60 ? minutes / 60 + "小时" : "") + minutes % 60 + "分钟", "Location",
				first.address + ":" + last.address, "Coordinates", coordinates.toString());
	}

	/** Reports in [from, to] cut into routes at each gap of more than ROUTE_GAP_MINUTES or a new day; newest first. */
	private List<List<Position>> routes(LocalDateTime from, LocalDateTime to) {
		List<List<Position>> routes = new ArrayList<>();
		Position prev = null;
		for (Position x : data.positions) {
			if (x.at.isBefore(from) || x.at.isAfter(to)) {
				continue;
			}
			if (prev == null || Duration.between(prev.at, x.at).toMinutes() > ROUTE_GAP_MINUTES
					|| !prev.at.toLocalDate().equals(x.at.toLocalDate())) {
				routes.add(new ArrayList<>());
			}
			routes.get(routes.size() - 1).add(x);
			prev = x;
		}
		routes.removeIf(r -> r.size() < 2);
		Collections.reverse(routes);
		return routes;
	}

	private static String setting(Setting s) {
		return s.state + "," + s.time + "," + s.week;
	}

	private static Setting setting(String state, String time, String week) {
		Setting s = new Setting();
		s.state = state;
		s.time = time;
		s.week = week;
		return s;
	}

	private String voiceUrl(Voice v) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + VOICE_PATH + v.id + ".amr";
	}

	/** A silent AMR-NB file of the given length: the header, then 50 frames a second (12.2 kbit/s, 32 bytes). */
	static byte[] amr(int seconds) {
		byte[] head = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
		int frames = Math.max(1, seconds) * 50;
		byte[] file = new byte[head.length + frames * 32];
		System.arraycopy(head, 0, file, 0, head.length);
		for (int i = 0; i < frames; i++) {
			file[head.length + i * 32] = 0x3C; // frame type 7, quality bit set
		}
		return file;
	}

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith(VOICE_PATH)) {
				byte[] file = voiceFile(path.substring(VOICE_PATH.length()));
				send(ex, file == null ? 404 : 200, "audio/amr", file == null ? new byte[0] : file);
			} else if ("POST".equals(ex.getRequestMethod()) && path.startsWith(SERVICE_PATH + "/")) {
				call(ex, path.substring(SERVICE_PATH.length() + 1));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private synchronized byte[] voiceFile(String name) {
		for (Voice v : data.voices) {
			if (name.equals(v.id + ".amr")) {
				return amr(v.seconds);
			}
		}
		return null;
	}

	private void call(HttpExchange ex, String method) throws IOException {
		Function<JsonObject, Object> handler = methods.get(method);
		if (handler == null) {
			error(ex, "Unknown web method " + method + ".");
			return;
		}
		Object reply;
		try (InputStream in = ex.getRequestBody()) {
			// Any request Content-Type is accepted here, while an ASP.NET script service answers
			// with JSON only when the request's Content-Type is application/json.
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			JsonElement json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
			JsonObject params = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
			synchronized (this) {
				String tsn = s(params, "tsn");
				// another watch's number: the service knows no such watch
				reply = params.has("tsn") && !tsn.equals(data.account.userName) ? null : handler.apply(params);
			}
		} catch (RuntimeException e) {
			// String.valueOf puts the exception's class name before its message, while ASP.NET
			// keeps the class in a separate ExceptionType field and the message alone in Message.
			error(ex, String.valueOf(e));
			return;
		}
		String d = reply == null ? "null" : reply instanceof String ? (String) reply : GSON.toJson(reply);
		JsonObject out = new JsonObject();
		out.addProperty("d", d);
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	/** A failed call answers as an ASP.NET service does: status 500 and a body without "d". */
	private static void error(HttpExchange ex, String message) throws IOException {
		JsonObject out = new JsonObject();
		// ASP.NET's JSON fault also carries StackTrace and ExceptionType beside Message; this body
		// has Message only.
		out.addProperty("Message", message);
		send(ex, 500, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---- small helpers ----
	/** A parameter as text ("" when missing or null). */
	private static String s(JsonObject p, String key) {
		// A missing parameter reads as "" and the call goes on, where an ASP.NET script service
		// refuses a call that lacks one of the method's parameters with status 500.
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A list position parameter, or -1 when it is not one. */
	private static int index(JsonObject p, String key, int size) {
		try {
			int i = Integer.parseInt(s(p, key).trim());
			return i >= 0 && i < size ? i : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** A data file time: absolute, "-Nd HH:mm[:ss]" or "-Nm" / "-Nh" (see watch-data.json). */
	static LocalDateTime when(String text, LocalDateTime now) {
		Matcher m = DAYS_AGO.matcher(text.trim());
		if (m.matches()) {
			LocalDate day = now.toLocalDate().minusDays(Long.parseLong(m.group(1)));
			return time(DAY.format(day) + " " + m.group(2), false);
		}
		m = BEFORE_NOW.matcher(text.trim());
		if (m.matches()) {
			long n = Long.parseLong(m.group(1));
			return "h".equals(m.group(2)) ? now.minusHours(n) : now.minusMinutes(n);
		}
		return time(text, false);
	}

	/**
	 * A request time "yyyy-MM-dd[ HH:mm[:ss]]" ('/' also taken for '-'); an end time without
	 * seconds (or clock) reaches to the end of its minute (or day).
	 */
	static LocalDateTime time(String text, boolean end) {
		String[] parts = text.trim().replace('/', '-').split("\\s+");
		String[] d = parts[0].split("-");
		LocalDate day = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
		if (parts.length < 2) {
			return end ? day.atTime(23, 59, 59) : day.atStartOfDay();
		}
		String[] c = parts[1].split(":");
		int second = c.length > 2 ? Integer.parseInt(c[2].split("\\.")[0]) : end ? 59 : 0;
		return day.atTime(Integer.parseInt(c[0]), c.length > 1 ? Integer.parseInt(c[1]) : 0, second);
	}

	/** Runs the stand-in: args are the data file and an optional port (default: a free one). */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: WatchServiceStandIn <watch-data.json> [port]");
			System.exit(2);
		}
		WatchServiceStandIn s = start(args.length > 1 ? Integer.parseInt(args[1]) : 0, args[0]);
		System.out.println(s.url());
		// the server's threads are daemons: keep the process until it is killed
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}
}
