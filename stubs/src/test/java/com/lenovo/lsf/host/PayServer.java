package com.lenovo.lsf.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing (pay) server and its web cashier. It takes no payment: the cashier
 * page offers only to go back, and a pay-result query answers Status F (unpaid). Only a test
 * may set paid.
 */
public class PayServer extends LocalServer {
	public final List<String> requests = new ArrayList<>();
	private boolean paid;

	public PayServer() throws IOException {
	}

	/** For tests only. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	protected String[] answer(String path, String query, String body, HttpExchange exchange) {
		requests.add(path + (query == null ? "" : "?" + query));
		if (path.endsWith("payMode.do") || path.endsWith("mobilegateway")) {
			return new String[] { "200", "<html><body><p>No payment here.</p>"
					+ "<a href=\"javascript:history.back()\">Back</a></body></html>" };
		}
		return new String[] { "200", "<Result><Status>" + (paid ? "T" : "F") + "</Status>"
				+ (paid ? "" : "<Error>PAY_FAILED</Error><ErrorCode>PAY_FAILED</ErrorCode>")
				+ "<Message>" + (paid ? "OK" : "PAY_FAILED") + "</Message></Result>" };
	}
}
