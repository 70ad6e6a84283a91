package com.lenovo.leos.lcapackageinstaller;

import android.content.Context;

import com.lenovo.leos.ams.AmsNetworkHandler;
import com.lenovo.leos.ams.AmsRequest;
import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.net.HttpReturn;
import com.lenovo.leos.uss.PsDeviceInfo;

/**
 * Reports an app's ignore flag (whether the user ignores its updates) to the store server, for an app that
 * LcaInstallerReceiver sees removed. The report goes to ams/api/ignoreapp (a path this build chose: the code
 * names none) on a background handler; the answer is only logged.
 */
public class IgnoreFileHtttpHelper {
    private static final String TAG = "IgnoreFileHtttpHelper";
    private final Context mContext;
    /** Whether a report carries the ignore file; the report without file (the one called) leaves it aside. */
    private final boolean mWithFile;

    public IgnoreFileHtttpHelper(Context context, boolean withFile) {
        mContext = context;
        mWithFile = withFile;
    }

    public void sendIgnoreHttpTaskNoFile(final String packageName, final boolean ignorable) {
        LeApp.getBusiness3Handler().post(new Runnable() {
            @Override
            public void run() {
                HttpReturn ret = AmsSession.execute(mContext, new AmsRequest() {
                    @Override
                    public String getUrl() {
                        return AmsSession.getAmsRequestHost("api/ignoreapp") + PATH + "api/ignoreapp?l="
                                + PsDeviceInfo.getLanguage(mContext) + "&pn=" + packageName
                                + "&ignore=" + (ignorable ? 1 : 0) + "&pa=" + AmsNetworkHandler.getPa();
                    }

                    @Override
                    public String getPriority() {
                        return "high";
                    }

                    @Override
                    public int getHttpMode() {
                        return 0;
                    }

                    @Override
                    public String getPost() {
                        return null;
                    }
                });
                LogHelper.i(TAG, "ignore report of " + packageName + " (file " + mWithFile + "): " + ret.code);
            }
        });
    }
}
