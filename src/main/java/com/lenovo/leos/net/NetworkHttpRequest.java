/*
 * Performs the app's HTTP GET and POST calls through per-call Apache clients and returns each
 * outcome as an HttpReturn holding a status code, an error text, the decoded body and an expiry
 * time. The full GET and POST variants send tracking headers and a hand-built Cookie header, count
 * themselves in a shared in-flight counter, and report failures and timings to Tracer. The lighter
 * variants skip the headers, the counter and the tracing. Two overloads share one parent
 * HttpContext whose in-memory cookie store keeps server cookies across calls, and a static byte
 * total sums the declared length of each successful body.
 */
package com.lenovo.leos.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lenovo.leos.appstore.net.ConnectManager;
import com.lenovo.leos.appstore.net.ProxyHttpClient;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeTracer;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * All members are static and the class is final, so the cookie store, the byte total, the request
 * counter and the channel id are shared by every caller in the process.
 */
public final class NetworkHttpRequest {

    private static final String TAG = "NetworkHttpRequest";
    /**
     * Running sum of positive Content-Length values from successful responses; for gzip responses
     * that is the compressed size on the wire, not the length of the decoded bytes returned to
     * callers.
     */
    private volatile static Long totalBytes = 0L;
    /**
     * Number of full GET/POST calls in progress, changed only inside Runnables posted by
     * incrementNetwork and decrementNetwork and read by isIdleNetwork to hold back image downloads
     * on 2G.
     */
    static AtomicInteger networkRequestCount = new AtomicInteger(0);

    /**
     * Timeouts in milliseconds, used for both connect and socket read. Any 2G network gets 60000;
     * otherwise a plain GET gets 15000, and images and POSTs get 30000.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    private static final int DEFAULT_2G_TIMEOUT = 60000;
    private static final int DEFAULT_IMG_TIMEOUT = 30000;
    private static final int DEFAULT_POST_TIMEOUT = 30000;
    /**
     * Channel id sent in the Cookie header as channelid; it stays at this default until initChid
     * reads the manifest meta-data.
     */
    private static String chid = "88888";

    /**
     * In-memory CookieStore keyed first by cookie domain and then by cookie name. Path is not part
     * of the key, so two cookies with the same domain and name but different paths keep only the
     * last one added. Every method is synchronized on this anonymous instance, so concurrent
     * requests can read and write it.
     */
    private static final CookieStore cookieStore = new CookieStore() {
        private final HashMap<String, HashMap<String, Cookie>> domainStore = new HashMap<String, HashMap<String, Cookie>>();

        @Override
        public synchronized List<Cookie> getCookies() {
            // Builds a new list on each call, so callers get a snapshot they can iterate while
            // other threads add cookies; the order follows HashMap iteration and is not defined.
            List<Cookie> cookies = new ArrayList<Cookie>();
            Set<String> domainKeySet = domainStore.keySet();
            if (domainKeySet != null) {
                for (String domainKey : domainKeySet) {
                    HashMap<String, Cookie> cookieStore = domainStore.get(domainKey);
                    Set<String> cookieKeySet = cookieStore.keySet();
                    if (cookieKeySet != null) {
                        for (String cookieKey : cookieKeySet) {
                            Cookie cookie = cookieStore.get(cookieKey);
                            cookies.add(cookie);
                        }
                    }
                }
            }
            return cookies;
        }

        @Override
        public synchronized void addCookie(Cookie cookie) {
            // A null cookie or one whose domain is null is dropped without being stored; the inner
            // map for a domain is created the first time a cookie for that domain arrives.
            if (cookie != null) {
                String domain = cookie.getDomain();
                if (domain != null) {
                    HashMap<String, Cookie> cookieStore = domainStore.get(domain);
                    if (cookieStore == null) {
                        cookieStore = new HashMap<String, Cookie>();
                        domainStore.put(domain, cookieStore);
                    }
                    // Storing by name replaces any earlier cookie with the same name in the same
                    // domain, so a server refresh of a cookie overwrites it instead of adding a
                    // duplicate.
                    String name = cookie.getName();
                    cookieStore.put(name, cookie);
                }
            }
        }

        @Override
        public synchronized void clear() {
            domainStore.clear();
        }

        @Override
        public synchronized boolean clearExpired(Date date) {
            // Returns true only if at least one cookie was removed; a null date removes nothing
            // and returns false.
            boolean clear = false;
            if (date != null) {
                Set<String> domainKeySet = domainStore.keySet();
                if (domainKeySet != null) {
                    for (String domainKey : domainKeySet) {
                        HashMap<String, Cookie> cookieStore = domainStore.get(domainKey);
                        // Removal goes through the iterator, because removing from the map while
                        // looping over its values would throw ConcurrentModificationException.
                        // Domain maps are left in place even when they become empty.
                        Iterator<Cookie> cookieIterator = cookieStore.values().iterator();
                        while (cookieIterator.hasNext()) {
                            Cookie cookie = cookieIterator.next();
                            if (cookie.isExpired(date)) {
                                cookieIterator.remove();
                                clear = true;
                            }
                        }
                    }
                }
            }
            return clear;
        }

    };
    /**
     * Each call wraps this context in its own child context, so cookies set by one response are
     * offered on later requests. The static block must attach the store before the first request
     * runs.
     */
    private volatile static HttpContext httpContext = new BasicHttpContext();
    static {
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }

    /**
     * Synchronized: the += on a boxed volatile Long is a separate read and write, not one atomic step.
     */
    public static synchronized void addTotalBytes(long total) {
        totalBytes += total;
    }

    /**
     * Refreshes the 2G check, the host address and the connection type, then installs the response
     * cache. The timeout getters and the image wait loop read Tool.is2GNetWork, so this is the
     * refresh to run when connectivity changes.
     */
    public static void checkNetworkType(Context context) {
        Tool.check2GNetWork(context);
        Tool.refreshHostAddress();

        ConnectManager.checkNetworkType(context);

        enableHttpResponseCache(context);
    }

    /**
     * Accepts null, which happens when createHttpClient was never reached or threw. A
     * ProxyHttpClient is closed through its own close(); any other client has its connection
     * manager shut down, which releases its sockets.
     */
    private static void closeHttpClient(AbstractHttpClient httpClient) {
        if (httpClient != null) {
            if (httpClient instanceof ProxyHttpClient) {
                ((ProxyHttpClient) httpClient).close();
            } else {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * A new client is built for every request, so no connections are reused between calls. The
     * same timeout value bounds both connection setup and each socket read.
     */
    private static AbstractHttpClient createHttpClient(int timeout) {
        AbstractHttpClient httpClient = new ProxyHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);

        httpClient.getConnectionManager().closeExpiredConnections();
        httpClient.getConnectionManager().closeIdleConnections(20, TimeUnit.SECONDS);

        // The Apache retry handler retries a failed request up to 5 times on recoverable I/O
        // errors; false means it does not resend a request whose body was already fully sent,
        // which matters for POSTs.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, false));

        return httpClient;
    }

    /**
     * Pairs with incrementNetwork. The counter changes inside a Runnable posted to that handler
     * rather than on the calling thread, so the count moves only when the handler runs it.
     */
    private static void decrementNetwork() {
        LeApp.getDelayImage2GHandler().post(new Runnable() {
            @Override
            public void run() {
                networkRequestCount.decrementAndGet();
            }
        });
    }

    /**
     * Looks up android.net.http.HttpResponseCache by reflection and calls its static install(File,
     * long), so the class loads even where that API is absent; any failure, including a missing
     * class, is swallowed. That cache applies to HttpURLConnection traffic, not to the Apache
     * clients this class builds.
     */
    private static void enableHttpResponseCache(Context context) {
        try {
            // 10 * 1024 * 1024 = 10,485,760 bytes, stored in the "http" folder under the app's
            // cache directory.
            long httpCacheSize = 10 * 1024 * 1024;
            File httpCacheDir = new File(context.getCacheDir(), "http");
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);

        } catch (Exception httpResponseCacheNotAvailable) {
            // nothing
        }
    }

    /**
     * Full GET used by callers that have a user id and session. It parses the URL, sends tracking
     * and cookie headers through the shared cookie context, decodes the body on status 200, and
     * reports any failure to Tracer. The status line's reason phrase goes into err even on
     * success. Timing runs from latm, milliseconds since boot, to the end.
     */
    public static HttpReturn executeHttpGet(final Context ctx, String user, String session, String urlString, String referer) {
        AbstractHttpClient httpClient = null;
        HttpReturn httpReturn = new HttpReturn();

        long latm = android.os.SystemClock.elapsedRealtime();
        URI url = null;
        final int timeout = getTimeout();
        long bytesLen = 0;
        
        // A malformed URL returns code 400 with the parser's message at once: no request is sent,
        // the counter is untouched and nothing is traced.
        try {
            url = new URI(urlString);
        } catch (Exception eurlex) {
            httpReturn.code = 400;
            httpReturn.err = eurlex.getMessage();
            return httpReturn;
        }
        
        try {
            incrementNetwork();

            httpClient = createHttpClient(timeout);
            final HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept-Encoding", "gzip");

            httpGet.setHeader("ct", String.valueOf(latm));// 客户端请求的时间戳
            httpGet.setHeader("nt", ConnectManager.getNetType());// 当前网络条件
            httpGet.setHeader("src", getSource());
            httpGet.setHeader("Referer", referer);
            // Hand-built Cookie header, for example
            // "pn=<package>;lpsust=<session>;clientid=<user>;channelid=88888;seqno=<latm>". A null
            // session or user is written as the text "null", and seqno reuses the same timestamp
            // as the ct header.
            httpGet.setHeader("Cookie", "pn=" + ctx.getPackageName() + ";lpsust=" + session + ";clientid=" + user + ";channelid=" + getChid()
                            +";seqno=" + latm);

            LogHelper.i(TAG, "HttpGet[" + latm + "] url:" + url);
            LogHelper.i(TAG, "HttpGet[" + latm + "] referer:" + referer);
            // The session value is masked as *** in this log line, while the URL and referer are
            // logged in full.
            LogHelper.d(TAG, "HttpGet[" + latm + "] cookie:channelid=" + getChid() + "&clientid=" + user + "&lpsust=***");

            if(NetworkUtil.isLogNetworkTrafficData()){
            	LogHelper.f(TAG, "HttpGet:"+url);
            }
            // Wrapping the shared context in a new BasicHttpContext keeps this call's attributes
            // separate, while lookups such as the cookie store fall back to the parent, so server
            // cookies persist into later requests.
            final HttpResponse httpResponse = httpClient.execute(httpGet, new BasicHttpContext(httpContext));

            httpReturn.code = httpResponse.getStatusLine().getStatusCode();
            httpReturn.err = httpResponse.getStatusLine().getReasonPhrase();

            // On 200 the Expires header is parsed into epoch milliseconds for httpReturn.time. If
            // the header is absent or empty, time is not set here; if parsing throws, time becomes
            // the current wall-clock time.
            if (httpReturn.code == HttpStatus.SC_OK) {
                try {
                    Header expHeader = httpResponse.getLastHeader("Expires");
                    if (expHeader != null) {
                        final String expires = expHeader.getValue();
                        if (!TextUtils.isEmpty(expires)) {
                            // The deprecated Date(String) constructor parses the text and throws
                            // IllegalArgumentException on text it cannot read, which the catch
                            // below turns into "now".
                            Date expiresDate = new Date(expires);
                            httpReturn.time = expiresDate.getTime();
                        }
                    }
                }catch (Exception ex){
                    httpReturn.time = new Date().getTime();
                }

                final HttpEntity httpEntity = httpResponse.getEntity();

                // getContentLength is -1 when the length is unknown, as with chunked responses,
                // and such values are not added to the total; bytesLen still reaches Tracer below
                // as -1.
                bytesLen = httpEntity.getContentLength();
                if (bytesLen > 0) {
                    addTotalBytes(bytesLen);
                }

                httpReturn.bytes = unzipData(httpEntity);
                // A body containing <title>308</title> overrides the 200 status with 308, so
                // callers see that code even though the HTTP status was OK. The bytes are decoded
                // with the platform default charset only for this check.
                if (httpReturn.bytes != null && httpReturn.bytes.length > 0 && new String(httpReturn.bytes).contains("<title>308</title>")) {
                    httpReturn.code = 308;
                }
            } else {
                LogHelper.e(TAG, "NetworkHttpRequest executeHttpGet 2 fail, code:" + httpReturn.code);
                Header[] hs = httpResponse.getAllHeaders();
                for (Header h : hs) {
                    LogHelper.e(TAG, h.getName() + " = " + h.getValue());
                }
                Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
            }
        } catch (final UnknownHostException e) {
            // UnknownHostException extends IOException, so this catch must stay before the
            // IOException one to get its own UNKNOW_HOST code.
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGet 2 UnknownHostException :" + urlString, e);
            httpReturn.code = LeApp.Constant.ResponseCode.UNKNOW_HOST;
            httpReturn.err = e.getMessage();
            Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
        } catch (final IOException e) {
            // Any other I/O failure, timeouts included, reports the host to LeTracer and re-checks
            // WAP settings before returning -1; url is non-null here because parse failures
            // returned earlier.
            LeTracer.trackDomainDetectEvent(url.getHost());
            Tool.check3GWap(ctx);
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGet 2 IOException urlString :" + urlString, e);
            httpReturn.code = -1;
            httpReturn.err = e.getMessage();
            Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
        } catch (final Exception e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGet 2 error urlString :" + urlString, e);
            httpReturn.code = -2;
            httpReturn.err = e.getMessage();
            Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
        } finally {
            // Runs on success and on every caught failure, so the client is released and the
            // in-flight count decremented exactly once per call that passed URL parsing.
            closeHttpClient(httpClient);
            decrementNetwork();

            if(NetworkUtil.isLogNetworkTrafficData() && httpReturn.code != 200){
            	LogHelper.f(TAG, "executeHttpGet code:"+httpReturn.code);
            }
        }
        // Cost is measured with the same elapsedRealtime clock as latm, so it is unaffected by
        // wall-clock changes; e.g. latm 5000 and latmf 5320 log cost 320 ms.
        final long latmf = SystemClock.elapsedRealtime();
        
        Tracer.amsHttpGet("s"+latm, urlString, httpReturn.code, bytesLen, (latmf - latm));
        LogHelper.i(TAG, "HttpGet URL:" + url + ", bytes:" + (httpReturn.bytes != null ? httpReturn.bytes.length : 0)
                + ", cost:" + (latmf - latm));
        
        if(NetworkUtil.isLogNetworkTrafficData()){
        	LogHelper.f(TAG, "HttpGet URL:" + url + ", bytes:" + (httpReturn.bytes != null ? httpReturn.bytes.length : 0)
                    + ", cost:" + (latmf - latm));
        	if(httpReturn!=null && httpReturn.bytes!=null)
		    	LogHelper.f(TAG, new String(httpReturn.bytes));
        }

        return httpReturn;
    }


    /**
     * Minimal GET: no tracking headers, no counter, no Tracer reporting and no Expires parsing. On
     * a non-200 status, err stays unset and bytes stay empty.
     */
    public static HttpReturn executeHttpGet(String urlString) {
        AbstractHttpClient httpClient = null;
        HttpReturn httpReturn = new HttpReturn();
        URI url = null;

        final int timeout = getTimeout();
        try {
            url = new URI(urlString);
        } catch (Exception eurlex) {
            httpReturn.code = 400;
            httpReturn.err = eurlex.getMessage();
            return httpReturn;
        }
        try {
            httpClient = createHttpClient(timeout);
            final HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept-Encoding", "gzip");

            // Executed without the shared httpContext, so the static cookie store is neither read
            // nor filled by this call.
            final HttpResponse httpResponse = httpClient.execute(httpGet);
            httpReturn.code = httpResponse.getStatusLine().getStatusCode();
            if (httpReturn.code == HttpStatus.SC_OK) {
                final HttpEntity httpEntity = httpResponse.getEntity();
                final long length = httpEntity.getContentLength();
                if (length > 0) {
                    addTotalBytes(length);
                }
                httpReturn.bytes = unzipData(httpEntity);
            }
            LogHelper.i(TAG, "executeHttpGet code:" + httpReturn.code + ", bytes:"
                    + (httpReturn.bytes != null ? httpReturn.bytes.length : 0));
        } catch (final UnknownHostException e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGet 1 UnknownHostException :" + urlString, e);
            httpReturn.code = LeApp.Constant.ResponseCode.UNKNOW_HOST;
            httpReturn.err = e.getMessage();
        } catch (final IOException e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGet 1 IOException urlString :" + urlString, e);
            httpReturn.code = -1;
            httpReturn.err = e.getMessage();
        } catch (final Exception e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGet 1 error urlString :" + urlString, e);
            httpReturn.code = -2;
            httpReturn.err = e.getMessage();
        } finally {
            closeHttpClient(httpClient);
        }

        return httpReturn;
    }

    /**
     * Image download: same minimal request shape as the one-argument GET, but with the image
     * timeout, a 2G marker in the URL and a wait for other traffic.
     */
    public static HttpReturn executeHttpGetImage(String urlString) {
        AbstractHttpClient httpClient = null;
        HttpReturn httpReturn = new HttpReturn();
        URI url = null;

        final int timeout = getImgTimeout();

        try {
            if (Tool.is2GNetWork()) {
                if (urlString.contains("?")) {
                    url = new URI(urlString + "&nt=2");
                } else {
                    url = new URI(urlString + "?nt=2");
                }
            } else {
                url = new URI(urlString);
            }

        } catch (Exception eurlex) {
            httpReturn.code = 400;
            httpReturn.err = eurlex.getMessage();
            return httpReturn;
        }

        // on 2G, wait up to 20 seconds while other requests are running
        int v_wait = 0;
        // Sleeps one second per loop for at most 20 loops while isIdleNetwork reports calls in
        // flight, then downloads anyway. The 2G state is re-read each loop, so leaving 2G ends the
        // wait early. Interrupts are ignored.
        while (isIdleNetwork() && Tool.is2GNetWork() && v_wait < 20) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            v_wait++;
        }

        try {
            httpClient = createHttpClient(timeout);
            final HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept-Encoding", "gzip");

            LogHelper.d(TAG, "HttpImg url:" + url);
            final HttpResponse httpResponse = httpClient.execute(httpGet);
            httpReturn.code = httpResponse.getStatusLine().getStatusCode();
            if (httpReturn.code == HttpStatus.SC_OK) {
                final HttpEntity httpEntity = httpResponse.getEntity();
                final long length = httpEntity.getContentLength();
                if (length > 0) {
                    addTotalBytes(length);
                }
                httpReturn.bytes = unzipData(httpEntity);
            }
            LogHelper.d(TAG, "HttpGetImage code:" + httpReturn.code + ", bytes:"
                    + (httpReturn.bytes != null ? httpReturn.bytes.length : 0));
        } catch (final IOException e) {
            // There is no separate UnknownHostException catch here, so a DNS failure lands in this
            // branch and returns -1, not UNKNOW_HOST.
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGetImage 1 IOException urlString :" + urlString, e);
            httpReturn.code = -1;
            httpReturn.err = e.getMessage();
        } catch (final Exception e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpGetImage 1 error urlString :" + urlString, e);
            httpReturn.code = -2;
            httpReturn.err = e.getMessage();
        } finally {
            closeHttpClient(httpClient);
        }
        return httpReturn;
    }

    /**
     * Full POST, built like the full GET with the POST timeout. The body is sent as
     * form-urlencoded UTF-8 text, optionally gzipped. Unlike the GET, it does not apply the 308
     * body check.
     */
    public static HttpReturn executeHttpPost(final Context ctx, String user, String session, String urlString, String data, String referer) {
        AbstractHttpClient httpClient = null;
        HttpReturn httpReturn = new HttpReturn();

        long latm = android.os.SystemClock.elapsedRealtime();
        URI url = null;
        final int timeout = getPostTimeout();
        long bytesLen = 0;

        try {
            url = new URI(urlString);
        } catch (Exception eurlex) {
            httpReturn.code = 400;
            httpReturn.err = eurlex.getMessage();
            return httpReturn;
        }
        
        boolean gzipData = false;
        // A leading "GZIP:" marker asks for a compressed body and is stripped before sending, e.g.
        // "GZIP:a=1&b=2" sends the gzip bytes of "a=1&b=2". A null or empty body skips this check.
        if (!TextUtils.isEmpty(data) && data.startsWith("GZIP:")) {
            gzipData = true;
            data = data.substring("GZIP:".length());
        }

        try {
            incrementNetwork();

            httpClient = createHttpClient(timeout);
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept-Encoding", "gzip");
            if (gzipData) {
                httpPost.setHeader("Content-Encoding", "gzip");
            }
            // Content-Type is form-urlencoded whether or not the body is gzipped; compression is
            // signalled only by Content-Encoding.
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            httpPost.setHeader("ct", String.valueOf(latm));// 客户端请求的时间戳
            httpPost.setHeader("nt", ConnectManager.getNetType());// 当前网络条件
            httpPost.setHeader("src", getSource());
            httpPost.setHeader("Referer", referer);
            httpPost.setHeader("Cookie", "pn=" + ctx.getPackageName() + ";lpsust=" + session + ";clientid=" + user + ";channelid=" + getChid()
                    + ";seqno=" + latm);

            LogHelper.i(TAG, "HttpPost[" + latm + "] url:" + url);
            // Unlike the session, the POST body is logged unmasked at debug level, and again in
            // the traffic log when it is enabled.
            LogHelper.d(TAG, "HttpPost[" + latm + "] post:" + data);
            LogHelper.i(TAG, "HttpPost[" + latm + "] referer:" + referer);
            LogHelper.d(TAG, "HttpPost[" + latm + "] cookie:channelid=" + getChid() + "&clientid=" + user + "&lpsust=***");

            if (NetworkUtil.isLogNetworkTrafficData()) {
                LogHelper.f(TAG, "HttpPost[" + latm + "] url:" + url);
                LogHelper.f(TAG, "HttpPost[" + latm + "] post:" + data);
            }

            // The gzip entity also sets its own Content-Encoding to gzip, so the header set above
            // and the entity agree.
            if (gzipData) {
                httpPost.setEntity(getGZipEntity(data, "UTF-8"));
            } else {
                httpPost.setEntity(new StringEntity(data, "UTF-8"));
            }

            final HttpResponse httpResponse = httpClient.execute(httpPost, new BasicHttpContext(httpContext));

            httpReturn.code = httpResponse.getStatusLine().getStatusCode();
            httpReturn.err = httpResponse.getStatusLine().getReasonPhrase();
            if (httpReturn.code == HttpStatus.SC_OK) {
                try {
                    Header expHeader = httpResponse.getLastHeader("Expires");
                    if (expHeader != null) {
                        final String expires = expHeader.getValue();
                        if (!TextUtils.isEmpty(expires)) {
                            Date expiresDate = new Date(expires);
                            httpReturn.time = expiresDate.getTime();
                        }
                    }
                } catch (Exception ex) {
                    httpReturn.time = new Date().getTime();
                }

                final HttpEntity httpEntity = httpResponse.getEntity();

                bytesLen = httpEntity.getContentLength();
                if (bytesLen > 0) {
                    addTotalBytes(bytesLen);
                }

                httpReturn.bytes = unzipData(httpEntity);
            } else {
                LogHelper.e(TAG, "NetworkHttpRequest executeHttpPost 2 fail, code:" + httpReturn.code);
                Header[] hs = httpResponse.getAllHeaders();
                for (Header h : hs) {
                    LogHelper.e(TAG, h.getName() + " = " + h.getValue());
                }
                Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
            }
        } catch (final UnknownHostException e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpPost 2 UnknownHostException urlString :" + urlString, e);
            httpReturn.code = LeApp.Constant.ResponseCode.UNKNOW_HOST;
            httpReturn.err = e.getMessage();
            Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
        } catch (final IOException e) {
            LeTracer.trackDomainDetectEvent(url.getHost());
            Tool.check3GWap(ctx);
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpPost 2 IOException urlString :" + urlString, e);
            httpReturn.code = -1;
            httpReturn.err = e.getMessage();
            Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
        } catch (final Exception e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpPost 2 error urlString :" + urlString, e);
            httpReturn.code = -2;
            httpReturn.err = e.getMessage();
            Tracer.trackNetworkException("s"+latm, urlString, httpReturn.code, httpReturn.err);
        } finally {
            closeHttpClient(httpClient);
            decrementNetwork();
            
            
            if(NetworkUtil.isLogNetworkTrafficData() && httpReturn.code != 200){
            	LogHelper.f(TAG, "executeHttpPost code:"+httpReturn.code);
            }
        }
        final long latmf = SystemClock.elapsedRealtime();
        
        Tracer.amsHttpPost("s"+latm, urlString, httpReturn.code, bytesLen, (latmf - latm));
        LogHelper.i(TAG, "HttpPost URL:" + url + ", bytes:" + (httpReturn.bytes != null ? httpReturn.bytes.length : 0)
                + ", cost:" + (latmf - latm));
        
        if(NetworkUtil.isLogNetworkTrafficData()){
            LogHelper.f(TAG, "HttpPost URL:" + url + ", bytes:" + (httpReturn.bytes != null ? httpReturn.bytes.length : 0)
                            + ", cost:" + (latmf - latm));
        	if(httpReturn!=null && httpReturn.bytes!=null)
        		LogHelper.f(TAG, new String(httpReturn.bytes));
        }
        
        return httpReturn;
    }
    
    /**
     * Minimal POST: it keeps GZIP: handling, Expires parsing and the shared cookie context, but
     * sends no tracking headers, does not touch the counter and reports nothing to Tracer.
     */
    public static HttpReturn executeHttpPost(String urlString, String data) {
        AbstractHttpClient httpClient = null;
        HttpReturn httpReturn = new HttpReturn();

        final int timeout = getPostTimeout();
        URI url = null;
        try {
            url = new URI(urlString);
        } catch (Exception eurlex) {
            httpReturn.code = 400;
            httpReturn.err = eurlex.getMessage();
            return httpReturn;
        }
        boolean gzipData = false;
        if (!TextUtils.isEmpty(data) && data.startsWith("GZIP:")) {
            gzipData = true;
            data = data.substring("GZIP:".length());
        }

        try {
            httpClient = createHttpClient(timeout);
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept-Encoding", "gzip");
            if (gzipData) {
                httpPost.setHeader("Content-Encoding", "gzip");
            }
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            if (gzipData) {
                httpPost.setEntity(getGZipEntity(data, "UTF-8"));
            } else {
                httpPost.setEntity(new StringEntity(data, "UTF-8"));
            }

            final HttpResponse httpResponse = httpClient.execute(httpPost, new BasicHttpContext(httpContext));

            httpReturn.code = httpResponse.getStatusLine().getStatusCode();
            if (httpReturn.code == HttpStatus.SC_OK) {
                try {
                    Header expHeader = httpResponse.getLastHeader("Expires");
                    if (expHeader != null) {
                        final String expires = expHeader.getValue();
                        if (!TextUtils.isEmpty(expires)) {
                            Date expiresDate = new Date(expires);
                            httpReturn.time = expiresDate.getTime();
                        }
                    }
                } catch (Exception ex) {
                    httpReturn.time = new Date().getTime();
                }

                final HttpEntity httpEntity = httpResponse.getEntity();
                final long length = httpEntity.getContentLength();
                if (length > 0) {
                    addTotalBytes(length);
                }
                httpReturn.bytes = unzipData(httpEntity);
            }
            // On a non-200 status err stays unset, because this variant never copies the reason
            // phrase.
            LogHelper.i(TAG, "executeHttpPost code:" + httpReturn.code + ", bytes:"
                    + (httpReturn.bytes != null ? httpReturn.bytes.length : 0));
        } catch (final UnknownHostException e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpPost 1 UnknownHostException :" + urlString, e);
            httpReturn.code = LeApp.Constant.ResponseCode.UNKNOW_HOST;
            httpReturn.err = e.getMessage();
        } catch (final IOException e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpPost 1 IOException urlString :" + urlString, e);
            httpReturn.code = -1;
            httpReturn.err = e.getMessage();
        } catch (final Exception e) {
            LogHelper.e(TAG, "NetworkHttpRequest executeHttpPost 1 error urlString :" + urlString, e);
            httpReturn.code = -2;
            httpReturn.err = e.getMessage();
        } finally {
            closeHttpClient(httpClient);
        }

        return httpReturn;
    }

    /**
     * Returns the default "88888" until initChid runs, or null if the manifest had no channel
     * entry.
     */
    public static String getChid() {
        return chid;
    }

    /**
     * Same encoding and compression steps as getGZipEntity but returns raw bytes. If the named
     * charset is unsupported, the platform default charset is used instead.
     */
    private static byte[] getGZipData(String data, String charset) throws IOException {
        byte[] bytes;
        try {
            bytes = data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipToo = new GZIPOutputStream(baos);
        gzipToo.write(bytes);
        // Closing the GZIP stream writes the final block and the gzip trailer; reading baos before
        // this would give truncated, undecodable data.
        gzipToo.close();

        return baos.toByteArray();
    }

    /**
     * Encodes the text in the given charset, or the platform default if that name is unsupported,
     * gzips it in memory and wraps it as a byte entity marked with gzip content encoding.
     */
    private static AbstractHttpEntity getGZipEntity(String data, String charset) throws IOException {
        byte[] bytes;
        try {
            bytes = data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipToo = new GZIPOutputStream(baos);
        gzipToo.write(bytes);
        gzipToo.close();

        AbstractHttpEntity entity = new ByteArrayEntity(baos.toByteArray());
        entity.setContentEncoding("gzip");
        return entity;
    }

    /**
     * Image, POST and plain GET timeouts all become 60000 ms on 2G; off 2G they are 30000, 30000
     * and 15000 ms.
     */
    private static int getImgTimeout() {
        return Tool.is2GNetWork() ? DEFAULT_2G_TIMEOUT : DEFAULT_IMG_TIMEOUT;
    }

    private static int getPostTimeout() {
        return Tool.is2GNetWork() ? DEFAULT_2G_TIMEOUT : DEFAULT_POST_TIMEOUT;
    }

    private static String getSource() {
        return Tracer.getSource();
    }

    private static int getTimeout() {
        return Tool.is2GNetWork() ? DEFAULT_2G_TIMEOUT : DEFAULT_TIMEOUT;
    }

    /**
     * The getter unboxes the volatile Long without locking, so it sees the most recent completed
     * addTotalBytes or reset.
     */
    public static long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Wraps the connection stream in a GZIPInputStream when Content-Encoding contains "gzip",
     * which also matches values such as "x-gzip". A missing header leaves the stream as is.
     */
    public static InputStream getUngzippedContent(final HttpURLConnection conn) throws IOException {
        InputStream responseStream = conn.getInputStream();
        if (responseStream == null)
            return responseStream;

        final String contentEncoding = conn.getContentEncoding();
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }

        return responseStream;

    }

    /**
     * Entity version of the same check: a null stream or a missing Content-Encoding header returns
     * the raw stream, and a value containing "gzip" returns a decompressing wrapper.
     */
    public static InputStream getUngzippedContent(final HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (responseStream == null)
            return responseStream;

        final Header header = entity.getContentEncoding();
        if (header == null)
            return responseStream;
        final String contentEncoding = header.getValue();
        if (contentEncoding != null && contentEncoding.contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }

        return responseStream;
    }

    /**
     * Called first inside the try of each full GET/POST so that the finally's decrementNetwork
     * always has a matching increment.
     */
    private static void incrementNetwork() {
        LeApp.getDelayImage2GHandler().post(new Runnable() {
            @Override
            public void run() {
                networkRequestCount.incrementAndGet();
            }
        });
    }
    
    /**
     * Reads the channel value from the application's manifest meta-data. If the lookup throws, for
     * example when metaData is null, the error is logged and chid keeps its previous value. A
     * missing key makes getString return null, which is then stored.
     */
    public static void initChid(Context context) {
      try {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = packageManager
            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        Bundle metaData = applicationInfo.metaData;
        chid = metaData.getString("lenovo:channel");
      } catch (Exception e) {
        LogHelper.e(TAG, "initChid", e);
      }
    }

    /**
     * Returns true while at least one full GET/POST is counted as running; the image wait loop
     * keeps sleeping while this is true.
     */
    private static boolean isIdleNetwork() {
        return networkRequestCount.get() > 0;
    }

    /**
     * Sets the total to zero; later successful responses start adding from zero again.
     */
    public static void resetTotalBytes() {
        totalBytes = 0L;
    }

    /**
     * Drains the stream in 4096-byte chunks into memory and closes it. A read error, including
     * corrupt gzip data, yields an empty array, so callers get zero bytes, not an exception.
     */
    private static byte[] unzipData(InputStream inputStream) {
        ByteArrayOutputStream baops = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        byte[] buf = null;
        try {
            while ((n = inputStream.read(buffer)) != -1) {
                baops.write(buffer, 0, n);
            }
            inputStream.close();
            buf = baops.toByteArray();
        } catch (IOException e) {
            LogHelper.e(TAG, "gzip error:", e);
            buf = new byte[0];
        } finally {
            try {
                inputStream.close();
                baops.close();
            } catch (IOException e) {
                LogHelper.e(TAG, "gzip close stream error:", e);
            }
        }
        return buf;
    }

    /**
     * Connection overload: decodes through getUngzippedContent and turns an IOException from
     * opening the stream into an empty array.
     */
    private static byte[] unzipData(final HttpURLConnection conn) {
        byte[] buf;
        try {
            buf = unzipData(getUngzippedContent(conn));
        } catch (IOException e) {
            buf = new byte[0];
        }
        return buf;
    }

    /**
     * Entity overload used by every request method here; an IOException from getContent or from
     * reading the gzip header becomes an empty byte array.
     */
    private static byte[] unzipData(final HttpEntity httpEntity) {
        byte[] buf;
        try {
            buf = unzipData(getUngzippedContent(httpEntity));
        } catch (IOException e) {
            buf = new byte[0];
        }
        return buf;
    }
}
