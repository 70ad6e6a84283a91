package com.lenovo.lsf.http;

/** A request that failed on the network or in its answer (unchecked, as its callers throw it undeclared). */
@SuppressWarnings("serial")
public class HttpRequestException extends RuntimeException
{
  public HttpRequestException(String message)
  {
    super(message);
  }

  public HttpRequestException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
