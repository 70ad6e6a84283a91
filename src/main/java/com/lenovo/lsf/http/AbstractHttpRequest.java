package com.lenovo.lsf.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * One request to a server: the subclass builds it and reads the answer. A 200 answer goes to
 * handleResponse, any other to handleFailure.
 */
public abstract class AbstractHttpRequest {
	protected final HttpClient client;

	public AbstractHttpRequest(HttpClient client) {
		this.client = client;
	}

	protected abstract HttpUriRequest createRequest();

	protected abstract void handleResponse(HttpResponse response);

	protected abstract void handleFailure(HttpResponse response);

	/**
	 * Sends the request. Returns true when the server answered 200. A network failure is thrown as
	 * HttpRequestException when throwOnError is set, otherwise it returns false.
	 */
	public boolean execute(boolean throwOnError) {
		HttpUriRequest request = createRequest();
		if (request == null) {
			return false;
		}
		HttpResponse response;
		try {
			response = client.execute(request);
		} catch (IOException e) {
			request.abort();
			if (throwOnError) {
				throw new HttpRequestException("Request failed: " + request.getURI(), e);
			}
			return false;
		}
		try {
			if (response.getStatusLine().getStatusCode() == 200) {
				handleResponse(response);
				return true;
			}
			handleFailure(response);
			return false;
		} finally {
			try {
				EntityUtils.consume(response.getEntity());
			} catch (IOException ignored) {
			}
		}
	}

	protected HttpUriRequest createGet(String url) {
		return new HttpGet(url);
	}

	protected HttpUriRequest createPost(String url, String body) {
		HttpPost post = new HttpPost(url);
		try {
			StringEntity entity = new StringEntity(body == null ? "" : body, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
			post.setEntity(entity);
		} catch (Exception e) {
			throw new HttpRequestException("Bad request body", e);
		}
		return post;
	}

	/** Reads "a=1&b=2" into a map, decoding each value. */
	protected static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	public static String urlEncode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String urlDecode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
