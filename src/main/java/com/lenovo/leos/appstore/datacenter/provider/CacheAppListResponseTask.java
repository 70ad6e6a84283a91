/*
 * Captures a provider, a context, request params and an app list response, all fixed at
 * construction, so that caching the response can run later on whatever thread executes this
 * Runnable; run passes the three latter values to the provider's cacheAppListResponseToDB.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;

import com.lenovo.leos.ams.AppListRequest5;
import com.lenovo.leos.appstore.datacenter.db.entity.ApplistParams;

class CacheAppListResponseTask implements Runnable {
    final CategoryDataProvidor5 provider;

    final Context context;

    final ApplistParams param;

    final AppListRequest5.AppListResponse5 appListResponse;

    CacheAppListResponseTask(CategoryDataProvidor5 _provider, Context _context,
            ApplistParams _param, AppListRequest5.AppListResponse5 _appListResponse) {
        this.provider = _provider;
        this.context = _context;
        this.param = _param;
        this.appListResponse = _appListResponse;
    }

    @Override
    public void run() {
        this.provider.cacheAppListResponseToDB(this.context, this.param,
                this.appListResponse);
    }
}
