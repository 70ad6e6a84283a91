/*
 * Fetches one page of apps for a category over HTTP and copies the parsed CategoryResponse fields
 * into an AppListDataResult. The category's target picks a type prefix, which is combined with the
 * type code and sort code into a type id and passed with them to the inherited queryCategoryData.
 * The database variant returns a new result without querying anything.
 */
package com.lenovo.leos.appstore.datacenter.provider;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.ams.CategoryRequest;
import com.lenovo.leos.appstore.datacenter.db.entity.Category;
import com.lenovo.leos.appstore.datacenter.result.AppListDataResult;
import com.lenovo.leos.net.HttpReturn;

public class SubCatAppDataProvidor extends DataProvidor{

    private static final String tag = "SubCatAppDataProvidor";
    private static final String msg = "unknow error";

    public AppListDataResult getSubCatAppListResultFromHttp(Context context, Category cat, String sortCode
    		, int start, int count){

    	String type = "";
    	// "specical" maps to "sp" and "type" to "t"; any other target, including null, leaves type
    	// empty.
    	if("specical".equals(cat.getTarget())){
    		type = "sp";
    	}else if("type".equals(cat.getTarget())){
    		type = "t";
    	}
    	if(sortCode==null){
    		sortCode = "d";//默认
    	}
    	
    	// For example, target "type", type code 12 and a null sort code give "t12d".
    	String typeId = type+cat.getTypeCode()+sortCode;
        AppListDataResult result = new AppListDataResult();
        try{
            HttpReturn hr = queryCategoryData(context, start, count, type
            		, null, cat.getTypeCode(), null, null, null, sortCode, null);
            CategoryRequest.CategoryResponse response = new CategoryRequest.CategoryResponse();
            // Code and type id are set for every status; only a 200 response fills the finish
            // flag, count, list and expiry.
            result.setCode(hr.code);
            result.setTypeId(typeId);
            if(hr.code == 200){
                //解析response
                response.parseFrom(hr.bytes);
                //设置到result中
                
        		result.setFinished(response.isFinish());
                result.setAllCount(response.getAllCount());
                result.setDataList(response.getApplicationItemList());
        		result.setExpireDate(response.getExpireDate());//设置Response返回的缓存过期时间
            }
        }catch(Exception e){
            Log.e(tag,msg, e);
            // -2 marks an exception and replaces any HTTP code already stored.
            result.setCode(-2);
        }
        return result;
    }

    public AppListDataResult getSubCatAppListResultFromDB(Context cxt,Category cat, String sortCode,int start, int count){
    	AppListDataResult result = new AppListDataResult();
    	return result;
    }

}
