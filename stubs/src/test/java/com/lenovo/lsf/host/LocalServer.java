package com.lenovo.lsf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the host's stand-in servers for the SDKs' outside hosts: an HTTP server on 127.0.0.1
 * (a free port) that hands each request's path, query and body to answer().
 */
public abstract class LocalServer implements AutoCloseable {
	private final HttpServer server;

	protected LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				String body = read(exchange.getRequestBody());
				String[] reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body, exchange);
				send(exchange, Integer.parseInt(reply[0]), reply[1]);
			} catch (Exception e) {
				send(exchange, 500, String.valueOf(e));
			}
		});
		server.start();
	}

	/** Returns {status code, body}. */
	protected abstract String[] answer(String path, String query, String body, HttpExchange exchange) throws Exception;

	/** http://127.0.0.1:PORT/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Decodes "a=1&b=x+y" (a query or a form body). */
	public static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toString("UTF-8");
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
