/*
 * Supplies install-recommendation data from three sources: the shared content cache under the id
 * apptype:InstallRecommend, the bundled asset installrecommend.txt as fallback, and a server query
 * run on a new thread that reports to a listener. Each result is tagged with its source before
 * being handed back. Cache reads use the dao inherited from CategoryDataProvidor5.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.leos.ams.AppRecommendRequest;
import com.lenovo.leos.ams.InstallRecommendData;
import com.lenovo.leos.appstore.datacenter.db.DBUtil;
import com.lenovo.leos.appstore.datacenter.db.entity.CacheContentResponse;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Utils;
import com.lenovo.leos.net.HttpReturn;

public class InstallRecommendHelper extends CategoryDataProvidor5 {

	private static final String TAG = "InstallRecommendHelper";
	private final String dbId = "apptype:InstallRecommend";
	private static InstallRecommendHelper instance = null;
	
	private InstallRecommendHelper() {
	}

	/**
	 * Fills ret with code 200, the cached bytes and the stored version only when the row exists
	 * and has more than two bytes of content; otherwise ret is returned as constructed.
	 */
	final HttpReturn getCache(Context context, boolean checkTime) {
		SQLiteDatabase db = null;
		HttpReturn ret = new HttpReturn();
		
		try {
			db = DBUtil.openDatabase(context);
			CacheContentResponse cacheRet = dao.getCacheContentResponse(dbId, db);
			// The version is compared with the clock as an expiry time: a version 1,000 ms ahead
			// of now counts as fresh, and once it has passed the row is used only when checkTime
			// is false or the network is down.
			if(cacheRet != null && cacheRet.getContent().length > 2 
					&& (!checkTime || System.currentTimeMillis() < cacheRet.getVersion() || !Tool.isNetworkAvailable(context))) {
				LogHelper.d(TAG, "getAppType form DB installRecommend");
				ret.code = 200;
				ret.bytes = cacheRet.getContent();
				ret.time = cacheRet.getVersion();
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "", e);
		} finally {
			DBUtil.closeDatabase(db);
		}
		return ret;
	}

	public static InstallRecommendHelper getInstance() {
		if (instance == null) {
			instance = new InstallRecommendHelper();
		}
		return instance;
	}

    public InstallRecommendData getCachedData(Context context) {
        //获取缓存的数据
        AppRecommendRequest.AppRecommendResponse response = new AppRecommendRequest.AppRecommendResponse();
        // checkTime is false, so a usable cached row is taken whatever its age.
        HttpReturn ret = getCache(context, false);
        if(ret.code == 200) {
            response.parseFrom(ret.bytes);
            // A cached response counts only if it parsed as successful and has at least one
            // category; otherwise the asset is used.
            if(response.getIsSuccess() && response.getInstallRecommendData() != null 
                    && response.getInstallRecommendData().getCategorys() != null
                    && response.getInstallRecommendData().getCategorys().size() > 0) {
                //数据库取到数据
                InstallRecommendData result = response.getInstallRecommendData();
				result.setDataSource(InstallRecommendData.SOUCE_CACHE);
                return response.getInstallRecommendData();
            }
        }
        //缓存中没有，使用本地assert中数据
        InstallRecommendData result = null;       
        // The asset path tags the data as default and returns it even with no categories; when
        // getAssetBytes returns null the result is null.
        byte[] data = Utils.getAssetBytes(context, "installrecommend.txt");
        if (data != null) {
            response.parseFrom(data);
            
            result = response.getInstallRecommendData();
            if(result != null) {
				result.setDataSource(InstallRecommendData.SOUCE_DEFAULT);
            }
            
            result = response.getInstallRecommendData();
        } 
        return result;
    }

	/**
	 * Returns at once; each call starts its own thread for the request and parsing.
	 */
	public void queryServerData(final Context context, final OnQueryServerResultListener cb) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				InstallRecommendData result = null;
				AppRecommendRequest request = new AppRecommendRequest(context);
				AppRecommendRequest.AppRecommendResponse response = new AppRecommendRequest.AppRecommendResponse();
				HttpReturn ret = request.searchAppS("70");
				if (ret.code == 200) {
					response.parseFrom(ret.bytes);
					if (response.getIsSuccess()) { //从服务器查询到数据并解析成功
						result = response.getInstallRecommendData();
                        if(result != null) {
                        	result.setDataSource(InstallRecommendData.SOUCE_SERVER);
                        }
					}
				} 
				// The listener runs on the worker thread and gets null when the request does not
				// return 200 or the response is not successful; with a null listener the result is
				// dropped.
				if(cb != null) {
					cb.onQueryServerResult(result);
				}
			}
		}).start();
	}
	
	/**
	 * Callback for queryServerData; resultData is tagged as server data or is null.
	 */
	public interface OnQueryServerResultListener {
		void onQueryServerResult(InstallRecommendData resultData);
	}
}
