/*
 * Stand-in for the licence server that HTTPServerCommuPolicy names (GET .../blacksensor/v1/auth and
 * .../rate_limit). The real server can't be had here; this one runs on 127.0.0.1:3100 (the server's
 * host name resolves here through stubs/hosts) and always refuses: auth answers a non-zero code,
 * rate_limit answers no remaining runs. It keeps the requests it was sent.
 */
package com.fenvalix.bsdrive.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LicenceServer {
	public static final int PORT = 3100;
	/** Path and query of each request, in order. */
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	/** Starts the server once per JVM; later calls keep it. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/blacksensor/v1/auth", exchange -> answer(exchange,
				"{\"code\":1,\"message\":\"serial refused: " + query(exchange, "serial") + "\",\"type\":\"holder\"}"));
		server.createContext("/blacksensor/v1/rate_limit", exchange -> answer(exchange,
				"{\"code\":0,\"message\":\"no runs left for " + query(exchange, "device_id") + "\",\"remaining\":0}"));
		server.start();
	}

	private static String query(HttpExchange exchange, String key) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		REQUESTS.add(exchange.getRequestURI().toString());
		byte[] body = json.getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
