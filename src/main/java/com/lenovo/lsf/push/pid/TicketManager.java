/*
 * Gets service tickets for one app id, cached in the preferences file "ticketst.<appId>". The
 * granting ticket used to request them sits in the shared "tickettgt" file for all instances.
 * getServiceTicket reuses a cached, unexpired service ticket. Otherwise it borrows a pooled HTTP
 * client, gets a granting ticket through fetchTgt and sends an StRequest. If that request fails,
 * it fetches a new granting ticket once and retries. A static lock serializes the whole
 * check-and-refresh.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;

import com.lenovo.lsf.http.HttpClientPool;
import com.lenovo.lsf.http.HttpRequestException;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import org.apache.http.client.HttpClient;

public class TicketManager {

	public TicketManager(Context ctx, String id) {
		context = null;
		appId = null;
		stCacheKey = null;
		context = ctx;
		appId = id;
		// For example appId "abc" gives "ticketst.abc", so each app id has its own service-ticket
		// cache.
		stCacheKey = (new StringBuilder()).append("ticketst.").append(appId)
				.toString();
	}

	/**
	 * Returns the cached granting ticket unless forceRefresh forces a refresh or the ticket is missing or
	 * expired. If a refresh fails it returns null, not the stale ticket. A ServiceException clears
	 * the stored PID data.
	 */
	private Ticket fetchTgt(HttpClient httpclient, boolean forceRefresh) {
		Ticket ticket = Ticket.load(context, "tickettgt");
		boolean expired = false;
		if (ticket != null)
			expired = ticket.isExpired();
		PushLogger.log(context, LogLevel.DEBUG, "TicketManager.getTgt",
				(new StringBuilder()).append(
						"forceRefresh=").append(forceRefresh).append(", tgt=")
						.append(ticket).append(", expired=")
						.append(expired).toString());
		if (forceRefresh || ticket == null || ticket.isExpired()) {
			ticket = null;
			// A PID may be registered here over the same client. Without both a PID and its
			// password no request is sent and null is returned.
			String pid = PidManager.getOrRegisterPid(context, httpclient);
			String password = PidManager.getPidPassword(context);
			if (pid != null && password != null) {
				TgtRequest tgtrequest = new TgtRequest(httpclient, context, pid,
						password);
				try {
					// Only a non-null granting ticket from a successful request is saved, and it
					// replaces the cached one.
					if (tgtrequest.execute(true)) {
						ticket = tgtrequest.getTgt();
						if (ticket != null)
							ticket.save(context, "tickettgt");
					}
				} catch (ServiceException serviceexception) {
					PushLogger.log(context, LogLevel.DEBUG,
							"TicketManager.getTgt",
							(new StringBuilder()).append(
									"ResetPidPassword : ")
									.append(serviceexception).toString());
					SharedPidDataStore.getInstance(context).clear();
				} catch (HttpRequestException httprequestexception) {
					// HTTP failures are only logged, and the method returns null.
					PushLogger.log(context, LogLevel.DEBUG,
							"TicketManager.getTgt",
							(new StringBuilder()).append(
									"Error : ")
									.append(httprequestexception).toString());
				}
			}
		}
		PushLogger.log(
				context,
				LogLevel.DEBUG,
				"TicketManager.getTgt",
				(new StringBuilder()).append(
						"return tgt=").append(ticket).toString());
		return ticket;
	}

	/**
	 * forceRefresh forces a new service ticket. The lock is static, so all instances share it and only one
	 * ticket request runs at a time. Returns null when no ticket can be obtained.
	 */
	public String getServiceTicket(boolean forceRefresh) {
		String st = null;
		Ticket ticket;
		boolean expired = false;
		synchronized (lock) {
			ticket = Ticket.load(context, stCacheKey);
			if (ticket != null)
				expired = ticket.isExpired();
			PushLogger.log(context, LogLevel.DEBUG,
					"TicketManager.getSt", (new StringBuilder()).append(
							"forceRefresh=").append(forceRefresh)
							.append(", st=").append(ticket)
							.append(", expired=").append(expired).toString());

			// The expiry check and the refresh happen under the same lock, so concurrent callers
			// cannot both refresh the cache.
			if (forceRefresh || ticket == null || expired) {
				Ticket newTicket = null;
				try {
					// The client is borrowed under the "RequestTicket" name. The finally block
					// releases it on every path, including exceptions from fetchTgt or the
					// requests.
					HttpClient httpclient = HttpClientPool.getClient("RequestTicket");
					// The cached granting ticket is tried first. Only after the service request
					// fails is a fresh one forced, and there is no third attempt.
					Ticket tgt = fetchTgt(httpclient, false);
					if (tgt != null) {
						StRequest strequest = new StRequest(httpclient,
								tgt.getValue(), appId, context);
						if (strequest.execute(true)) {
							PushLogger.log(context, LogLevel.DEBUG,
									"TicketManager.getSt",
									"stRequest.excute : The 1st time");
							newTicket = strequest.getToken();
						} else {
							PushLogger.log(context, LogLevel.DEBUG,
									"TicketManager.getSt",
									"stRequest.excute : Try again");
							Ticket freshTgt = fetchTgt(httpclient, true);
							if (freshTgt != null) {
								StRequest retryRequest = new StRequest(httpclient, freshTgt.getValue(), appId,
										context);
								if (retryRequest.execute(true))
									newTicket = retryRequest.getToken();
							}
						}
					}
					// Only a new ticket overwrites the cache. After a failure the old cached
					// ticket stays stored, but this call still returns null because ticket is
					// replaced below.
					if (newTicket != null)
						newTicket.save(context, stCacheKey);
				} catch (HttpRequestException httprequestexception) {
					PushLogger.log(
							context,
							LogLevel.DEBUG,
							"TicketManager.getSt",
							httprequestexception.getMessage());
				} finally {
					HttpClientPool.releaseClient("RequestTicket");
				}
				ticket = newTicket;
			}
		}
		if (ticket != null) {
			st = ticket.getValue();
		}
		// the service ticket is a credential and is not printed
		PushLogger.log(
				context,
				LogLevel.DEBUG,
				"TicketManager.getSt",
				(new StringBuilder()).append(
						"return st value=").append(st == null ? null : "***")
						.toString());
		return st;
	}

	/**
	 * Being static, the lock is shared across all instances and app ids.
	 */
	private final static Object lock = new Object();
	Context context;
	String appId;
	String stCacheKey;
}
