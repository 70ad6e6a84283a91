/*
 * Builds the URL for querying one app by package name and optional version code; the request has
 * no body, since getPost returns null. A nested serializable holder carries an error code and an
 * error message as strings.
 */
package com.lenovo.leos.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.uss.PsDeviceInfo;

import java.io.Serializable;

public class AppInfoRequest implements AmsRequest {

    private Context mContext;
    private String mPkgName;
    private String mVersionCode;

    public AppInfoRequest(Context context) {
        mContext = context;
    }

    @Override
    public int getHttpMode() {
        return 0;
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
    public String getUrl() {
        // The same action string selects the host and forms the path. Example: versionCode "0" or
        // null yields "&vc=" with nothing after it, while "25" yields "&vc=25".
        final String action = "3.0/queryappinfo.htm";
        // 版本号为空或为"0"时不传版本号
        return AmsSession.getAmsRequestHost(action) + "ams/" + action
                + "?l=" + PsDeviceInfo.getLanguage(mContext)
                + "&pn=" + mPkgName
                + "&vc=" + (!TextUtils.isEmpty(mVersionCode) && !mVersionCode.equals("0") ? mVersionCode : "")
                + "&pa=" + AmsNetworkHandler.getPa();
    }

    /**
     * Either value may be null; a null package name appears in the URL as the text "null".
     */
    public void setData(String pkgName, String versionCode) {
        mPkgName = pkgName;
        mVersionCode = versionCode;
    }

    /**
     * Plain mutable pair with no parsing logic; the fixed serialVersionUID keeps serialized
     * instances readable while the fields stay the same.
     */
    public static final class AmsErrorMsg implements Serializable {
        private static final long serialVersionUID = -3722992473276039361L;
        private String errorCode;
        private String errorMsg;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }
}
