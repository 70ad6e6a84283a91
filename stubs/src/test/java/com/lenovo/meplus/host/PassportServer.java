package com.lenovo.meplus.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the passport sign-in server that sdk_config.ini's meplus_web names, on 127.0.0.1.
 * Binding a device hands out a user id and a fresh pair of tokens; every other passport call is
 * accepted.
 */
public class PassportServer {
    private final HttpServer server;

    public PassportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/passport/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String body = "{\"result\":\"0\"}";
            if (exchange.getRequestURI().getPath().endsWith("/binding") && query != null && query.startsWith("deviceID=")) {
                body = "{\"result\":\"0\",\"data\":{\"userID\":\"user-" + query.substring(9) + "\",\"accessToken\":\""
                        + UUID.randomUUID() + "\",\"refreshToken\":\"" + UUID.randomUUID() + "\"}}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
