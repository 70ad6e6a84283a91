/*
 * Serializes a batch of report events into one payload and sends it in a single HTTP POST.
 * postEvents writes one record per event, built from app-wide AppConfig values and per-event
 * fields, into a static buffer. It then compresses the buffer if ReportSettings says so and posts
 * it through a new DefaultHttpClient that reuses this instance's request and parameter objects.
 * The result is events.length on success and 0 on any failure. An unknown-host failure also
 * switches the server URL to a fixed address and sends a domain-detect event, at most once every
 * 30 seconds.
 */
package com.lenovo.lps.reaper.sdk.b;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.a.AppConfig;
import com.lenovo.lps.reaper.sdk.api.ReportEvent;
import com.lenovo.lps.reaper.sdk.c.ReportSettings;
import com.lenovo.lps.reaper.sdk.f.Logger2;
import com.lenovo.lps.reaper.sdk.f.ReportUtils;

import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class EventReportHandler {

	private static final String tag = "EventReportHandler";
	/**
	 * Shared by every instance and cleared at the start of each postEvents call, so it holds only
	 * the current batch; 4096 is only the initial capacity and it grows as needed.
	 */
	private static final StringBuilder eventBuffer = new StringBuilder(4096);
	/**
	 * Zero retries and no resend of a request already sent, so each call tries the post exactly
	 * once and a failure shows up only as a return of 0.
	 */
	private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);

	/**
	 * Created on first use and reused across calls; each call replaces its URI and entity, and the
	 * Connection: close header is added only once.
	 */
	private HttpPost postRequest = null;
	/**
	 * Built once, so the socket timeout read from ReportSettings at the first post stays in effect
	 * for this instance.
	 */
	private HttpParams httpParams = null;
	/**
	 * Time of the last domain-detect event; null until the first unknown-host failure.
	 */
	private Long lastDomainDetectTime;

	
	/**
	 * Returns events.length when the server answers 200 or the payload is empty, and 0 for a null
	 * array or any exception, which is logged rather than thrown.
	 */
	public final int postEvents(ReportEvent[] events) {
		Logger2.info(tag, "in postEvents");
		int ret = 0;
		if (events != null) {
			try {
				eventBuffer.delete(0, eventBuffer.length());
				for (ReportEvent event : events) {
					// Free-text event fields go through ReportUtils.escape, while type, value,
					// counts and times are passed as they are; the checksum argument is the event
					// type XOR clicks XOR a fixed constant.
					eventBuffer.append(String.format(Locale.CHINA, 
							"",
							
							"KLog",
							AppConfig.getInstance().getProgramCode(),
							AppConfig.getInstance().getKvc(),
							AppConfig.getInstance().getOsId(),
					
							AppConfig.getInstance().getAppToken(),
							AppConfig.getInstance().getGuid(),
							AppConfig.getInstance().getSubAppId(),
							AppConfig.getInstance().getChannelId(),
							AppConfig.getInstance().getPt(),
							AppConfig.getInstance().getPr(),
							AppConfig.getInstance().getPb(),
							AppConfig.getInstance().getDb(),
							AppConfig.getInstance().getDm(),
							AppConfig.getInstance().getLc(),
							
							event.getType(),
							event.getAppVersion(),
							event.getTime(),
							event.getTimezone(),
							ReportUtils.escape(event.getDimension()),
							ReportUtils.escape(event.getOrientation()),
							ReportUtils.escape(event.getImei()),
							ReportUtils.escape(event.getImsi()),
							ReportUtils.escape(event.getMcn()),
							event.getValue(),
							ReportUtils.escape(event.getParamName(1)),
							ReportUtils.escape(event.getParamValue(1)),
							ReportUtils.escape(event.getParamName(2)),
							ReportUtils.escape(event.getParamValue(2)),
							ReportUtils.escape(event.getParamName(3)),
							ReportUtils.escape(event.getParamValue(3)),
							ReportUtils.escape(event.getParamName(4)),
							ReportUtils.escape(event.getParamValue(4)),
							ReportUtils.escape(event.getParamName(5)),
							ReportUtils.escape(event.getParamValue(5)),
							event.getClicks(),
							event.getLength(),
							
							// checksum
							event.getType() ^ event.getClicks() ^ 0x132df79,
							event.getStartTime(),
							event.getEndTime(),
									
							AppConfig.getInstance().getNdc(),
							AppConfig.getInstance().getCm(),
							event.getCfidr(),
							AppConfig.getInstance().getCfid(),
							event.getSessionId()));
					
					// One newline per event keeps the records apart in the payload.
					eventBuffer.append("\n");
				}
				String sMsg = eventBuffer.toString();
		        
		        Logger2.debug(tag, sMsg);
		        Logger2.debug(tag, "events length: " + eventBuffer.length());
				
		        // getBytes uses the platform default charset.
		        byte[] bytes = sMsg.getBytes();
		        
		        // if compress
		        boolean compress = ReportSettings.getInstance().shouldCompress(events.length);
		        // The compression choice is already made before this check; an empty payload
		        // counts as fully sent without any network call.
		        if (bytes == null || bytes.length == 0) {
                    Logger2.debug(tag, "post finished.");
                    return events.length;
		        }
	        
		        if (httpParams == null) {
		            httpParams = new BasicHttpParams();
		            // Set the default socket timeout (SO_TIMEOUT) in milliseconds 
		            // which is the timeout for waiting for data.
		            HttpConnectionParams.setSoTimeout(httpParams, 
		                    ReportSettings.getInstance().getHttpTimeout());
		        }

		        if (postRequest == null) {
                    postRequest = new HttpPost();
                    postRequest.addHeader("Connection", "close");
                }
		      
		        AppConfig config = AppConfig.getInstance();
		        ByteArrayEntity entity;
		        // Compressed bodies go to a separate URI and carry the APPTOKEN header; the
		        // uncompressed branch only sets the plain URI.
		        if (compress) {
                    byte[] zipBytes = 
                            ReportUtils.compress(bytes);
                    Logger2.debug(tag,
                            "bytes length after compress: " 
                                    + zipBytes.length);
                    Logger2.debug(tag, config.getCompressedPostUri().toString());
                    entity = new ByteArrayEntity(zipBytes);
                    postRequest.setURI(config.getCompressedPostUri());
                    postRequest.setHeader("APPTOKEN", AppConfig.getInstance().getAppToken());
		        } else {
                    Logger2.debug(tag, "no compress: " + bytes.length);
                    Logger2.debug(tag, config.getPostUri().toString());
                    entity = new ByteArrayEntity(bytes);
                    postRequest.setURI(config.getPostUri());
		        }
		        entity.setContentType("binary/octet-stream");

		        postRequest.setEntity(entity);

                // A new client on every call; the finally block shuts down its connection manager
                // so no connection outlives the call.
                DefaultHttpClient client = new DefaultHttpClient(httpParams);

                try {
                    client.setHttpRequestRetryHandler(retryHandler);
                    
                    HttpResponse httpResponse = client.execute(postRequest);

                    StatusLine statusLine = httpResponse.getStatusLine();
                    int responseCode = statusLine.getStatusCode();
                    // Any status other than 200, including other 2xx codes, becomes an exception
                    // so that the outer catch returns 0.
                    if (responseCode != 200) {
                        throw new Exception("response is not ok!");
                    }
                } catch (java.net.UnknownHostException e) {
                    // The host is read from the request that failed, before the server URL is
                    // changed.
                    String host = postRequest.getURI().getHost();
                    if (host != null && !host.isEmpty()) {
                        // switch to the fixed IP address
                        AppConfig.getInstance().setServerUrl(
                                "http://203.0.113.10", false);

                        // Throttles the domain-detect event to at most one per 30 seconds per
                        // instance: failures at 0 s and 10 s report once, and a third failure at
                        // 31 s reports again.
                        if (lastDomainDetectTime == null ||
                                System.currentTimeMillis() 
                                - lastDomainDetectTime > 30 * 1000L) {
                            AnalyticsTracker.getInstance().
                                trackDomainDetectEvent(host);
                            lastDomainDetectTime = System.currentTimeMillis();
                        }
                    }
                    // Rethrown so the outer catch logs it and the method returns 0.
                    throw e; // rethrow
                } finally {
                    client.getConnectionManager().shutdown();
                }

                Logger2.debug(tag, "post finished.");
				ret = events.length;
			} catch (Exception e) {
				Logger2.error(tag, "Exception when post events. " + e.getMessage(), e);
			}
		}
		return ret;
	}
}
