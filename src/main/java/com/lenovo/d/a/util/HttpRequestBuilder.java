/*
 * Assembles an Apache HttpPost. Headers go onto the request immediately, while form parameters are
 * collected and only encoded into the body when build is called. Callers therefore add every form
 * parameter before build; a later build replaces the body with all parameters gathered so far.
 */
package com.lenovo.d.a.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request builder, building request based on HttpPost.
 * 
 */
public class HttpRequestBuilder {

    Logger logger = new Logger();

    HttpPost request;

    ArrayList<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();

    public HttpRequestBuilder(String uriString) {
        request = new HttpPost(uriString);
    }

    /**
     * Build the request, adding form args.
     * 
     * @return the built request
     */
    public HttpPost build() {

        // If UTF-8 were unsupported, the request would be returned without a body.
        try {
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(formParams, "utf-8");
            request.setEntity(formEntity);
        } catch (UnsupportedEncodingException e) {
            // forget it
        }

        return request;
    }

    public void addHeader(String key, String value) {
        logger.debug("Header: " + key + ", " + value);
        request.addHeader(key, value);
    }

    public void addFormParam(String key, String value) {
        // Duplicate keys are kept as separate pairs, in insertion order.
        logger.debug("Form: " + key + ", " + value);
        formParams.add(new BasicNameValuePair(key, value));
    }
}
