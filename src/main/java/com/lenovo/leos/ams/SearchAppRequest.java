/*
 * Builds a GET search request for the app store's search endpoint and turns its JSON reply into a
 * list of Application items. A caller fills the query with setData, and getUrl then builds the
 * query string from those fields plus the device language and the shared pa value. getPost always
 * returns null and getHttpMode always returns 0. The nested response is filled once through
 * parseFrom: at most one entry from "downloadlist" goes first, then the "datalist" entries, while
 * the total count, end-of-paging flag, hint text and success flag are recorded alongside. App and
 * game entries share parseAppObject for their detailed fields.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppRequest implements AmsRequest {
    /***********************Request***************************/
    private Context mContext;
    /**
     * Sent unchanged as the "input" parameter; it is set only through the constructor, so one
     * instance keeps one input mode.
     */
    private String  mInputMode="";//输入模式
    private String  mKeyWord;
    private String  mOrder;
    private int     mCount;
    private int     mStartIndex;
    /**
     * Optional package name; when it is non-empty, getUrl adds it as the "pn" parameter, and
     * otherwise the parameter is left out.
     */
    private String  downloadingPkgName;

    public SearchAppRequest(Context c, String inputMode){
        mContext=c;
        mInputMode=inputMode;
    }

    @Override
    public String getUrl() {
        // Starts empty so that if UTF-8 is reported unsupported, the "k" parameter is sent with no
        // value instead of the call failing.
        String k="";
        try {
            // Percent-encodes the keyword so spaces and non-ASCII text survive in the query, e.g.
            // "a b" becomes "a+b".
            k=URLEncoder.encode(mKeyWord,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String pn="";
        if(!TextUtils.isEmpty(downloadingPkgName)){
            pn="&pn="+downloadingPkgName;
        }
        
        // Example: setData(20, 10, "chess", null, null) yields a query with si=20, c=10, an empty
        // order, hl=1, aggregation=1 and no pn part.
        return AmsSession.getAmsRequestHost("3.0/appsearchdata.do") + "ams/3.0/appsearchdata.do?l="
                + PsDeviceInfo.getLanguage(mContext) + "&k="
                + k + "&si="
                + mStartIndex + "&c=" + mCount+ "&order=" + mOrder+"&hl=1"+"&pa="+AmsNetworkHandler.getPa()+"&input="+mInputMode+"&aggregation=1"+pn;
    }
    
    @Override
    public String getPost() {
        return null;
    }

    @Override
    public String getPriority() {
        return "high";
    }
    
    @Override
    public int getHttpMode() {
        return 0;
    }


    /**
     * Must run before getUrl, which reads every field set here. A null order is stored as an empty
     * string, so the URL carries "order=" rather than "order=null".
     */
    public void setData(int startIndex, int count,String kw, String order,String pkgName) {
        mStartIndex = startIndex;
        mCount = count;
        mKeyWord = kw;
        if (order == null) {
            mOrder = "";
        } else {
            mOrder = order;
        }
        downloadingPkgName = pkgName;
    }

    /**
     * Filled only by parseFrom, so read the getters after it returns. The list keeps server order,
     * with the optional download-list item at index 0.
     */
    public static final class SearchAppResponse implements AmsResponse {
        /***********************Response***************************/
        private List<Application> mApplications = new ArrayList<Application>();
        /**
         * Becomes true when the server reports endpage as 0, meaning no further page is available.
         */
        private boolean mIsFinish = false;
        /**
         * The server's "allcount", plus one when a download-list item was added, so the total
         * covers the extra entry at the head of the list.
         */
        private int allCount;
        /**
         * Set true only after the whole reply parsed. A JSONException leaves it false, though
         * entries added before the failure stay in the list.
         */
        private boolean mIsSuccess=false;
        private String mHintText = "";

        public int getAllCount() {
            return allCount;
        }

        public Application getApplicationItem(int position) {
            return mApplications.get(position);
        }

        public int getApplicationItemCount() {
            return mApplications.size();
        }

        public List<Application> getApplicationItemList() {
            return mApplications;
        }

        public boolean isFinish() {
            return mIsFinish;
        }

        public boolean getIsSuccess(){
            return mIsSuccess;
        }

        public String getHintText() {
            return mHintText;
        }

        @Override
        public void parseFrom(byte[] b) {
            Application app;
            // Decodes the bytes with the platform default charset.
            String jsonData=new String(b);
            Log.i("response", "SearchAppResponse.JsonData="+jsonData);
            try {
                JSONObject jsonObj = new JSONObject(jsonData);
                // "allcount" is required; if it is absent, this throws and the parse is marked
                // failed before any list entry is added.
                allCount = jsonObj.getInt("allcount");
                if(jsonObj.has("downloadlist")){
                    JSONArray dArray = jsonObj.getJSONArray("downloadlist");
                    // Walks the download list up to the first entry of type 0 or 1. The break
                    // means at most one such item is added however many qualify, and entries
                    // lacking "type" are passed over.
                    if (dArray!=null && dArray.length()>0) {
                        JSONObject downloadingObj;
                        for (int idx = 0; idx < dArray.length(); idx++) {
                            JSONObject appObj = dArray.getJSONObject(idx);
                            if (appObj.has("type")) {
                                int type = appObj.getInt("type");
                                // only an app or game entry is taken from the download list
                                if ((type == 0) || (type == 1)) {
                                    downloadingObj = appObj;
                                    app = new Application();
                                    app.setType(appObj.getInt("type"));
                                    app.setTypeName(appObj.getString("typeName"));
                                    app.setHighQualityTag(appObj.getInt("highQualityTag"));
                                    parseAppObject(app, downloadingObj);
                                    mApplications.add(app);
                                    // Counts the extra download-list item into the total, e.g.
                                    // allcount 57 becomes 58.
                                    allCount = allCount + 1;
                                    break;
                                }
                            }
                        }
                    }
                }
                // "datalist" is required and is read before the optional endpage and hint fields,
                // so a missing list fails the whole parse.
                JSONArray jsonArray = jsonObj.getJSONArray("datalist");
                if(jsonObj.has("endpage")) {
                    // endpage 0 maps to finished and any other value to not finished; when the key
                    // is absent, the flag stays false.
                    mIsFinish=jsonObj.getInt("endpage") != 0 ? false : true;
                }
                if(jsonObj.has("hint")){
                    JSONObject hintJson = jsonObj.getJSONObject("hint");
                    if(hintJson != null) {
                        if (hintJson.has("text")) {
                            mHintText = hintJson.getString("text");
                        }
                    }
                }

                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemJson =jsonArray.getJSONObject(i);
                        app = new Application();
                        // Entries without "type" are treated as plain apps with no high-quality
                        // tag, so they still go through parseAppObject. When "type" is present,
                        // typeName and highQualityTag become required.
                        if(!itemJson.has("type")){
                            app.setType(0);
                            app.setTypeName("应用");
                            app.setHighQualityTag(0);
                        }else{
                            app.setType(itemJson.getInt("type"));
                            app.setTypeName(itemJson.getString("typeName"));
                            app.setHighQualityTag(itemJson.getInt("highQualityTag"));
                        }
                        // Types 0 and 1 take the full app fields, and types 2, 3 and 4 all read
                        // the same six link-style fields, each required. Any other type is skipped
                        // by continue and never added.
                        switch (app.getType()) {
                            case 0:
                            case 1:
                                parseAppObject(app, itemJson);
                                break;
                            case 2:
                                app.setName(itemJson.getString("appname"));
                                app.setIconAddr(itemJson.getString("icon_addr"));
                                app.setTopicUrl(itemJson.getString("url"));
                                app.setDescription(itemJson.getString("humanDesc"));
                                app.setButtonText(itemJson.getString("buttonText"));
                                app.setOutUrl(itemJson.getString("outUrl"));
                                break;
                            case 3:
                                app.setName(itemJson.getString("appname"));
                                app.setIconAddr(itemJson.getString("icon_addr"));
                                app.setTopicUrl(itemJson.getString("url"));
                                app.setDescription(itemJson.getString("humanDesc"));
                                app.setButtonText(itemJson.getString("buttonText"));
                                app.setOutUrl(itemJson.getString("outUrl"));
                                break;
                            case 4:
                                app.setName(itemJson.getString("appname"));
                                app.setIconAddr(itemJson.getString("icon_addr"));
                                app.setTopicUrl(itemJson.getString("url"));
                                app.setDescription(itemJson.getString("humanDesc"));
                                app.setButtonText(itemJson.getString("buttonText"));
                                app.setOutUrl(itemJson.getString("outUrl"));
                                break;
                            default:
                                continue;
                        }
                        this.mApplications.add(app);
                    }
                }
                // Reached only when every required key in the reply was found.
                mIsSuccess=true;
            } catch (JSONException e) {
                mIsSuccess=false;
                e.printStackTrace();
            }

        }

        /**
         * Copies one app entry's fields into app. Keys read without a has check are required and
         * throw JSONException when absent, which fails the whole parseFrom. Each has-guarded key
         * is optional and leaves the matching Application field untouched when missing.
         */
        private void parseAppObject(Application app ,JSONObject appObj) throws JSONException{
            app.setPrice(ToolKit.convertErrorData(appObj.getString("app_price")));
            app.setPackageName(appObj.getString("package_name"));
            // optString gives an empty string for a missing key, so a missing or empty apk_size
            // falls back to app_size; e.g. {"app_size":"3.2M"} takes its size from "3.2M".
            String apk_size = appObj.optString("apk_size");
            if(TextUtils.isEmpty(apk_size)){
                apk_size = appObj.optString("app_size");
            }
            app.setSize(ToolKit.convertErrorData(apk_size));
            app.setVersion(appObj.getString("app_version"));
            app.setIconAddr(appObj.getString("icon_addr"));
            app.setAverageStar(ToolKit.convertErrorData(appObj.getString("star_level")));
            app.setPublishDate(ToolKit.convertErrorData(appObj.getString("app_publishdate")));
            app.setName(appObj.getString("appname"));
            app.setIspay(ToolKit.convertErrorData(appObj.getString("ispay")));
            app.setDiscount(appObj.getString("discount"));
            app.setVersioncode(ToolKit.convertErrorData(appObj.getString("app_versioncode")));
            if(appObj.has("developer")){
                app.setDeveloperName(appObj.getString("developer"));
            }
            if(appObj.has("oState")){
                app.setoState(ToolKit.convertErrorData(appObj.getString("oState")));
            }
            if(appObj.has("fState")){
                app.setfState(appObj.getString("fState"));
            }
            if(appObj.has("hState")){
                app.sethState(appObj.getString("hState"));
            }
            if(appObj.has("v5State")){
                app.setvState(appObj.getString("v5State"));
            }
            if(appObj.has("downloadCount")){
                app.setDownloadCount(appObj.getString("downloadCount"));
            }
            if(appObj.has("appfrom")){
                app.setFrom(appObj.getString("appfrom"));
            }
            if(appObj.has("chinesize")){
                app.setChinesize(appObj.getString("chinesize"));
            }
            if(appObj.has("noAd")){
                app.setNoAd(appObj.getString("noAd"));
            }
            if(appObj.has("hasGameGift")){
                app.setHasGameCard(appObj.getString("hasGameGift"));
            }
            if(appObj.has("hasStrategry")){
            	app.setHasStrategry(appObj.getString("hasStrategry"));
            }
            if(appObj.has("hasActivity")){
            	app.setHasActivity(appObj.getString("hasActivity"));
            }
            if(appObj.has("hasAd")){
            	app.setHasAd(appObj.getString("hasAd"));
            }
            if(appObj.has("hasInnerPay")){
            	app.setHasInnerPay(appObj.getString("hasInnerPay"));
            }
            if(appObj.has("compatible")){
            	app.setCompatible(appObj.getString("compatible"));
            }
            if(appObj.has("compatibleDesc")){
            	app.setCompatibleDesc(appObj.getString("compatibleDesc"));
            }
            if(appObj.has("advertiseDesc")){
            	app.setAdvertiseDesc(appObj.getString("advertiseDesc"));
            }
            if(appObj.has("paymentDesc")){
            	app.setPaymentDesc(appObj.getString("paymentDesc"));
            }
            // extend, crack and privilege are read as ints, so a non-numeric value throws and
            // fails the parse.
            if (appObj.has("extend")){
            	app.setExtend(appObj.getInt("extend"));
            }
            if (appObj.has("snapAddress")) {
            	app.setSnapAddress(appObj.getString("snapAddress"));
            }
            if (appObj.has("appabstract")){
            	app.setAppabstract(appObj.getString("appabstract"));
            }
            // Optional for app entries, unlike types 2 to 4, where humanDesc is required.
            if (appObj.has("humanDesc")) {
            	app.setDescription(appObj.getString("humanDesc"));
            }
            if(appObj.has("isPrivilege")){
            	app.setHasBoon(appObj.getString("isPrivilege"));
            }
            if(appObj.has("crack")){
            	app.setCrack(appObj.getInt("crack"));
            }
            if(appObj.has("network_identity")){
            	app.setNetworkIdentity(appObj.getString("network_identity"));
            }
            if(appObj.has("privilege")){
            	app.setPrivilege(appObj.getInt("privilege"));
            }
            if(appObj.has("outUrl")){
            	app.setOutUrl(appObj.getString("outUrl"));
            }
        }
        
    }
}
