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

/** One request to a server: the subclass builds it and reads the answer (200) or the failure. */
public abstract class AbstractHttpRequest
{
  protected final HttpClient httpClient;

  protected AbstractHttpRequest(HttpClient httpClient)
  {
    this.httpClient = httpClient;
  }

  protected abstract HttpUriRequest createRequest();

  protected abstract void handleResponse(HttpResponse response);

  protected abstract void handleFailure(HttpResponse response);

  /** Sends the request; with retry, a network failure is tried once more. True when the server answered 200. */
  public boolean execute(boolean retry)
  {
    HttpUriRequest request = createRequest();
    if (request == null)
      return false;
    HttpResponse response;
    try
    {
      response = httpClient.execute(request);
    }
    catch (IOException e)
    {
      if (!retry)
        throw new HttpRequestException("Request failed: " + request.getURI(), e);
      return execute(false);
    }
    try
    {
      if (response.getStatusLine().getStatusCode() == 200)
      {
        handleResponse(response);
        return true;
      }
      handleFailure(response);
      return false;
    }
    finally
    {
      try
      {
        EntityUtils.consume(response.getEntity());
      }
      catch (IOException ignored)
      {
      }
    }
  }

  protected HttpUriRequest createGet(String url)
  {
    return new HttpGet(url);
  }

  protected HttpUriRequest createPost(String url, String body)
  {
    HttpPost post = new HttpPost(url);
    StringEntity entity = new StringEntity(body == null ? "" : body, "UTF-8");
    entity.setContentType("application/x-www-form-urlencoded");
    post.setEntity(entity);
    return post;
  }

  /** "a=1&b=2" to a map, values URL-decoded. */
  protected static Map<String, String> parseQuery(String query)
  {
    Map<String, String> map = new HashMap<String, String>();
    if (query == null)
      return map;
    for (String pair : query.trim().split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq <= 0)
        continue;
      try
      {
        map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
        map.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    return map;
  }

  protected static String urlEncode(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      return value;
    }
  }
}
