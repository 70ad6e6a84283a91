package com.lenovo.lsf.push.handler;

import android.content.Context;

import org.jboss.netty.handler.codec.http.HttpChunkAggregator;

/** Joins a chunked HTTP answer into one HttpResponse for the poll and ticket handlers. */
public class HttpResponseHandler extends HttpChunkAggregator {
    public HttpResponseHandler(Context context) {
        super(1024 * 1024);
    }
}
