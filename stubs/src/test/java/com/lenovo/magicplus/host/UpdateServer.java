/*
 * Stand-in for the self-update server that UpdateService asks (JVM property magicplus.update.server)
 * on 127.0.0.1: the test gives it the latest release, a version code and the APK's bytes. A query
 * from an older version code gets the APK's address, which it then serves; any other query gets no
 * data.
 */
package com.lenovo.magicplus.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateServer implements Closeable {
    private final HttpServer server;
    private final int latestVersionCode;
    private final byte[] apk;
    /** The queries received, as sent ("vc=1&vn=1.0&channel=..."). */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    public UpdateServer(int latestVersionCode, byte[] apk) throws IOException {
        this.latestVersionCode = latestVersionCode;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/helper/updateleplusapk", this::query);
        server.createContext("/apk/", exchange -> send(exchange, this.apk));
        server.start();
    }

    /** http://127.0.0.1:PORT, the value of magicplus.update.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void query(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(query);
        Matcher vc = Pattern.compile("(^|&)vc=(\\d+)").matcher(String.valueOf(query));
        String reply = vc.find() && Integer.parseInt(vc.group(2)) < latestVersionCode
                ? "{\"data\":{\"url\":\"" + url() + "/apk/magicplus-" + latestVersionCode + ".apk\"}}"
                : "{}";
        send(exchange, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
