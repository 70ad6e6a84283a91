/*
 * Builds the store's app-list request URL and parses its JSON reply into lists of Application
 * objects. A caller fills the request with setData, and optionally setRotateFlag, before getUrl
 * reads those fields. The rotate flag switches to the rotateapplist endpoint, which leaves out
 * start index and count. The nested response is created with the same rotate choice: parseFrom
 * fills the applist items, the channellist items, paging and group data. For rotate replies,
 * getApplicationItemList then builds and caches a reordered list from each app's orderNum and the
 * groups map, with random picks among tied apps.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListRequest5 implements AmsRequest {
    /**
     * Paging window sent as si and c; only the non-rotate URL carries them.
     */
    private int mStartIndex;
    private int mCount;
    private String mListType;
    private String mCategory;
    private String mCode;
    private String mNeedRemark;
    /**
     * Chooses the endpoint in getUrl; stays false unless setRotateFlag(true) is called.
     */
    private boolean mIsRotateRequest = false;

    private Context mContext;

    public AppListRequest5(Context context) {
        this.mContext = context;
    }

    @Override
    public String getUrl() {
        LogHelper.d("edison", "AppListRequest5 code:" + mCode + ",isRotate:" + mIsRotateRequest);
        String url;
        // Rotate lists are requested whole, so si and c are left out. Both branches append the
        // same list type, category, code and remark values, and any string field still unset by
        // setData is written as the text null.
        if (mIsRotateRequest) {
            url = AmsSession.getAmsRequestHost("api/rotateapplist") + "ams/api/rotateapplist?l=" + PsDeviceInfo.getLanguage(mContext)
                    + "&lt=" + mListType + "&cg=" + mCategory + "&code=" + mCode + "&nremark=" + mNeedRemark
                    + "&pa=" + AmsNetworkHandler.getPa();
        } else {
            url = AmsSession.getAmsRequestHost("api/applist") + "ams/api/applist?l=" + PsDeviceInfo.getLanguage(mContext) + "&si=" + mStartIndex + "&c="
                    + mCount + "&lt=" + mListType + "&cg=" + mCategory + "&code=" + mCode + "&nremark=" + mNeedRemark + "&pa=" + AmsNetworkHandler.getPa();
        }
        return url;
    }

    @Override
    public String getPost() {
        return null;
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    /**
     * Stores the query values that getUrl reads later. It does not touch the rotate flag, so
     * setRotateFlag may be called before or after it.
     */
    public void setData(int startIndex, int maxCount, String listType, String category, String code, String needRemark) {
        this.mStartIndex = startIndex;
        this.mCount = maxCount;
        this.mListType = listType;
        this.mCode = code;
        this.mCategory = category;
        this.mNeedRemark = needRemark;
    }

    public void setRotateFlag(boolean isRotate) {
        mIsRotateRequest = isRotate;
    }

    /**
     * API返回数据解析
     */
    public static final class AppListResponse5 implements AmsResponse {
        private List<Application> mApplications = new ArrayList<Application>();// 只有applist项
        private List<Application> mLocatedApplications = new ArrayList<Application>();// 只有channellist项
        /**
         * True when the server marks the last page. Rotate replies always set it, and isFinish
         * reports true for them regardless.
         */
        private boolean mIsFinish = false;
        private boolean mIsSuccess = false;
        /**
         * Total item count from allcount; stays 0 when the key is absent.
         */
        private int allCount = 0;
        private String remark = "";
        private String code;
        /**
         * Starts at the epoch and changes only through setExpireDate; parsing never sets it.
         */
        private Date expireDate = new Date(0);
        /**
         * Maps each group id from the groups object to the orderNum positions that group shuffles
         * among. It is filled only for rotate replies.
         */
        private Map<Integer, List<Integer>> groupMap = new HashMap();
        /**
         * Cached rotated order, built on the first getApplicationItemList call that has apps, so
         * later calls return the same random arrangement.
         */
        private List<Application> sortList;
        /**
         * Set only by the constructor. It selects the groups branch in parsing and the reordering
         * in getApplicationItemList.
         */
        private boolean isRotateResponse = false;

        public AppListResponse5(){

        }

        public AppListResponse5(boolean isRotate){
            isRotateResponse = isRotate;
        }

        @Override
        public void parseFrom(byte[] response) {
            // Null or empty bytes, and text that is not a JSON object, both end as a failed
            // response with empty lists.
            if (response == null || response.length == 0) {
                mIsSuccess = false;
            } else {
                // Decodes the bytes with the platform default charset.
                String jsonData = new String(response);
                LogHelper.d("response", "AppListResponse5.JsonData=" + jsonData);
                try {
                    parseFrom(new JSONObject(jsonData));
                } catch (JSONException e) {
                    mIsSuccess = false;
                }
            }
        }

        /**
         * Parses fields in order and sets mIsSuccess only after the last one. When a required key
         * such as datatype or an item field is missing, the JSONException leaves mIsSuccess false
         * but keeps whatever fields and list items were filled before it.
         */
        public void parseFrom(JSONObject root) {
            if (root == null) {
                mIsSuccess = false;
            } else {
                try {
                    if(isRotateResponse){
                        // Each key of groups is a group id in text form and its array holds
                        // orderNum values; for example {"7":[1,3]} becomes 7 → [1, 3].
                        if(root.has("groups")){
                            JSONObject groups = root.getJSONObject("groups");
                            Iterator<String> iterator = groups.keys();
                            while(iterator.hasNext()){
                                String key = iterator.next();
                                JSONArray pArray = groups.getJSONArray(key);
                                List<Integer> positionList = new ArrayList<Integer>();
                                for(int i = 0; i < pArray.length(); i++){
                                    positionList.add(pArray.getInt(i));
                                }
                                groupMap.put(Integer.parseInt(key), positionList);
                            }
                        }
                        // Rotate replies carry no paging, so they are always treated as the last
                        // page.
                        mIsFinish = true;
                    }else{
                        if (root.has("endpage")) {
                            // An endpage of 0 means this is the final page; any other value, or no
                            // endpage key, means more pages follow.
                            mIsFinish = root.getInt("endpage") != 0 ? false : true;
                        } else {
                            mIsFinish = false;
                        }
                    }
                    LogHelper.d("AppStore5", "endpage = " + mIsFinish);
                    if (root.has("allcount")) {
                        allCount = root.getInt("allcount");
                    }
                    if (root.has("remark")) {
                        setRemark(root.getString("remark"));
                    }

                    // Unlike the other reads, a missing code does not abort parsing; optString
                    // yields an empty string.
                    code = root.optString("code");

                    // datalist与channellist分别解析
                    String dataType = root.getString("datatype");
                    // A datatype other than applist leaves both lists empty, yet the reply still
                    // counts as a success.
                    if (dataType.equals("applist")) {
                        if (root.has("datalist")) {
                            JSONArray array = root.getJSONArray("datalist");
                            // An empty datalist is only logged, and the list stays empty.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject appObj = array.getJSONObject(i);
                                    Application appItem = parseApplication(appObj);
                                    mApplications.add(appItem);
                                }
                            } else {
                                LogHelper.e("response", "AppListResponse5.datalist is empty.");
                            }
                        }

                        // channellist items go to a separate list that getApplicationItemList
                        // never returns; only getLocatedApplicationList exposes them.
                        if (root.has("channellist")) {
                            JSONArray array = root.getJSONArray("channellist");
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject appObj = array.getJSONObject(i);
                                    Application appItem = parseApplication(appObj);
                                    mLocatedApplications.add(appItem);
                                }
                            } else {
                                LogHelper.e("response", "AppListResponse5.channellist is empty.");
                            }
                        }
                    } else {
                        LogHelper.e("response", "AppListResponse5.dataType is: " + dataType);
                    }
                    mIsSuccess = true;
                } catch (JSONException e) {
                    mIsSuccess = false;
                    e.printStackTrace();
                }
            }
        }

        /**
         * Copies one JSON app into an Application. Keys read with getString and no has check are
         * required, and a missing one aborts the whole parse through the caller's catch. The other
         * keys are set only when present, so the Application keeps its own defaults for them.
         */
        private Application parseApplication(JSONObject object) throws JSONException {
            Application applicationItem = new Application();
            applicationItem.setAverageStar(object.getString("averageStar"));
            applicationItem.setDeveloperId(object.getString("developerId"));
            applicationItem.setDeveloperName(object.getString("developerName"));
            applicationItem.setDiscount(object.getString("discount"));
            applicationItem.setfState(object.getString("fState"));
            applicationItem.sethState(object.getString("hState"));
            applicationItem.setIconAddr(object.getString("iconAddr"));
            applicationItem.setIspay(object.getString("ispay"));
            applicationItem.setlState(object.getString("lState"));
            applicationItem.setName(object.getString("name"));
            applicationItem.setPackageName(object.getString("packageName"));
            applicationItem.setPrice(object.getString("price"));
            applicationItem.setPublishDate(object.getString("publishDate"));
            // Size is set up to three times in turn, so apk_size wins over apkSize, which wins
            // over size; with all three present the Application gets apk_size.
            applicationItem.setSize(object.getString("size"));
            if (object.has("apkSize"))
            {
                applicationItem.setSize(object.getString("apkSize"));
            }
            if (object.has("apk_size"))
            {
                applicationItem.setSize(object.getString("apk_size"));
            }
            applicationItem.setVersion(object.getString("version"));
            applicationItem.setVersioncode(object.getString("versioncode"));
            applicationItem.setvState(object.getString("vState"));
            if (object.has("signatureMd5"))
            {
                applicationItem.setNewVersionSignture(object.getString("signatureMd5"));
            }
            if (object.has("chinesize"))
            {
                applicationItem.setChinesize(object.getString("chinesize"));
            }
            if (object.has("noAd"))
            {
                applicationItem.setNoAd(object.getString("noAd"));
            }
            // Key and setter names differ here: hasGameGift feeds setHasGameCard, and isPrivilege
            // further down feeds setHasBoon.
            if (object.has("hasGameGift"))
            {
                applicationItem.setHasGameCard(object.getString("hasGameGift"));
            }
            if (object.has("hasStrategry"))
            {
                applicationItem.setHasStrategry(object.getString("hasStrategry"));
            }
            if (object.has("hasActivity"))
            {
                applicationItem.setHasActivity(object.getString("hasActivity"));
            }
            if (object.has("isPrivilege"))
            {
                applicationItem.setHasBoon(object.getString("isPrivilege"));
            }
            if (object.has("groupId")) {
                applicationItem.setGroupId(object.getInt("groupId"));
            }
            // orderNum drives the rotate ordering in getApplicationItemList; a value of 0 or less
            // sends the app to the tail.
            if (object.has("orderNum")) {
                applicationItem.setOrderNum(object.getInt("orderNum"));
            }
            applicationItem.setApptype(object.getString("apptype"));
            if (object.has("downloadCount")) {
                applicationItem.setDownloadCount(object.getString("downloadCount"));
            }
            if (object.has("definition")) {
                String definition = object.getString("definition");
                // Blank or whitespace-only definitions are skipped, so the Application keeps its
                // default.
                if((!TextUtils.isEmpty(definition)) && (definition.trim().length() > 0)){
                    applicationItem.setDefinition(definition);
                    LogHelper.i("response", "AppListResponse5.definition="+ applicationItem.getName());
                }
            }
            if (object.has("shortDesc")) {
                applicationItem.setDescription(object.getString("shortDesc"));
            }
            if(object.has("highQualityTag")){
                applicationItem.setHighQualityTag(object.getInt("highQualityTag"));
            }
            if(object.has("crack")){
                applicationItem.setCrack(object.getInt("crack"));
            }
            if(object.has("network_identity")){
                applicationItem.setNetworkIdentity(object.getString("network_identity"));
            }
            if(object.has("typeName")){
                applicationItem.setTypeName(object.getString("typeName"));
            }
            if(object.has("outUrl")){
                applicationItem.setOutUrl(object.getString("outUrl"));
            }
            return applicationItem;
        }

        /**
         * 只返回applist下的应用
         * */
        public List<Application> getApplicationItemList() {
            // Non-rotate replies return the parsed applist as is.
            List<Application> resultList = mApplications;
            if(isRotateResponse){
                // Reuses the cached order. When the applist is empty, no cache is made and the raw
                // empty list is returned.
                if(sortList != null){
                    resultList = sortList;
                }else if(isRotateResponse && mApplications != null && !mApplications.isEmpty()) {
                    Map<Integer, List<Application>> temp = new HashMap<Integer, List<Application>>();
                    List<Application> left = new ArrayList<Application>();
                    List<Application> sort = new ArrayList<Application>();
                    // Splits apps by orderNum: positive values are grouped under that number, used
                    // as a slot index, and the rest keep parse order in left. sort starts with one
                    // empty slot per app and grows later as higher indexes are set.
                    for(Application app : mApplications){
                        sort.add(null);
                        int orderNum = app.getOrderNum();
                        if(orderNum > 0){
                            List<Application> apps = temp.get(orderNum);
                            if(apps == null){
                                apps = new ArrayList<Application>();
                                temp.put(orderNum, apps);
                            }
                            apps.add(app);
                        }else{
                            left.add(app);
                        }
                    }
                    Iterator<Integer> keys = temp.keySet().iterator();
                    Random random1 = new Random();
                    // For each slot with several candidates, one is picked at random and copied to
                    // index 0, the only entry read later; a pick of 0 needs no move. For example,
                    // [A, B] with a pick of 1 becomes [B, A, B], so B is used.
                    while(keys.hasNext()){
                        Integer k = keys.next();
                        List<Application> apps = temp.get(k);
                        if(apps.size() > 1) {
                            int index = random1.nextInt(apps.size());
                            if(index > 0 && index < apps.size()){
                                apps.add(0, apps.get(index));
                            }
                        }
                    }

                    // Each group permutes its own positions: the app whose orderNum is
                    // positions[i] moves to slot currentPosition[i]. For example, group [1, 2]
                    // shuffled to [2, 1] puts slot 1's app in slot 2 and slot 2's app in slot 1. A
                    // position with no app is logged and left empty.
                    Set<Integer> placed = new HashSet<Integer>();
                    Iterator<Integer> ids = groupMap.keySet().iterator();
                    while(ids.hasNext()){
                        int tmp = ids.next();
                        List<Integer> positions = groupMap.get(tmp);
                        List<Integer> currentPosition = new ArrayList<Integer>(positions);
                        Collections.shuffle(currentPosition, new Random());
                        for(int i = 0; i < positions.size(); i++){
                            int from = positions.get(i);
                            int to = currentPosition.get(i);
                            List<Application> apps = temp.get(from);
                            if(apps != null && !apps.isEmpty()) {
                                Application app = apps.get(0);
                                // Pads with nulls so that set at index to stays within bounds.
                                for(int k = sort.size(); k <= to; k++){
                                    sort.add(null);
                                }
                                sort.set(to, app);
                                placed.add(from);
                            }else{
                                LogHelper.w("edison", "applist is empty for position:" + from);
                            }
                        }
                    }

                    // Runs after the groups. Where an unplaced orderNum equals an index a group
                    // already filled, the unplaced key's app is the one kept there.
                    for(Integer k : temp.keySet()){
                        if(!placed.contains(k)){
                            for(int s = sort.size(); s <= k; s++){
                                sort.add(null);
                            }
                            sort.set(k, temp.get(k).get(0));
                        }
                    }

                    // Empty slots are dropped, so the final order follows slot indexes. Apps with
                    // a positive orderNum that no group lists stay in the slot of their orderNum.
                    sortList = new ArrayList<Application>();
                    for(Application app : sort){
                        if(app != null){
                            sortList.add(app);
                        }
                    }
                    // Apps without a positive orderNum follow all slotted apps, in parse order.
                    // Full example: A(1), B(1), C(2), D(0) with group [1, 2] shuffled to [2, 1]
                    // gives slots [null, C, A or B, null] and the result [C, A or B, D].
                    if(!left.isEmpty()) {
                        sortList.addAll(left);
                    }
                    LogHelper.d("edison", "return size:"+sortList.size());
                    resultList = sortList;
                }
            }
            return resultList;
        }

        /**
         * Indexes the parsed applist, not the rotated order from getApplicationItemList; an index
         * outside its size throws.
         */
        public Application getApplicationItem(int index) {
            if (mApplications != null) return mApplications.get(index);
            return null;
        }

        public int getApplicationItemCount() {
            if (mApplications != null) return mApplications.size();
            return 0;
        }

        /**
         * 只返回channellist下的应用
         * */
        public List<Application> getLocatedApplicationList() {
            return mLocatedApplications;
        }
        /**
         * Rotate replies always report finished, whatever mIsFinish holds.
         */
        public boolean isFinish() {
            return isRotateResponse ? true : mIsFinish;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public int getAllCount() {
            return allCount;
        }

        public String getRemark() {
            return remark;
        }

        public String getCode() {
            return code;
        }

        /**
         * Replaces the parsed list. A cached rotated order is kept, so after the first rotated
         * call this has no effect on getApplicationItemList.
         */
        public void setmApplications(List<Application> mApplications) {
            this.mApplications = mApplications;
        }

        public void setmIsFinish(boolean mIsFinish) {
            this.mIsFinish = mIsFinish;
        }

        public void setmIsSuccess(boolean mIsSuccess) {
            this.mIsSuccess = mIsSuccess;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setExpireDate(Date date) {
            expireDate = date;
        }

        public Date getExpireDate() {
            return expireDate;
        }


    }
}
