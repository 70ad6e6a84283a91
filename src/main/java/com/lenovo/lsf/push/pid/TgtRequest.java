/*
 * Exchanges a stored pid and password for a ticket-granting ticket through a POST that also
 * carries device details. A successful body becomes a Ticket returned by getTgt. A 4xx error whose
 * code isTokenInvalid accepts is raised as ServiceException, so callers can tell that the pid
 * itself was rejected. Other 4xx errors are logged, and any other failure status throws
 * HttpRequestException.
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

public class TgtRequest extends AbstractHttpRequest {
	private Context context = null;
	private String pid = null;
	private String password = null;
	private Ticket tgt = null;
	
	public TgtRequest(HttpClient httpClient, Context context, String pid, String password) {
		super(httpClient);
		this.context = context;
		this.pid = pid;
		this.password = password;
	}

	@Override
	public HttpUriRequest createRequest() {
		String altId = DeviceInfo.getStoredAltId(context);
		String endpoint = ServerAddressHelper.getServerAddress(context, PidType.getPidType());
		if (endpoint == null) {
			return null;
		}
		String url = endpoint + "authen/1.2/tgt/pid/get?pid=" + pid;

		String postBody = "password=" + password
				+ "&source=" + DeviceInfo.getAppTag(context)
				+ "&deviceidtype=" + DeviceInfo.getStoredId(context)
				+ "&deviceid=" + altId
				+ "&devicecategory=" + urlEncode(DeviceInfo.getCarrier(context))
				+ "&devicevendor=" + urlEncode(DeviceInfo.getManufacturer(context))
				+ "&devicefamily=" + urlEncode(DeviceInfo.getNetworkName(context))
				+ "&devicemodel=" + urlEncode(DeviceInfo.getModel(context))
				+ "&imsi=" + DeviceInfo.getSubscriberId2(context)
				+ "&lang=" + DeviceInfo.getLanguage(context);
		String simSlot2Imsi = DeviceInfo.getSubscriberId2(context);
		if (simSlot2Imsi != null) {
			postBody = postBody + "&imsi=" + simSlot2Imsi;
		}

		return createPost(url, postBody);
	}
	
	@Override
	protected void handleResponse(HttpResponse response) {
		try {
			String xml = EntityUtils.toString(response.getEntity());
			tgt = Ticket.fromXml(xml);
		} catch (ParseException e) {
			throw new HttpRequestException("Parsing response for request TGT failed", e);
		} catch (IOException e) {
			throw new HttpRequestException("Reading response for request TGT failed", e);
		}
	}

	@Override
	protected void handleFailure(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		// For example, a 403 whose body has code "USS-0101" throws ServiceException "USS-0101:"
		// followed by the message. A 404 with an unrelated code is only logged, and the method
		// returns with tgt still null.
		if (statusCode >= 400 && statusCode <= 499) {
			try {
				String xml = EntityUtils.toString(response.getEntity());
				ServiceError error = ServiceError.parse(xml);
				String code = error.getCode();
				if (ServiceError.isTokenInvalid(code, pid)) {
					// ServiceException extends HttpRequestException and is not a ParseException or
					// IOException, so it passes through the catch blocks below to the caller.
					throw new ServiceException(code + ":" + error.getMessage());
				} else {
					Log.e("GetTgtHttpRequest", code + ":" + error.getMessage());
				}
			} catch (ParseException e) {
				throw new HttpRequestException("Parsing error result for request TGT failed", e);
			} catch (IOException e) {
				throw new HttpRequestException("Reading error result for request TGT failed", e);
			}
		} else {
			throw new HttpRequestException("Unknow Exception:" + response.getStatusLine().toString());
		}
	}

	/**
	 * Null until a successful response has been parsed.
	 */
	public Ticket getTgt() {
		return tgt;
	}

}
