package com.lenovo.leos.appstore;

import android.content.Context;

import com.lenovo.leos.ams.AllPageContentResponse;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeApp;

/** Fetches a store page's contents (its tabs and their lists) for a page of the second level. */
public class Requester {
    private final Context context;

    public Requester(Context context) {
        this.context = context;
    }

    /**
     * Asks the store for the page of the app type with this code (cache first, as CategoryDataProvidor5 does), on the
     * calling thread, and hands the answer to the callback on the main thread.
     */
    public void getPageSession(String code, String id, final PageCallback callback) {
        final AllPageContentResponse response = new CategoryDataProvidor5().getAllPageContents6(context, code);
        LeApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (response != null && response.getIsSuccess() && response.getItemCount() > 0) {
                    callback.response(response);
                } else {
                    callback.demand();
                }
            }
        });
    }
}
