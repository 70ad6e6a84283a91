/*
 * Callback pair for an HTTP request: either a result with its status code and body, or an error
 * string.
 */
package com.lenovo.lsf.payment.inner;

public interface IHttpResponse
{
    public void onResult(int responseCode, String responseContent);

    public void onError(String response);
}
