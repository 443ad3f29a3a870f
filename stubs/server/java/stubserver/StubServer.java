package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the app's backend server (the API of retrofit/ApiService and the Api* helpers),
 * which can't be had. It listens on 127.0.0.1 on a free port, reads the form-encoded parameters
 * that Retrofit 1 sends (GET query strings too; a JSON body comes as "json_body") and answers JSON computed from the request and
 * from its own small state (ServerState).
 *
 * Each area of the app adds its endpoints in its own file, with a static register(StubServer)
 * that calls route(path, answer); start() registers every area listed in it.
 */
public class StubServer {

	/** Answers one endpoint: gets the request parameters, returns the JSON text. */
	public interface Route {
		String answer(Map<String, String> params) throws Exception;
	}

	/** Thrown by a route when the request's access token belongs to no user. */
	public static class InvalidAccessToken extends Exception {
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final ServerState state = new ServerState();
	/** Requests being answered, and when the last one was. */
	private final AtomicInteger answering = new AtomicInteger();
	private volatile long lastAnswered;

	private StubServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a server on a free port with the endpoints of every area. */
	public static StubServer start() throws Exception {
		StubServer stubServer = new StubServer();
		LoginRoutes.register(stubServer);
		RideRoutes.register(stubServer);
		RideFlowRoutes.register(stubServer);
		AccountRoutes.register(stubServer);
		WalletRoutes.register(stubServer);
		HomeExtrasRoutes.register(stubServer);
		DeliveryRoutes.register(stubServer);
		stubServer.server.start();
		return stubServer;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public ServerState state() {
		return state;
	}

	/** The base URL to point the app's Config at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Whether a request is being answered or was answered in the last 200 ms. */
	public boolean busy() {
		return answering.get() > 0 || System.currentTimeMillis() - lastAnswered < 200;
	}

	public void stop() {
		server.stop(0);
	}

	/** A JSON answer with the flag and message every answer carries. */
	public static JSONObject answer(ApiResponseFlags flag, String message) throws Exception {
		return new JSONObject().put("flag", flag.getOrdinal()).put("message", message);
	}

	private void handle(HttpExchange exchange) {
		answering.incrementAndGet();
		try {
			answer(exchange);
		} finally {
			lastAnswered = System.currentTimeMillis();
			answering.decrementAndGet();
		}
	}

	private void answer(HttpExchange exchange) {
		String body;
		int status = 200;
		try {
			Route route = routes.get(exchange.getRequestURI().getPath());
			if (route == null) {
				status = 404;
				body = answer(ApiResponseFlags.ACTION_FAILED, "No such endpoint: " + exchange.getRequestURI().getPath()).toString();
			} else {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				String requestBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				params.putAll(parse(requestBody));
				if (requestBody.startsWith("{")) {
					params.put("json_body", requestBody);
				}
				try {
					body = route.answer(params);
				} catch (InvalidAccessToken e) {
					body = new JSONObject().put("flag", ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal())
							.put("error", "Your session has expired, please log in again").toString();
				}
			}
		} catch (Exception e) {
			status = 500;
			body = "{\"flag\":" + ApiResponseFlags.ACTION_FAILED.getOrdinal() + ",\"error\":\"" + e + "\"}";
		}
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Map<String, String> parse(String form) throws Exception {
		Map<String, String> params = new HashMap<>();
		if (form == null || form.isEmpty() || form.startsWith("{")) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
