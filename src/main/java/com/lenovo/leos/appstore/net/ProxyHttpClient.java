package com.lenovo.leos.appstore.net;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The store's HTTP client: on a mobile link with a carrier WAP proxy (ConnectManager) requests go
 * through that proxy.
 */
public class ProxyHttpClient extends DefaultHttpClient {

    public ProxyHttpClient() {
        if (ConnectManager.needProxy()) {
            getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(ConnectManager.getProxy(), ConnectManager.getProxyPort()));
        }
    }

    public void close() {
        getConnectionManager().shutdown();
    }
}
