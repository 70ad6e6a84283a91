package com.lenovo.lsf.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the address server (LDS): answers addr/2.1/query (lsf.address) and addr/1.0/query
 * (payment) for the service ids it was given, with the XML both parsers read; 404 for others.
 */
public class AddressServer extends LocalServer {
	private final Map<String, String> addresses = new HashMap<>();
	public int queries;

	public AddressServer() throws IOException {
	}

	public AddressServer put(String sid, String address) {
		addresses.put(sid, address);
		return this;
	}

	@Override
	protected String[] answer(String path, String query, String body, HttpExchange exchange) throws IOException {
		if (!path.endsWith("addr/2.1/query") && !path.endsWith("addr/1.0/query")) {
			return new String[] { "404", "" };
		}
		queries++;
		String sid = form(query).get("sid");
		String address = addresses.get(sid);
		if (address == null) {
			return new String[] { "404", "<Error><Code>LDS-0404</Code></Error>" };
		}
		return new String[] { "200", "<Services><SID>" + sid + "</SID><Address>" + address
				+ "</Address><TTL>3600</TTL></Services>" };
	}
}
