package adnet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the ad network's HTTP service (not the real one): a plain server on 127.0.0.1 that the
 * tests and the example start in their own JVM. The SDK's URLs stay as written; {@link #proxyThisJvm()}
 * points the JVM's http.proxyHost/http.proxyPort at this server, which answers by the "action"
 * parameter and serves the files of a folder (stubs/adnet/static) under /static/.
 *
 * Data file (Properties, UTF-8): app.APPID=APPKEY; score.start=N (a new cid's points);
 * ad.ID.kind (1 banner, 3 interstitial), ad.ID.planid, thumb, ads_url, ads_type, clk_action,
 * packet, ads_dynamic_time; wall.ID.thumb, clk_action, url, pkg, name, descri, score, score_name.
 */
public class AdServer {

	/** every request's parameters, "action" among them, in the order they came */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Properties data = new Properties();
	private final File files;
	private final Map<String, Integer> scores = new HashMap<String, Integer>();
	private final HttpServer server;

	public AdServer(File dataFile, File files) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		this.files = files;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** sends this JVM's plain HTTP requests through the stand-in */
	public AdServer proxyThisJvm() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** the requests received with this action */
	public List<Map<String, String>> received(String action) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> params : received) {
				if (action.equals(params.get("action"))) {
					found.add(params);
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		byte[] body;
		int status = 200;
		if (uri.getPath().startsWith("/static/")) {
			File file = new File(files, uri.getPath().substring("/static/".length()));
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			status = file.isFile() ? 200 : 404;
		} else {
			Map<String, String> params = parse(uri.getRawQuery());
			received.add(params);
			String answer = answer(params);
			status = answer == null ? 404 : 200;
			body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private String answer(Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		if (action.equals("save_install_log") || action.equals("stats")) {
			return "ok";
		}
		boolean known = p.get("appkey") != null && p.get("appkey").equals(data.getProperty("app." + p.get("appid")));
		switch (action) {
		case "get_ads":
			return known ? ad(p) : "{}";
		case "ads_list":
			return known ? wall() : "fail";
		case "user_score":
		case "increase_score":
			if (!known) {
				return "fail";
			}
			synchronized (scores) {
				int score = scores.getOrDefault(p.get("cid"), Integer.parseInt(data.getProperty("score.start", "0")));
				if (action.equals("increase_score")) {
					score += Integer.parseInt(p.get("score"));
				}
				scores.put(p.get("cid"), score);
				return String.valueOf(score);
			}
		default:
			return null;
		}
	}

	/** the first ad of that type not yet in "showed", else the first again with clear_showed=1 */
	private String ad(Map<String, String> p) {
		String type = p.get("ads_type");
		String signed = type + "|" + p.getOrDefault("isemulator", "") + "|" + p.get("appid") + "|" + p.get("appkey") + "|"
				+ p.get("os") + "|" + p.get("brand") + "|" + p.get("version") + "|" + p.get("showed") + "|"
				+ p.get("width") + "|" + p.get("height") + "|" + p.get("time");
		if (!md5(signed).equals(p.get("validate"))) {
			return "{}";
		}
		List<String> showed = Arrays.asList(p.getOrDefault("showed", "").split(","));
		String first = null;
		for (String id : ids("ad")) {
			if (!type.equals(data.getProperty("ad." + id + ".kind"))) {
				continue;
			}
			if (first == null) {
				first = id;
			}
			if (!showed.contains(data.getProperty("ad." + id + ".planid"))) {
				return json("ad", id, "0");
			}
		}
		return first == null ? "{}" : json("ad", first, "1");
	}

	private String wall() {
		StringBuilder sb = new StringBuilder("[");
		for (String id : ids("wall")) {
			sb.append(sb.length() > 1 ? "," : "").append(json("wall", id, null));
		}
		return sb.append("]").toString();
	}

	/** the ids under a prefix of the data file, in number order */
	private List<String> ids(String prefix) {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith(prefix + ".")) {
				ids.add(Integer.valueOf(key.split("\\.")[1]));
			}
		}
		List<String> sorted = new ArrayList<String>();
		for (Integer id : ids) {
			sorted.add(String.valueOf(id));
		}
		return sorted;
	}

	private String json(String prefix, String id, String clearShowed) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("id", id);
		if (clearShowed != null) {
			fields.put("clear_showed", clearShowed);
		}
		for (String key : new TreeSet<String>(data.stringPropertyNames())) {
			if (key.startsWith(prefix + "." + id + ".") && !key.endsWith(".kind")) {
				fields.put(key.substring(prefix.length() + id.length() + 2), data.getProperty(key));
			}
		}
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> field : fields.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
