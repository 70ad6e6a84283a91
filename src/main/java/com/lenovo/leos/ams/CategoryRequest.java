/*
 * Builds the app-list query URL for one page of a listing and parses the JSON reply into
 * Application objects. Callers must call setData before getUrl, because getUrl dereferences the
 * query type and reads the other fields directly. The query type picks which extra parameters join
 * the common language, start, count, pay and pa parameters. The nested response decodes the reply
 * and records whether the last page was reached and the total count. It also keeps a one-day
 * expiry stamp.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.datacenter.db.entity.Category;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRequest implements AmsRequest {

    private Context mContext;
    private int mStartIndex;
    private int mCount;
    private String mQueryType;
    private String mIsPay;// 区分免费 付费
    // 分类
    private String mTypeCode;
    // 历史版本
    private String mPackageName;
    private String mVersionCode;
    // 专题列表
    private String mTopType;
    //排序规则
    private String mOrder;
    //专场Id
    private String mPromotionId;

    public CategoryRequest(Context context) {
        this.mContext = context;
    }

    @Override
    public String getUrl() {
        StringBuffer buffer = new StringBuffer();
        // Only one branch runs. "t" and "sp" add type code and order, "his" and "att" add package
        // name and version code, "top" adds the top type, and "prm" adds type code and promotion
        // id. Any other query type adds nothing. Example: qt "t", typecode "12" and order "" yield
        // "&typecode=12&order=". If setData never set a query type, this throws
        // NullPointerException.
        if (mQueryType.equals("t") || mQueryType.equals("sp")) {
            buffer.append("&typecode=").append(mTypeCode).append("&order=").append(mOrder);
        } else if (mQueryType.equals("his") || mQueryType.equals("att")) {
            buffer.append("&pn=").append(mPackageName).append("&vc=").append(mVersionCode);
        } else if (mQueryType.equals("top") || mQueryType.equals("att")) {
            buffer.append("&tt=").append(mTopType);
        } else if (mQueryType.equals("prm")) {
            buffer.append("&typecode=").append(mTypeCode).append("&proid=").append(mPromotionId);
        }
        // The host comes from AmsSession for this endpoint, and the path is appended after it.
        // Example: language "en", start 0, count 20, qt "t" and ispay "" give
        // "...getapplist.htm?l=en&si=0&c=20&qt=t&ispay=&typecode=12&order=&pa=...".
        return AmsSession.getAmsRequestHost("3.0/getapplist.htm") + "ams/3.0/getapplist.htm"
                + "?l=" + PsDeviceInfo.getLanguage(mContext) + "&si=" + mStartIndex
                + "&c=" + mCount + "&qt=" + mQueryType
                + "&ispay=" + mIsPay + buffer.toString()
        		+ "&pa=" + AmsNetworkHandler.getPa();
    }

    /**
     *
     * @param startIndex
     *            the position you want to check out.
     *
     * @param count
     *            the number of items you want to check out.
     *
     * @param IsPay
     *            null is sent as an empty value
     *
     * @param order
     *            null is sent as an empty value
     */
    public void setData(int startIndex, int count, String queryType, String IsPay, String typecode, String packageName,String vc,String tt,String order,String promotionId) {
        this.mStartIndex = startIndex;
        this.mCount = count;
        this.mQueryType = queryType;
        // Only the pay flag and order are normalised here. The other string arguments are stored
        // as given, and string concatenation writes a null as the text "null".
        if (IsPay == null) IsPay = "";
        this.mIsPay = IsPay;
        this.mTypeCode = typecode;
        this.mPackageName = packageName;
        this.mVersionCode = vc;
        this.mTopType = tt;
        if(order==null) order="";
        this.mOrder=order;
        this.mPromotionId = promotionId;
    }

    @Override
    public String getPost() {
        // No body is sent; every parameter travels in the URL built by getUrl.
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
     * Holds the parsed result of one app-list reply. parseFrom fills it and the getters read it.
     * The list getters return the internal lists themselves, so changes made by a caller are
     * visible here.
     */
    public static final class CategoryResponse implements AmsResponse {

        private List<Application> mApplications = new ArrayList<Application>();
        private List<Category> mCategories = new ArrayList<Category>();
        private boolean mIsFinish = false;
        private boolean mIsSuccess = false;
        /**
         * Keeps its previous value, 0 for a new object, when the reply has no allcount key.
         */
        private int allCount = 0;
        private Date expireDate;

        public CategoryResponse() {
            // Expiry is one day after construction: 1000 × 60 × 60 × 24 = 86,400,000 ms, which
            // fits in an int.
            expireDate = new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        public int getAllCount() {
            return allCount;
        }

        public void setAllCount(int v) {
            allCount = v;
        }

        public Application getApplicationItem(int index) {
            return mApplications.get(index);
        }

        public int getApplicationItemCount() {
            return mApplications.size();
        }

        public List<Application> getApplicationItemList() {
            return mApplications;
        }

        public Category getItem(int index) {
            return mCategories.get(index);
        }

        public int getItemCount() {
            return mCategories.size();
        }

        public List<Category> getItemList() {
            return mCategories;
        }

        public boolean isFinish() {
            return mIsFinish;
        }

        @Override
        public void parseFrom(byte[] data) {
            if (data == null || data.length==0) {
                mIsSuccess = false;
                return;
            }
            // The bytes are decoded with the platform default charset. datatype is read with
            // getString, so a reply without it throws JSONException and the parse ends as a
            // failure.
            String JsonData =new String(data);
            LogHelper.d("response","CategoryResponse.JsonData="+JsonData);
            try {
                JSONObject jsonData = new JSONObject(JsonData);
                String datatype = jsonData.getString("datatype");
                if (jsonData.has("endpage")) {
                    String isFinish = jsonData.getString("endpage");
                    // An endpage value of "0", in any case, marks the final page. Any other value,
                    // or no endpage key, leaves mIsFinish false.
                    mIsFinish = isFinish.equalsIgnoreCase("0");
                } else {
                    mIsFinish = false;
                }
                LogHelper.d("AppStore3","endpage = " + mIsFinish);

                if (jsonData.has("allcount")) {
                    allCount = jsonData.getInt("allcount");// 应用总数
                }
                // Only the applist datatype fills mApplications. Any other datatype still ends in
                // success, with no items.
                if (datatype.equals("applist")) {
                    JSONArray datalist = jsonData.getJSONArray("datalist");// 应用列表
                    if (datalist.length()!=0) {
                        // Each entry needs every key read with getString. One missing key throws
                        // JSONException and sets failure, while entries added before it stay in
                        // the list. Calling parseFrom again appends to the same list.
                        for (int i = 0; i < datalist.length(); i++) {
                            JSONObject obj = datalist.getJSONObject(i);
                            Application application = new Application();
                            application.setPrice(ToolKit.convertErrorData(obj.getString("app_price")) );
                            application.setPackageName(obj.getString("package_name") );
                            String size = obj.optString("apk_size");
                            // optString returns an empty string for a missing key, so app_size is
                            // used whenever apk_size is absent or empty.
                            if (TextUtils.isEmpty(size)) {
                                size = obj.optString("app_size");
                            }
                            application.setSize(ToolKit.convertErrorData(size));
                            application.setVersion(obj.getString("app_version") );
                            application.setIconAddr(obj.getString("icon_addr") );
                            application.setAverageStar(ToolKit.convertErrorData(obj.getString("star_level") ));
                            application.setPublishDate(ToolKit.convertErrorData(obj.getString("app_publishdate") ));
                            application.setName(obj.getString("appname"));
                            application.setIspay(ToolKit.convertErrorData(obj.getString("ispay")));
                            application.setDiscount(obj.getString("discount"));
                            application.setVersioncode(ToolKit.convertErrorData(obj.getString("app_versioncode")));
                            mApplications.add(application);
                        }
                    }
                }
                mIsSuccess = true;
            } catch (JSONException e) {
                mIsSuccess = false;
            }
        }

        public Date getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(Date expireDate) {
            this.expireDate = expireDate;
        }


    }
}
