/*
 * Requests a service ticket from the server with a GET that carries the ticket-granting ticket,
 * the realm and the app tag. On success the response XML becomes a Ticket, which getToken returns.
 * Error bodies for 4xx statuses are parsed and logged, and any other failure status is thrown as
 * an HttpRequestException.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import com.lenovo.lsf.address.ServerAddressHelper;
import com.lenovo.lsf.device2.DeviceInfo;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.HttpRequestException;

public class StRequest extends AbstractHttpRequest {
	private String ticketGrantingTicket = null;
	private String realm = null;
	private Context context = null;
	private Ticket token = null;

	public StRequest(HttpClient httpClient, String tgt, String realm, Context context) {
		super(httpClient);
		this.ticketGrantingTicket = tgt;
		this.realm = realm;
		this.context = context;
	}

	@Override
	protected HttpUriRequest createRequest() {
		String endpoint = ServerAddressHelper.getServerAddress(context, PidType.getPidType());
		if (endpoint == null) {
			return null;
		}
		
		String url = endpoint + "authen/1.2/st/get?lpstgt=" + ticketGrantingTicket
				+ "&realm=" + realm + "&source=" + DeviceInfo.getAppTag(context); 
		return createGet(url);
	}	

	@Override
	protected void handleResponse(HttpResponse response) {
		try {
			String xml = EntityUtils.toString(response.getEntity());
			token = Ticket.fromXml(xml);
		} catch (ParseException e) {
			throw new HttpRequestException("Parsing response for request ST failed", e);
		} catch (IOException e) {
			throw new HttpRequestException("Reading response for request ST failed", e);
		}
	}

	@Override
	protected void handleFailure(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		// A 4xx status is only logged and returns normally, leaving token null; a 500, for
		// example, throws with the status line as the message.
		if (statusCode >= 400 && statusCode <= 499) {
			try {
				String xml = EntityUtils.toString(response.getEntity());
				ServiceError error = ServiceError.parse(xml);
				Log.e("GetSTHttpRequest", error.getCode() + ":" + error.getMessage());
			} catch (ParseException e) {
				throw new HttpRequestException("Parsing error result for request ST failed", e);
			} catch (IOException e) {
				throw new HttpRequestException("Reading error result for request ST failed", e);
			}
		} else {
			throw new HttpRequestException("Unknow Exception:" + response.getStatusLine().toString());
		}
	}
	
	/**
	 * Null until handleResponse has parsed a successful reply.
	 */
	public Ticket getToken() {
		return token;
	}
}
