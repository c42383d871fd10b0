package server;

// Stands in for the car-rental backend at ServerConfig.SERVER_URL: a plain JDK HttpServer serving every call of
// the app as SERVER_URL + module + "/" + action, with in-memory state (Store) seeded from /server/seed.json.

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torsarel.android.ecar.engine.ServerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替代后台的入口：HTTP 分发、信封、表单与 multipart 解析。Tests call start()/stop() to run it in-process.
 */
public class EcarServer {

	/** Calls that need a valid token (header "token" or form field "token"). */
	private static final Set<String> TOKEN_CALLS = new HashSet<String>(Arrays.asList("my/info.json",
			"my/updateInfo.json", "my/identification.json", "my/abroadIdentification.json", "my/bills.json",
			"my/trips.json", "my/tripInfo.json", "car/reservation.json", "car/reservationInfo.json",
			"car/reservationCancel.json", "car/get.json", "car/unlockCar.json", "car/findCar.json",
			"withdraw/apply.json", "pay/order.json", "report/failure.json"));
	/** The bytes served as the downloadable APK. */
	private static final byte[] APK = new byte[64 * 1024];

	static {
		byte[] head = "ECAR-APK-1".getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < APK.length; i++) {
			APK[i] = i < head.length ? head[i] : (byte) i;
		}
	}

	private static HttpServer http;
	private static ExecutorService executor;
	private static volatile Store store;
	private static String prefix;

	public static void main(String[] args) {
		start();
		System.out.println("ecar server running at " + ServerConfig.SERVER_URL);
	}

	/** Starts the server with fresh seed state; does nothing if it is already running. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		URI uri = URI.create(ServerConfig.SERVER_URL);
		prefix = uri.getPath();
		try {
			http = HttpServer.create(new InetSocketAddress(uri.getPort()), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		store = new Store(ServerConfig.SERVER_URL);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ecar-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext(prefix, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				EcarServer.handle(ex);
			}
		});
		http.start();
	}

	/** Stops the server, frees the port and drops all state. */
	public static synchronized void stop() {
		if (http == null) {
			return;
		}
		http.stop(0);
		executor.shutdownNow();
		http = null;
		store = null;
	}

	/** The last SMS code issued to the phone, or null. */
	public static String lastCode(String phone) {
		Store st = running();
		synchronized (st) {
			return st.lastCode(phone);
		}
	}

	/** Publishes an app version; apkUrl null keeps the server's own APK download. */
	public static void setVersion(String version, boolean force, String apkUrl) {
		Store st = running();
		synchronized (st) {
			st.setVersion(version, force, apkUrl);
		}
	}

	/** Sets a site's state as its operator would: 0 open, 1 in repair. */
	public static void setSiteState(int siteId, int state) {
		Store st = running();
		synchronized (st) {
			st.setSiteState(siteId, state);
		}
	}

	/** Same as the pile's dock call: returns the finished RentInfo, or throws with the server's message. */
	public static JSONObject dock(String carNumber, int siteId) {
		Store st = running();
		Store.Reply reply;
		synchronized (st) {
			reply = st.dock(carNumber, String.valueOf(siteId));
		}
		if (!reply.success()) {
			throw new IllegalStateException(reply.json.getString("message"));
		}
		return JSON.parseObject(reply.text()).getJSONObject("data");
	}

	/** The feedback and fault reports the server has kept, oldest first (a copy). */
	public static java.util.List<JSONObject> reports() {
		Store st = running();
		synchronized (st) {
			return new java.util.ArrayList<JSONObject>(st.reports());
		}
	}

	private static Store running() {
		Store st = store;
		if (st == null) {
			throw new IllegalStateException("ecar server is not running");
		}
		return st;
	}

	private static void handle(HttpExchange ex) throws IOException {
		Store st = store;
		String call = ex.getRequestURI().getPath().substring(prefix.length());
		if ("GET".equals(ex.getRequestMethod()) && (call.startsWith("upload/") || call.equals("apk/ecar.apk"))) {
			byte[] bytes;
			synchronized (st) {
				bytes = call.equals("apk/ecar.apk") ? APK : st.image(call.substring("upload/".length()));
			}
			if (bytes == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
			} else {
				send(ex, 200, mimeType(call), bytes);
			}
			return;
		}
		Store.Reply reply;
		try {
			byte[] body = Store.read(ex.getRequestBody());
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			synchronized (st) {
				st.expireReservations();
				if (contentType != null && contentType.startsWith("multipart/form-data")) {
					reply = call.equals("image/upload.json") ? upload(st, body, contentType)
							: Store.Reply.fail(Store.FAIL, "不支持的请求格式");
				} else {
					form(new String(body, StandardCharsets.UTF_8), p);
					String token = ex.getRequestHeaders().getFirst("token");
					reply = call(st, call, p, token == null || token.isEmpty() ? p.get("token") : token);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Store.Reply.fail(500, "服务器内部错误");
		}
		send(ex, 200, "application/json;charset=UTF-8", reply.text().getBytes(StandardCharsets.UTF_8));
	}

	private static Store.Reply call(Store st, String call, Map<String, String> p, String token) {
		JSONObject u = null;
		if (TOKEN_CALLS.contains(call)) {
			u = st.userByToken(token);
			if (u == null) {
				return Store.Reply.fail(Store.TOKEN_INVALID, "登录已失效，请重新登录");
			}
			// memberId, and the id of the my/* profile calls, must name the token's own user
			String id = p.containsKey("memberId") ? p.get("memberId")
					: call.startsWith("my/") && !call.equals("my/tripInfo.json") ? p.get("id") : null;
			if (id != null && !id.isEmpty() && !"null".equals(id) && !id.equals(u.getString("id"))) {
				return Store.Reply.fail(Store.FAIL, "用户信息不匹配");
			}
		}
		switch (call) {
		case "user/smsCode.json":
			return st.smsCode(p);
		case "user/login.json":
			return st.login(p);
		case "user/testLogin.json":
			return st.testLogin(p);
		case "user/reg.json":
			return st.register(p);
		case "user/logout.json":
			return st.logout(p);
		case "my/info.json":
			return st.info(u);
		case "my/updateInfo.json":
			return st.updateInfo(u, p);
		case "my/identification.json":
			return st.identification(u, p);
		case "my/abroadIdentification.json":
			return st.abroadIdentification(u, p);
		case "my/bills.json":
			return st.bills(u, p);
		case "my/trips.json":
			return st.trips(u, p);
		case "my/tripInfo.json":
			return st.tripInfo(u, p);
		case "my/pushList.json":
			return st.pushList(p);
		case "my/pushInfo.json":
			return st.pushInfo(p);
		case "site/near.json":
			return st.nearSites(p);
		case "site/info.json":
			return st.siteInfo(p);
		case "car/reservation.json":
			return st.reserve(u, p);
		case "car/reservationInfo.json":
			return st.reservationInfo(u);
		case "car/reservationCancel.json":
			return st.cancelReservation(u);
		case "car/get.json":
			return st.rent(u, p);
		case "car/borrowInfo.json":
			return st.borrowInfo(p);
		case "car/unlockCar.json":
			return st.carCommand(u, p, "解锁指令已发送");
		case "car/findCar.json":
			return st.carCommand(u, p, "寻车指令已发送");
		case "withdraw/apply.json":
			return st.withdraw(u, p);
		case "app/ver.json":
			return st.version();
		case "pay/order.json":
			return st.payOrder(u, p);
		case "pay/callback.json":
			return st.payCallback(p);
		case "report/failure.json":
			return st.report(u, p, true);
		case "report/feedback.json":
			return st.report(null, p, false);
		case "pile/dock.json":
			// Not an app call: it stands in for a charging pile reporting that a rented car was docked.
			return st.dock(p.get("carNumber"), p.get("siteId"));
		default:
			return Store.Reply.fail(404, "接口不存在：" + call);
		}
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** image/upload.json: multipart/form-data with the file part "image" and the text part "type". */
	private static Store.Reply upload(Store st, byte[] body, String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!m.find()) {
			return Store.Reply.fail(Store.FAIL, "不支持的请求格式");
		}
		String boundary = "--" + m.group(1);
		// ISO-8859-1 maps each byte to one char, so file bytes survive the round trip
		String s = new String(body, StandardCharsets.ISO_8859_1);
		byte[] image = null;
		String fileName = null;
		for (int pos = s.indexOf(boundary); pos >= 0 && !s.startsWith("--", pos + boundary.length());) {
			int headEnd = s.indexOf("\r\n\r\n", pos);
			int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + boundary, headEnd);
			if (next < 0) {
				break;
			}
			String head = s.substring(pos, headEnd);
			if ("image".equals(attribute(head, "name"))) {
				image = s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				fileName = attribute(head, "filename");
			}
			pos = next + 2;
		}
		return st.saveImage(fileName, image);
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static String mimeType(String path) {
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		String ext = path.substring(path.lastIndexOf('.') + 1);
		return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
