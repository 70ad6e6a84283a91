/*
 * Builds and handles one HTTP GET that asks an address lookup service for the servers of a service
 * ID. createRequest puts the service ID, encoded device details, SIM country, system locale and an
 * optional locale into the query string. handleResponse parses the body into a ServerAddressInfo,
 * which getResult returns, and handleFailure decides which error statuses throw. setBaseUrl must
 * be called before the request is created if another host is to be used.
 */
package com.lenovo.lsf.address;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import com.lenovo.lsf.device2.DeviceInfo;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.HttpRequestException;

public class QueryAddressRequest extends AbstractHttpRequest
{
  /**
   * Root of the lookup URL. It must end with a slash because the path is appended to it directly.
   */
  private String baseUrl = "http://lds.service.example/";
  private Context context = null;
  private String locale = null;

  private long maxTTL = 0L;
  private ServerAddressInfo result = null;
  private String sid = null;

  public ServerAddressInfo getResult()
  {
    return this.result;
  }

  public QueryAddressRequest(HttpClient client, Context context, String sid, String locale)
  {
    super(client);
    this.context = context;
    this.sid = sid;
    this.locale = locale;
  }

  @Override
  public HttpUriRequest createRequest()
  {
    StringBuilder url = new StringBuilder(this.baseUrl);
    url.append("addr/2.1/query").append("?sid=").append(this.sid);
    try
    {
      // Device parameters are only added when all of them could be encoded
      String deviceParams = "&didt=" + ParamEncoder.encode(DeviceInfo.getStoredId(this.context)) + "&did=" + ParamEncoder.encode(DeviceInfo.getStoredAltId(this.context)) + "&dm=" + ParamEncoder.encode(DeviceInfo.getModel(this.context)) + "&dv=" + ParamEncoder.encode(DeviceInfo.getManufacturer(this.context));
      url.append(deviceParams);
    }
    catch (Exception e)
    {
      Log.e("QueryAddressRequest.getRequest", e.toString());
    }
    // The SIM country code is sent upper-cased, and only when the SIM reports one.
    String simCountryIso = ((TelephonyManager)this.context.getSystemService("phone")).getSimCountryIso();
    if ((simCountryIso != null) && (simCountryIso.length() > 0))
      url.append("&simcountry=").append(simCountryIso.toUpperCase());
    // Locale.toString gives forms such as "en_US", appended as is.
    url.append("&oslocale=").append(Locale.getDefault());
    if ((this.locale != null) && (this.locale.length() > 0))
    {
      url.append("&locale=").append(this.locale);
    }
    Log.d("QueryAddressRequest.getRequest", "url=" + url.toString());
    return createGet(url.toString());
  }

  @Override
  protected void handleResponse(HttpResponse response)
  {
    try
    {
        // ServerAddressInfo.parse gives null when the body lists no address, so getResult can
        // still return null after a successful response.
        this.result = ServerAddressInfo.parse(EntityUtils.toString(response.getEntity()));
    }
    catch (ParseException e)
    {
        throw sneakyThrow(new HttpRequestException("ParseException", e));
    }
    catch (IOException e)
    {
        throw sneakyThrow(new HttpRequestException("IOException", e));
    }
  }

  @Override
  protected void handleFailure(HttpResponse response)
  {
    int i = response.getStatusLine().getStatusCode();
    // A 400 status is only logged, and the result stays unset. Any other failing status throws.
    if (i == 400)
      Log.e("QueryAddressRequest", "Bad request. Response=" + response);
    else
      throw sneakyThrow(new HttpRequestException("Unknow Exception:" + response.getStatusLine().toString()));
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  /** Throws the checked HttpRequestException without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased, so the original exception propagates. The RuntimeException
    // return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
