package com.lenovo.leos.appstore;

import com.lenovo.leos.ams.AllPageContentResponse;

/** Answer of a {@link Requester} page request, on the main thread. */
public interface PageCallback {
    /** The page contents arrived. */
    void response(AllPageContentResponse response);

    /** No contents: the page must show its own empty or refresh state. */
    void demand();
}
