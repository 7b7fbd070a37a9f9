// Replacement of the app's API server (https://api.humorapp.example/v2/android/270, see common/URLs.java),
// which can't be had here. The app reaches it as its HTTP proxy: every request line carries the real URL,
// and the path (less the /v2/android/270 prefix) picks the handler. Files it holds are served at /files/<name>
// (a post's picture also at every name starting with its prefix, see Store.Post.media); avatars at /avatar/<uid>.jpg
// on whatever host the app names (avatar.example, avatar.host.example, ...: the proxy brings them here); HTML pages
// made at each request (see page) at /pages/<path>.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
	/** Path prefix of every API URL (URLs.API3_HOST's path). */
	public static final String PREFIX = "/v2/android/270";

	/** One endpoint: returns a Map or bean, answered as a JSON object. */
	@FunctionalInterface
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** A generated HTML page: the path after its prefix in, the page out; null when there is none (404). */
	@FunctionalInterface
	public interface Page {
		String make(String rest) throws Exception;
	}

	/** Thrown by a handler to answer {"error": message}. */
	public static class ApiError extends RuntimeException {
		public ApiError(String message) {
			super(message);
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private final Map<String, Page> pages = new LinkedHashMap<>();

	private ApiServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		this.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) with all endpoints. */
	public static ApiServer start(int port) {
		System.setProperty("java.awt.headless", "true"); // PublishApi draws pictures
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			ApiServer server = new ApiServer(http, new Store(loadSeed()));
			AccountApi.register(server);
			PublishApi.register(server);
			SocialApi.register(server);
			DiscoveryApi.register(server);
			MineApi.register(server);
			http.createContext("/", server::serve);
			http.setExecutor(server.pool);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBase() {
		return "http://127.0.0.1:" + getPort();
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Adds an endpoint: requests whose path (after PREFIX) starts with prefix; the longest prefix wins. */
	public synchronized void route(String prefix, Handler handler) {
		routes.put(prefix, handler);
	}

	/** Adds generated pages: /pages/<path> for paths starting with prefix; the longest prefix wins. */
	public synchronized void page(String prefix, Page page) {
		pages.put(prefix, page);
	}

	/** URL of the generated page at path, e.g. "merge/3". */
	public String pageUrl(String path) {
		return getBase() + "/pages/" + path;
	}

	private synchronized String match(Map<String, ?> map, String path) {
		String best = null;
		for (String prefix : map.keySet())
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
				best = prefix;
		return best;
	}

	/** Keeps a file and returns the URL it is served at. */
	public String saveFile(String filename, byte[] data) {
		return fileUrl(store.addFile(filename, data));
	}

	public String fileUrl(String name) {
		return getBase() + "/files/" + name;
	}

	/** The user named by the request's uid and token, or ApiError "请登陆". */
	public Store.User requireLogin(Request req) {
		Store.User user = store.authenticate(req.param("uid"), req.param("token"));
		if (user == null)
			throw new ApiError("请登陆");
		return user;
	}

	public static Map<String, Object> ok() {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("ok", "1");
		return answer;
	}

	public static Map<String, Object> error(String message) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("error", message);
		return answer;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			if (path.startsWith("/avatar/")) {
				serveFile(ex, store.avatarFile(path.substring("/avatar/".length())));
				return;
			}
			if (path.startsWith("/pages/")) {
				servePage(ex, path.substring("/pages/".length()));
				return;
			}
			if (path.startsWith(PREFIX))
				path = path.substring(PREFIX.length());
			String route = match(routes, path);
			Request req = Request.parse(ex, route == null ? "" : path.substring(route.length()));
			int status = 200;
			Object result;
			if (route == null) {
				status = 404;
				result = error("接口不存在");
			} else {
				try {
					Handler handler;
					synchronized (this) {
						handler = routes.get(route);
					}
					result = handler.handle(req);
				} catch (ApiError e) {
					result = error(e.getMessage());
				}
			}
			JSONObject json = (JSONObject) JSON.toJSON(result);
			if (!json.containsKey("commondata"))
				json.put("commondata", commondata(req));
			send(ex, status, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					JSON.toJSONString(error("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> commondata(Request req) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("msgnum", store.unreadMsgCount(req.param("getmsgsuid")));
		data.put("latestartid", store.latestPostId());
		Store.Message newest = store.newestMessage(req.param("getmsgsuid"));
		if (newest != null)
			data.put("msg", Map.of("content", newest.content, "time", String.valueOf(newest.time)));
		return data;
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String name = store.resolveFile(path);
		byte[] data = name == null ? null : store.file(name);
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: URLConnection.guessContentTypeFromName(name);
		send(ex, 200, type == null ? "application/octet-stream" : type, data);
	}

	private void servePage(HttpExchange ex, String path) throws Exception {
		String prefix = match(pages, path);
		Page page;
		synchronized (this) {
			page = prefix == null ? null : pages.get(prefix);
		}
		String html = page == null ? null : page.make(path.substring(prefix.length()));
		if (html == null)
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** seed.json: the classpath resource first, else stubs/server/seed.json from the repo root. */
	static JSONObject loadSeed() throws IOException {
		try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("seed.json")) {
			if (in != null)
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		Path file = Path.of("stubs/server/seed.json");
		if (Files.exists(file))
			return JSON.parseObject(Files.readString(file, StandardCharsets.UTF_8));
		throw new IOException("seed.json not found (neither on the class path nor at " + file.toAbsolutePath() + ")");
	}

	/** A file shipped beside seed.json under pictures/ (class path resource, else stubs/server/pictures/), or null. */
	static byte[] seedPicture(String name) throws IOException {
		if (name.contains("..") || name.startsWith("/"))
			return null;
		try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("pictures/" + name)) {
			if (in != null)
				return in.readAllBytes();
		}
		Path file = Path.of("stubs/server/pictures", name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8270;
		ApiServer server = start(port);
		System.out.println("API server replacement listening on " + server.getBase());
	}
}
