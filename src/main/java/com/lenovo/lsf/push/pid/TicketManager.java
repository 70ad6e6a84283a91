package com.lenovo.lsf.push.pid;

import android.content.Context;

import com.lenovo.lsf.http.HttpClientPool;
import com.lenovo.lsf.http.HttpRequestException;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import org.apache.http.client.HttpClient;

/**
 * Caches the granting ticket under the shared "tickettgt" preferences and each app's service
 * ticket under "ticketst." followed by its app id.
 */
public class TicketManager {

	public TicketManager(Context context1, String s) {
		context = null;
		appId = null;
		stCacheKey = null;
		context = context1;
		appId = s;
		stCacheKey = (new StringBuilder()).append("ticketst.").append(appId)
				.toString();
	}

	/**
	 * Returns the cached granting ticket unless flag forces a refresh or the ticket is missing or
	 * expired. If a refresh fails it returns null, not the stale ticket. A ServiceException clears
	 * the stored PID data.
	 */
	private Ticket fetchTgt(HttpClient httpclient, boolean flag) {
		Ticket ticket = Ticket.load(context, "tickettgt");
		boolean flag1 = false;
		if (ticket != null)
			flag1 = ticket.isExpired();
		PushLogger.log(context, LogLevel.DEBUG, "TicketManager.getTgt",
				(new StringBuilder()).append(
						"forceRefresh=").append(flag).append(", tgt=")
						.append(ticket).append(", expired=")
						.append(flag1).toString());
		if (flag || ticket == null || ticket.isExpired()) {
			ticket = null;
			String s = PidManager.getOrRegisterPid(context, httpclient);
			String s1 = PidManager.getStoredPid(context);
			if (s != null && s1 != null) {
				TgtRequest tgtrequest = new TgtRequest(httpclient, context, s,
						s1);
				try {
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
	 * flag forces a new service ticket. The lock is static, so all instances share it and only one
	 * ticket request runs at a time. Returns null when no ticket can be obtained.
	 */
	public String getServiceTicket(boolean flag) {
		String s = null;
		Ticket ticket;
		boolean flag1 = false;
		synchronized (lock) {
			ticket = Ticket.load(context, stCacheKey);
			if (ticket != null)
				flag1 = ticket.isExpired();
			PushLogger.log(context, LogLevel.DEBUG,
					"TicketManager.getSt", (new StringBuilder()).append(
							"forceRefresh=").append(flag)
							.append(", st=").append(ticket)
							.append(", expired=").append(flag1).toString());

			if (flag || ticket == null || flag1) {
				Ticket ticket1 = null;
				try {
					HttpClient httpclient = HttpClientPool.getClient("RequestTicket");
					Ticket ticket2 = fetchTgt(httpclient, false);
					if (ticket2 != null) {
						StRequest strequest = new StRequest(httpclient,
								ticket2.getValue(), appId, context);
						if (strequest.execute(true)) {
							PushLogger.log(context, LogLevel.DEBUG,
									"TicketManager.getSt",
									"stRequest.excute : The 1st time");
							ticket1 = strequest.getToken();
						} else {
							PushLogger.log(context, LogLevel.DEBUG,
									"TicketManager.getSt",
									"stRequest.excute : Try again");
							Ticket ticket3 = fetchTgt(httpclient, true);
							if (ticket3 != null) {
								StRequest strequest2 = new StRequest(httpclient, ticket3.getValue(), appId,
										context);
								if (strequest2.execute(true))
									ticket1 = strequest2.getToken();
							}
						}
					}
					if (ticket1 != null)
						ticket1.save(context, stCacheKey);
				} catch (HttpRequestException httprequestexception) {
					PushLogger.log(
							context,
							LogLevel.DEBUG,
							"TicketManager.getSt",
							httprequestexception.getMessage());
				} finally {
					// The pooled client is released on every path, including after an exception.
					HttpClientPool.releaseClient("RequestTicket");
				}
				// After a failed refresh this is null, so the stale cached service ticket is not
				// returned, although it stays in storage.
				ticket = ticket1;
			}
		}
		if (ticket != null) {
			s = ticket.getValue();
		}
		// the service ticket is a credential and is not printed
		PushLogger.log(
				context,
				LogLevel.DEBUG,
				"TicketManager.getSt",
				(new StringBuilder()).append(
						"return st value=").append(s == null ? null : "***")
						.toString());
		return s;
	}

	private final static Object lock = new Object();
	Context context;
	String appId;
	String stCacheKey;
}
