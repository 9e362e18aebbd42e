/*
 * Stand-in for the car-config server that S_OBD_HttpUtil.GetCarConfig and S_OBD_HttpJson.SendJson
 * post to (POST .../gateway/1/device/smartcar/DR/getobdinfo, JSON {deviceno, cartype, obdcomp}).
 * The real server can't be had here; this one runs on 127.0.0.1 (a free port) and answers from the
 * configs it holds per car type: code "0000" with the config in parameter.data, or code "2001" for
 * a car type it doesn't know. It keeps the body and the Authorization header of each request.
 */
package com.fenvalix.bsdrive.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CarConfigServer {
	public static final String PATH = "/gateway/1/device/smartcar/DR/getobdinfo";
	/** Config (hex text) per car type. */
	public static final Map<String, String> CONFIGS = new ConcurrentHashMap<>();
	/** Body of each request, in order. */
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
	/** Authorization header of each request, in order. */
	public static final List<String> AUTHORIZATIONS = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	/** Starts the server once per JVM and returns the address of getobdinfo. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext(PATH, CarConfigServer::answer);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		REQUESTS.add(body);
		AUTHORIZATIONS.add(exchange.getRequestHeaders().getFirst("Authorization"));
		String reply;
		try {
			String config = CONFIGS.get(new JSONObject(body).optString("cartype"));
			reply = config == null
					? new JSONObject().put("result", new JSONObject().put("code", "2001").put("message", "unknown car type")).toString()
					: new JSONObject().put("result", new JSONObject().put("code", "0000").put("message", "ok"))
							.put("parameter", new JSONObject().put("data", config)).toString();
		} catch (Exception e) {
			reply = "{\"result\":{\"code\":\"9000\",\"message\":\"bad request\"}}";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream o = exchange.getResponseBody()) {
			o.write(out);
		}
	}
}
