/*
 * Asks the server to remove apps from the user's favorites by placing their package names and
 * version codes in the query of a GET URL. setData supplies the apps, getUrl embeds the encoded
 * JSON array from getData, and DeleteFavoriteAppResponse leaves reply parsing to AmsBaseResponse
 * and logs the outcome.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.net.URLEncoder;
import java.util.List;

public class DeleteFavoriteAppRequest implements AmsRequest {

    private List<Application> mApps;
    private Context mContext;

    public DeleteFavoriteAppRequest(Context context){
        mContext = context;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    // request mode
    @Override
    public int getHttpMode() {
        return 0;
    }

    // request url
    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder();
        url.append(AmsSession.getAmsRequestHost("3.0/delfavoriteapp.do")).append("ams/3.0/delfavoriteapp.do?")
                .append("l=").append(PsDeviceInfo.getLanguage(mContext))
                .append("&data=").append(getData())
                .append("&pa=").append(AmsNetworkHandler.getPa());
        return url.toString();
    }

    @Override
    public String getPost() {
        return null;
    }

    /**
     * Must be called before getUrl; a null or empty list sends an empty array.
     */
    public void setData(List<Application> apps){
        mApps = apps;
    }

    /**
     * Builds the array by hand: apps a (code 3) and b (code 5) give
     * [{"package_name":"a","app_versioncode":3},{"package_name":"b","app_versioncode":5}], which
     * is then URL-encoded. The empty case returns [] unencoded.
     */
    public String getData(){
        StringBuilder data = new StringBuilder();
        data.append("[");
        if(mApps == null || mApps.size() == 0){
            return "[]";
        }else{
            Application app;
            for(int i = 0; i < mApps.size(); i++){
                app = mApps.get(i);
                // Every entry but the last ends with a comma, and the last one closes the array.
                if(i < mApps.size() - 1){
                    data.append("{\"package_name\":\"").append(app.getPackageName())
                            .append("\",\"app_versioncode\":").append(app.getVersioncode()).append("},");
                }else{
                    data.append("{\"package_name\":\"").append(app.getPackageName())
                            .append("\",\"app_versioncode\":").append(app.getVersioncode()).append("}]");
                }
            }
            // The one-argument URLEncoder.encode uses the platform default charset.
            return URLEncoder.encode(data.toString());
        }
    }

    public static final class DeleteFavoriteAppResponse extends AmsBaseResponse{

        @Override
        public void parseFrom(byte[] data) {
            super.parseFrom(data);
            Log.i("DeleteFavoriteAppResponse", "isSuccess" + isSuccess());
        }
    }

}
