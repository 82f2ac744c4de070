/*
 * Stand-in for the ad server (an ad service, not rebuilt), for the tests and the example: on 127.0.0.1:8001
 * (stubs/hosts maps api.adserver.example there) it answers config.php with `config`, ads.php with three ads,
 * /pic/N.png with the pictures beside this file, /apk/P.apk with payload(P), install.php and ur1.php with "ok";
 * paths in `missing` get 404. It prints each request with what was posted.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	public static final String HOST = "http://api.adserver.example:8001/";
	public static final String[] NAMES = { "Weather", "Notes", "Chess" };
	public static final String OPEN = "{\"type\":\"1,5\",\"status\":\"1\"}";
	public static volatile String config = OPEN;
	public static final Set<String> missing = ConcurrentHashMap.newKeySet();
	/** each request as "path body" */
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8001), 0);
			server.createContext("/", AdServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	public static String packageOf(int ad) {
		return "com.example." + NAMES[ad - 1].toLowerCase();
	}

	public static byte[] payload(String packageName) {
		return ("apk payload of " + packageName).getBytes();
	}

	public static String ads() {
		List<String> ads = new ArrayList<String>();
		for (int ad = 1; ad <= NAMES.length; ad++) {
			ads.add(String.format("{\"id\":\"%d\",\"name\":\"%s\",\"icon\":\"\",\"intro\":\"Get %2$s\",\"package\":\"%s\","
				+ "\"appurl\":\"%sapk/%3$s.apk\",\"bigpic\":\"%4$spic/%1$d.png\"}", ad, NAMES[ad - 1], packageOf(ad), HOST));
		}
		return "{\"ads\":[" + String.join(",", ads) + "],\"size\":" + ads.size() + "}";
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String line = path + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		System.out.println("ad server stand-in got: " + line);
		received.add(line);
		File picture = new File("stubs/adserver", path.substring(path.lastIndexOf('/') + 1));
		byte[] answer = null;
		if (missing.contains(path)) {
			answer = null;
		} else if (path.equals("/config.php")) {
			answer = config.getBytes();
		} else if (path.equals("/ads.php")) {
			answer = ads().getBytes();
		} else if (path.equals("/install.php") || path.equals("/ur1.php")) {
			answer = "ok".getBytes();
		} else if (path.startsWith("/pic/") && picture.exists()) {
			answer = Files.readAllBytes(picture.toPath());
		} else if (path.startsWith("/apk/")) {
			answer = payload(path.substring(5, path.length() - 4));
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		if (answer != null) {
			exchange.getResponseBody().write(answer);
		}
		exchange.close();
	}
}
