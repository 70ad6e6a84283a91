/*
 * Fetches loading data over HTTP through the inherited queryLoadingData call and fills a
 * LoadingResponse5 from the response bytes only when the status is 200.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.ams.LoadingRequest5;
import com.lenovo.leos.net.HttpReturn;

public class LoadingDataProvidor extends DataProvidor{

    private static final String tag = "LoadingDataProvidor";
    private static final String msg = "unknow error";

    public LoadingRequest5.LoadingResponse5 getLoadingDataFromHttp(Context cxt, String loadingParam){

        // Created before the request, so the caller gets an unparsed response object when the
        // status is not 200 or an exception is logged.
        LoadingRequest5.LoadingResponse5 result = new LoadingRequest5.LoadingResponse5();
        try{
            HttpReturn hr = queryLoadingData(cxt, loadingParam);
            Log.i("LoadingResponse5","LoadingResponse5 code = "+hr.code);
            if (hr.code == 200) {
                result.parseFrom(hr.bytes);
            }
        }catch(Exception e){
            Log.e(tag,msg, e);
        }
        return result;
    }
}
