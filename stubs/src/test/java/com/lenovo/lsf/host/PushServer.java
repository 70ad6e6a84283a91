package com.lenovo.lsf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push servers (one HTTP server on 127.0.0.1): the PID/TGT/ST account server
 * (accounts/1.2/pid/new, authen/1.2/tgt/pid/get, authen/1.2/st/get), the ticket server
 * (pushservice/2.0/gettickets: a push ticket per sid, kept) and the poll server
 * (pushservice/2.0/poll: answers with the queued messages and an ack id; type=datareport takes a
 * statistics report) and the app report server (pushservice/2.0/appinfo and appfeedback: kept in
 * appReports as "name?query body", answered "name:OK"). With refuse set, the poll answers 503. serve() puts a file (an APK a
 * message names) on a second server.
 */
public class PushServer extends LocalServer {
	public final Map<String, String> tickets = new HashMap<>();
	public final List<String[]> queue = new ArrayList<>();
	public final List<String> reports = new ArrayList<>();
	public final List<String> appReports = new ArrayList<>();
	private HttpServer fileServer;
	public volatile boolean refuse;
	public volatile int polls;
	private int ackCount;

	public PushServer() throws IOException {
	}

	/** Queues a message for the next poll. */
	public synchronized PushServer push(String sid, String body) {
		queue.add(new String[] { sid, body });
		return this;
	}

	@Override
	protected synchronized String[] answer(String path, String query, String body, HttpExchange exchange) throws IOException {
		Map<String, String> params = form(query);
		if (path.endsWith("accounts/1.2/pid/new")) {
			return ok("pid=pid-1&password=" + form(body).get("password"));
		}
		if (path.endsWith("authen/1.2/tgt/pid/get")) {
			return ok(ticket("TGT", "tgt-" + params.get("pid"), null));
		}
		if (path.endsWith("authen/1.2/st/get")) {
			return ok(ticket("ST", "st-" + params.get("realm"), params.get("realm")));
		}
		if (path.endsWith("pushservice/2.0/gettickets")) {
			if (!("st-psb").equals(params.get("lpsst"))) {
				return new String[] { "401", "" };
			}
			StringBuilder xml = new StringBuilder("<Tickets>");
			for (String sid : params.get("sid").split(",")) {
				String pt = tickets.computeIfAbsent(sid, s -> "pt-" + s);
				xml.append("<Ticket><SID>").append(sid).append("</SID><PT>").append(pt).append("</PT><Expired>")
						.append(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L).append("</Expired></Ticket>");
			}
			return ok(xml.append("</Tickets>").toString());
		}
		if (path.endsWith("pushservice/2.0/appinfo") || path.endsWith("pushservice/2.0/appfeedback")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			appReports.add(name + "?" + query + " " + body);
			return ok(name + ":OK");
		}
		if (path.endsWith("pushservice/2.0/poll")) {
			polls++;
			if ("datareport".equals(params.get("type"))) {
				reports.add(body);
				return ok("<PollReponse/>");
			}
			if (refuse) {
				return new String[] { "503", "" };
			}
			StringBuilder xml = new StringBuilder("<PollResponse>");
			if (!queue.isEmpty()) {
				xml.append("<RepID>R").append(++ackCount).append("</RepID>");
				for (String[] msg : queue) {
					xml.append("<Message><SID>").append(msg[0]).append("</SID><MSGID>m").append(ackCount)
							.append("</MSGID><Body>").append(escape(msg[1])).append("</Body></Message>");
				}
				queue.clear();
			}
			return ok(xml.append("</PollResponse>").toString());
		}
		return new String[] { "404", "" };
	}

	/** Serves the bytes at the returned URL. */
	public synchronized String serve(String name, byte[] data) throws IOException {
		if (fileServer == null) {
			fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			fileServer.start();
		}
		fileServer.createContext("/files/" + name, exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		return "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/files/" + name;
	}

	@Override
	public void close() {
		super.close();
		if (fileServer != null) {
			fileServer.stop(0);
		}
	}

	private static String[] ok(String body) {
		return new String[] { "200", body };
	}

	private static String ticket(String name, String value, String realm) {
		return "<TicketInfo>" + (realm == null ? "" : "<Realm>" + realm + "</Realm>") + "<Name>" + name
				+ "</Name><Value>" + value + "</Value><TTL>3600</TTL></TicketInfo>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
