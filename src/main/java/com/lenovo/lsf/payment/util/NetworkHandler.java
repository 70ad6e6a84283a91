/*
 * Runs one blocking HTTP GET or POST with Android's HTTP client and reports the outcome to an
 * IHttpResponse callback. executeHttp picks the method, and doHttpAction sends the request under a
 * partial wake lock. It unzips the reply when matchIgnoreCase finds a gzip Content-Encoding, reads
 * it with inputStream2String and fills a NetworkHandlerHttpReturn. getHttpClient builds a separate
 * Apache client with fixed timeouts and schemes.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.PowerManager;

import com.lenovo.lsf.payment.CustomSSLSocketFactory;
import com.lenovo.lsf.payment.inner.IHttpResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkHandler {

	public static final int HTTP_POST = 1;
	public static final int HTTP_GET = 2;
	private static final String TAG = "PAY_SDK";
	private static NetworkHandlerHttpReturn doHttpAction(
			final int httpType, 
			final Context contetxt, 
			final String targetUrl, 
			final Map<String, String> params, 
			final String postBody) {
		// The wake lock keeps the CPU running during the request, and the finally block releases
		// it whether the call succeeds or throws.
		PowerManager pm = (PowerManager) contetxt.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PK_PAYMENT");
		if (wl != null) {
			wl.acquire();
		}
		AndroidHttpClient httpClient = null;
		// Starts with code -1 and an empty body. Any exception is printed and swallowed, so a
		// failure before the status is read returns these values unchanged.
		NetworkHandlerHttpReturn result = new NetworkHandlerHttpReturn();
		try {
			httpClient = AndroidHttpClient.newInstance("PK_PAYMENT", contetxt);
			if (HTTP_GET == httpType) {
				StringBuilder getServerUrl = new StringBuilder();
				getServerUrl.append(targetUrl);
				
				// Builds the query string: for example, params {amount: "1 0"} turn url into
				// url?amount=1+0. Keys are appended as given, only values are encoded, and the
				// final & is removed.
				if (params != null && !params.isEmpty()) {
					getServerUrl.append('?');
	                for (Map.Entry<String, String> entry: params.entrySet()) {
						getServerUrl.append(entry.getKey()).append('=')
								.append(URLEncoder.encode(entry.getValue(),"UTF-8")).append('&');
	                }
					getServerUrl.deleteCharAt(getServerUrl.length() - 1);
				}
				HttpGet getRequest = new HttpGet(getServerUrl.toString());
				getRequest.addHeader("accept-encoding", "gzip");
				Log.i(TAG,"Get request type url: "+targetUrl);
				HttpResponse httpResponse = httpClient.execute(getRequest);
				InputStream inputStream = null;
				if (matchIgnoreCase(httpResponse.getHeaders("Content-Encoding"), "gzip")) {
					inputStream = new GZIPInputStream(httpResponse.getEntity().getContent());
				} else {
					inputStream = httpResponse.getEntity().getContent();
				}
				String httpReturn = inputStream2String(inputStream, "UTF-8");
				// The status is read after the body here, so a failure while reading the body
				// leaves code at -1.
				result.code = httpResponse.getStatusLine().getStatusCode();
				result.body = httpReturn;
				Log.i(TAG,"HTTP_GET!!!!");

			} else if (HTTP_POST == httpType) {
				HttpPost postRequest = new HttpPost(targetUrl);
				// For POST, params are sent as request headers, not as form fields. The body is
				// only postBody in UTF-8, and no entity is set when it is null.
				if(params != null){
					for(Map.Entry<String, String> entry : params.entrySet()){
						String key = entry.getKey();
						String value = entry.getValue();
						postRequest.addHeader(key, value);
						Log.i(TAG,"Post request params key:"+key+" value:"+value);
					}
					
				}
				postRequest.addHeader("accept-encoding", "gzip");
				if (postBody != null) {
					StringEntity stringEntity = new StringEntity(postBody, "UTF-8");
					postRequest.setEntity(stringEntity);
				}
				HttpResponse postResponse = httpClient.execute(postRequest);
				// The status is stored before the body is read, so a failure while reading the
				// body still reports the status code with an empty body.
				result.code = postResponse.getStatusLine().getStatusCode();
				InputStream inputStream = null;
				if (matchIgnoreCase(postResponse.getHeaders("Content-Encoding"), "gzip")) {
					inputStream = new GZIPInputStream(postResponse.getEntity().getContent());
				} else {
					inputStream = postResponse.getEntity().getContent();
				}
				result.body = inputStream2String(inputStream, "UTF-8");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (httpClient != null) {
				httpClient.close();
			}
			if (wl != null) {
				wl.release();
			}
		}
		return result;
	}

	

	/**
	 * Any httpType other than HTTP_GET is sent as a POST, and a GET drops postBody. Only status
	 * 200 reaches onResult. Code -1 reports response error!, and any other status, such as 404,
	 * goes to onError as its number in text.
	 */
	public static void executeHttp(int httpType, Context contetxt, String targetUrl, Map<String, String> params,
			String postBody, IHttpResponse response) {
		NetworkHandlerHttpReturn ret = null;
		switch (httpType) {
		case HTTP_GET:
			ret = doHttpAction(HTTP_GET, contetxt, targetUrl, params,null);
			break;
		case HTTP_POST:
			ret = doHttpAction(HTTP_POST, contetxt, targetUrl, params,postBody);
			break;
		default:
			ret = doHttpAction(HTTP_POST, contetxt, targetUrl, params,postBody);
		}
		if (ret == null || ret.code == -1) {
			response.onError("response error!");
		} else {
			if(ret.code == 200){
				response.onResult(ret.code, ret.body);
			}else{
				response.onError(Integer.toString(ret.code));
			}
			
		}
	}
	/**
	 * Sets 20000 ms connect and read timeouts and the given user agent. Plain sockets serve port
	 * 80, and CustomSSLSocketFactory with the browser-compatible hostname verifier serves port
	 * 443, pooled through a thread-safe connection manager. Returns null if any step throws.
	 */
	public static DefaultHttpClient getHttpClient(Context C, String userAgent) {
		DefaultHttpClient ret = null;
		try {
			
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);
			HttpProtocolParams.setUserAgent(httpParams, userAgent);            
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http",
					PlainSocketFactory
							.getSocketFactory(), 80));
			CustomSSLSocketFactory customSSLSocketFactory = CustomSSLSocketFactory.getSocketFactory();
			customSSLSocketFactory.setHostnameVerifier(CustomSSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			schemeRegistry.register(new Scheme("https",
					customSSLSocketFactory, 443));
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);
			ret = new DefaultHttpClient(
					manager, httpParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Decodes the whole stream in 4096-char chunks until read returns -1, and an empty stream
	 * gives an empty string.
	 */
	public static String inputStream2String(InputStream inputStream,
			String encoding) throws Exception
	{
		Log.i(TAG,"inputStream2String");
		StringBuffer buffer = new StringBuffer();
		InputStreamReader isr = new InputStreamReader(inputStream, encoding);
		char[] cbuf = new char[4096];
		int len = isr.read(cbuf);
		while(len != -1)
		{
			buffer.append(new String(cbuf, 0, len));
			len = isr.read(cbuf);
		}
		return buffer.toString();
	}
	
	/**
	 * True when any header's whole value equals matchValue ignoring case, so GZIP matches gzip. A
	 * null array or a null matchValue gives false.
	 */
	public static boolean matchIgnoreCase(Header[] allHeader,String matchValue)
	{
	    if (allHeader != null && matchValue != null)
        {
            for (Header h : allHeader)
            {
                if (matchValue.equalsIgnoreCase(h.getValue()))
                    return true;
            }

        }
        return false;
	}
}
