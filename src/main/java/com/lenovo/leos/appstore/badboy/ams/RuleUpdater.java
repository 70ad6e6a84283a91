/*
 * Fetches a new rule set from the server, sending the version saved in preferences. It returns the
 * parsed set on success and null otherwise. A non-200 status or a failed parse is only logged, so
 * null is the caller's sole error signal.
 */
package com.lenovo.leos.appstore.badboy.ams;

import android.content.Context;

import com.lenovo.leos.ams.AmsSession;
import com.lenovo.leos.appstore.badboy.iptables.IptablesRuleSet;
import com.lenovo.leos.appstore.badboy.util.PreferenceHelper;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.net.HttpReturn;

public final class RuleUpdater {

    private final static String TAG = "RuleUpdater";

    private RuleUpdater() {
        // Nothing
    }

    public static IptablesRuleSet updateRule(Context context) {
        IptablesRuleSet rSet = null;

        // The AMS session is initialised on every call, before the request is built and executed.
        AmsSession.initAms(context);

        String currentVersion = PreferenceHelper.loadCurrentVersion(context);
        RuleRequest request = new RuleRequest();
        request.setData(currentVersion);

        HttpReturn httpReturn = AmsSession.execute(context, request);

        // Only status 200 is parsed. Any other code, such as 304 or 500, returns null.
        if (httpReturn.code != 200) {
            LogHelper.e(TAG, "Update Rule failed. HttpReturn code is: " + httpReturn.code);
        } else {
            RuleResponse response = new RuleResponse(context);
            response.parseFrom(httpReturn.getBytes());

            // A body that parses without a version counts as a failure here, even though a rule
            // set object was built.
            if (!response.getIsSuccess()) {
                LogHelper.e(TAG, "Parse Rule failed.");
            } else {
                LogHelper.d(TAG, "Update rule succeed.");
                rSet = response.getRuleSet();
            }
        }

        return rSet;
    }
}
