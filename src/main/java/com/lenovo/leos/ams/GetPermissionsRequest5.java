/*
 * Requests the permission groups of one package version from AMS and parses the reply into
 * Permission entries. setData supplies the package name and version code that getUrl reads, so it
 * must run first. GetPermissionsResponse5.parseFrom expects a JSON array with one object per
 * group. Each object holds gid, gname, iconurl, pnames and an optional isdanger, and becomes one
 * Permission.
 */
package com.lenovo.leos.ams;

import android.content.Context;

import com.lenovo.leos.appstore.datacenter.db.entity.Permission;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsDeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPermissionsRequest5 implements AmsRequest {

    private Context mContext;

    /**
     * Null until setData runs; getUrl then sends the text null.
     */
    private String mPkgName;
    private String mVersionCode;

    public GetPermissionsRequest5(Context context) {
        mContext = context;
    }

    @Override
    public int getHttpMode() {
        return 0;
    }

    @Override
    public String getUrl() {
        StringBuilder bulider = new StringBuilder(AmsSession.getAmsRequestHost("api/permissions"));
        bulider.append("ams/");
        bulider.append("api/permissions");
        bulider.append("?l=");
        bulider.append(PsDeviceInfo.getLanguage(mContext));
        bulider.append("&");
        bulider.append("pn=");
        bulider.append(mPkgName);
        bulider.append("&");
        bulider.append("vc=");
        bulider.append(mVersionCode);
        bulider.append("&");
        bulider.append("pa=");
        bulider.append(AmsNetworkHandler.getPa());
        return bulider.toString();
    }

    @Override
    public String getPost() {
        return null;
    }

    @Override
    public String getPriority() {
        return "high";
    }

    public void setData(String pkgName, String versionCode) {
        this.mPkgName = pkgName;
        this.mVersionCode = versionCode;
    }

    public static final class GetPermissionsResponse5 implements AmsResponse {
        /**
         * Null until a non-empty array is parsed; an empty array leaves it null even though
         * parsing succeeds.
         */
        private ArrayList<Permission> mPermissions;
        private boolean mIsSuccess;

        public GetPermissionsResponse5() {
            mIsSuccess = false;
        }

        public boolean getIsSuccess() {
            return mIsSuccess;
        }

        /**
         * Lets callers override the flag that parseFrom sets.
         */
        public void setIsSuccess(boolean isSuccess) {
            this.mIsSuccess = isSuccess;
        }

        public ArrayList<Permission> getmPermissions() {
            return mPermissions;
        }

        public void setmPermissions(ArrayList<Permission> mPermissions) {
            this.mPermissions = mPermissions;
        }

        @Override
        public void parseFrom(byte[] data) {
            // Null or empty data gives failure and leaves any earlier list in place.
            if (data == null || data.length == 0) {
                mIsSuccess = false;
                return;
            }

            String jsonData = new String(data);
            LogHelper.d("response", "GetPermissionsResponse5.JsonData=" + jsonData);

            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                // For an empty array no list is created, so getmPermissions returns null while
                // getIsSuccess is true; callers must check for null.
                if (jsonArray.length() != 0) {
                    mPermissions = new ArrayList<Permission>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Permission permission = new Permission();
                        // gid, gname, iconurl and pnames are required; getInt or getString throws
                        // when one is missing.
                        permission.setgId(jsonObject.getInt("gid"));
                        permission.setgName(jsonObject.getString("gname"));
                        permission.setIconurl(jsonObject.getString("iconurl"));
                        if (jsonObject.has("isdanger")) {
                            // An isdanger of 1 marks the group dangerous and any other integer
                            // marks it not dangerous. A missing key leaves the Permission's own
                            // default.
                            permission.setDanger(jsonObject.getInt("isdanger") == 1 ? true : false);
                        }
                        permission.setpNames(jsonObject.getString("pnames"));
                        mPermissions.add(permission);
                    }
                }
                mIsSuccess = true;
            } catch (JSONException e) {
                mPermissions = null;
                mIsSuccess = false;
            }
        }
    }
}
