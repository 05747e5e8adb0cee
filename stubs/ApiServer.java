// Stand-in for the photo API server, which can't be had here. `java stubs/ApiServer.java` serves
// R.string.url_testphoto_api. For method addComment it checks appid and sign with the app's secret,
// stores the comment in memory with a new id, prints it and answers it as JSON; a bad sign or an
// unknown method gets a JSON error and nothing is stored.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class ApiServer {

	static final String APPID = "depot-test";
	static final String SECRET = "depot-test-secret";

	/** The stored comments, as the JSON answered for each. */
	public static final List<String> comments = new Vector<String>();

	public static void main(String[] args) throws IOException {
		start(18765);
		System.out.println("API stand-in on http://localhost:18765/api");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api", ApiServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		TreeMap<String, String> signed = new TreeMap<String, String>(params);
		signed.put("method", query.get("method"));
		signed.put("appid", query.get("appid"));
		StringBuilder sign = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet())
			sign.append(sign.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		String answer;
		if (!APPID.equals(query.get("appid")) || !md5(sign + SECRET).equals(query.get("sign")))
			answer = "{\"code\":1,\"error\":\"bad appid or sign\"}";
		else if (!"addComment".equals(query.get("method")))
			answer = "{\"code\":2,\"error\":\"unknown method\"}";
		else {
			StringBuilder json = new StringBuilder("{\"id\":").append(comments.size() + 1);
			for (Map.Entry<String, String> e : params.entrySet())
				json.append(",\"").append(e.getKey()).append("\":\"").append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			comments.add(json.append('}').toString());
			answer = "{\"code\":0,\"comment\":" + json + "}";
			System.out.println("stored " + answer);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer.startsWith("{\"code\":0") ? 200 : 400, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&"))
			map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return map;
	}

	static String md5(String s) throws IOException {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
