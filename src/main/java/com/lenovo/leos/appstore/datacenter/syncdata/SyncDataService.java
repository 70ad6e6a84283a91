/*
 * Entry point for syncing one app list: ignores null params, then runs the batch-by-codes or the
 * single-list query in QueryDataToDB.
 */
package com.lenovo.leos.appstore.datacenter.syncdata;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.ApplistParams;

public final class SyncDataService {
	public static void syncCodeVersion(Context context, ApplistParams params) {
		if (params == null) {
			return;
		}
		if (params.isBatchByCodes()) {
			QueryDataToDB.queryCodesToDB(context, params);
		} else {
			QueryDataToDB.queryCodeToDB(context, params);
		}
	}
}
