/*
 * Performs blocking HTTP GET and form POST requests through one client, built once in the static
 * block and shared by all callers. get and post build the request and hand it to execute, which
 * fills the caller's HttpResult with the status code and body text. An IOException is logged with
 * the URI and rethrown, leaving the result unchanged.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.utils;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class NetworkHelper {

    /**
     * This is an out-parameter filled by execute, and body is null when the response has no
     * entity.
     */
    public static final class HttpResult {
        public int statusCode;
        public String body;
    }

    private static LogUtils logger;
    private static final ThreadSafeClientConnManager connManager;
    private static final HttpParams httpParams;
    private static final DefaultHttpClient httpClient;

    static {
        BasicHttpParams params = new BasicHttpParams();
        // Stale checking is off, so a pooled connection is not tested before reuse. Connect and
        // read timeouts are each 30 * 1000 = 30,000 ms, and redirects are followed.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        HttpClientParams.setRedirecting(params, true);
        HttpProtocolParams.setUserAgent(params, "MagicHttpClient");

        httpParams = params;

        SchemeRegistry registry = new SchemeRegistry();
        // Only the http scheme is registered, with 80 as its default port.
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // The thread-safe manager lets the single static client serve several threads at once.
        connManager = new ThreadSafeClientConnManager(params, registry);

        httpClient = new DefaultHttpClient(connManager, params);

        logger = LogUtils.getInstance();
    }

    /**
     * Execute get method
     */
    public static void get(String location, HttpResult result)
            throws IOException {
        HttpUriRequest method = new HttpGet(location);
        execute(method, result);
    }

    /**
     * Execute post method
     */
    public static void post(String location, List<BasicNameValuePair> postData,
            HttpResult result) throws IOException {
        HttpPost method = new HttpPost(location);
        // The pairs are form-encoded as UTF-8.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
        method.setEntity(entity);

        execute(method, result);
    }

    /**
     * Execute http request
     */
    private static void execute(HttpUriRequest method, HttpResult result)
            throws IOException {
        // With a null request or result the call returns without sending anything.
        if ((method != null) && (result != null)) {
            try {
                HttpResponse response = httpClient.execute(method);
                int statusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                String value = null;
                if (entity != null) {
                    // UTF-8 is used only when the response names no charset, and the whole body is
                    // read into memory.
                    value = EntityUtils.toString(entity, "UTF-8");
                }
                result.statusCode = statusCode;
                result.body = value;
            } catch (IOException e) {
                logger.log("NetworkHelper", "HttpExecute Request failed: "
                        + method.getURI());
                logger.log("NetworkHelper", "IOException,error info ="
                        + e.getMessage());

                throw e;
            }
        }
    }
}
