/*
 * Turns the rule server's JSON reply into an IptablesRuleSet and records whether parsing
 * succeeded. parseFrom reads the version, refresh interval and valid time, then walks the rules
 * array and hands each entry to parseRule. parseRule makes a package block rule, an address block
 * rule or an address bandwidth rule. The set is created with the path of the app's private "bin"
 * directory, and a copy of the raw reply is stored in it at the end. Callers should check
 * getIsSuccess before getRuleSet, since the set can be empty, partial or null.
 */
package com.lenovo.leos.appstore.badboy.ams;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.ams.AmsResponse;
import com.lenovo.leos.appstore.badboy.iptables.BandwidthIptablesRule;
import com.lenovo.leos.appstore.badboy.iptables.BlockIptablesRule;
import com.lenovo.leos.appstore.badboy.iptables.IptablesRuleSet;
import com.lenovo.leos.appstore.badboy.util.TraceHelper;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuleResponse implements AmsResponse {

    private final static String TAG = "RuleResponse";

    private final static String NAME_VERSION = "vc";
    private final static String NAME_INTERVAL = "interval";
    private final static String NAME_VALID_TIME = "validTime";
    private final static String NAME_RULE = "rules";
    private final static String NAME_PACKAGE_NAME = "pn";
    private final static String NAME_IP = "serverIp";
    private final static String NAME_NETWORK = "network";
    private final static String NAME_LIMIT = "limit";

    private final Context mContext;
    private boolean mIsSuccess = false;
    /**
     * Null until a non-empty body reaches parseFrom. Each such call replaces it with a new set.
     */
    private IptablesRuleSet mRuleSet;

    public RuleResponse(Context context) {
        mContext = context;
    }

    /**
     * A non-empty package name wins and makes a block rule, which is kept only if the package
     * resolved to an installed uid; in that case serverIp is never read. Otherwise a non-empty
     * serverIp with limit 0 or less becomes an address block rule, and a limit such as 50 becomes
     * a bandwidth rule of 50. An entry with neither a name nor an address is dropped. A missing
     * key throws JSONException, which ends the loop in parseFrom at that entry.
     */
    private void parseRule(JSONObject jObj) throws JSONException {
        String packageName = jObj.getString(NAME_PACKAGE_NAME).trim();
        String mode = jObj.getString(NAME_NETWORK).trim();

        if (!TextUtils.isEmpty(packageName)) {
            BlockIptablesRule rule = new BlockIptablesRule(packageName, null, mode);
            if (rule.isValid()) {
                mRuleSet.addBlockRule(rule);
            }
        } else {
            String ip = jObj.getString(NAME_IP).trim();
            int limit = jObj.getInt(NAME_LIMIT);

            if (!TextUtils.isEmpty(ip)) {
                if (limit <= 0) {
                    BlockIptablesRule rule = new BlockIptablesRule(null, ip, mode);
                    mRuleSet.addBlockRule(rule);
                } else {
                    BandwidthIptablesRule rule = new BandwidthIptablesRule(ip, limit, mode);
                    mRuleSet.addBandWidthRule(rule);
                }
            }
        }
    }

    public boolean getIsSuccess() {
        return mIsSuccess;
    }

    public IptablesRuleSet getRuleSet() {
        return mRuleSet;
    }

    @Override
    public void parseFrom(byte[] bytes) {
        // An empty or null body counts as failure and leaves mRuleSet untouched.
        if (bytes == null || bytes.length == 0) {
            mIsSuccess = false;
            return;
        }

        String jsonData = null;

        try {
            // UTF-8 is a charset every Java platform must support, so the catch does not run in
            // practice.
            jsonData = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogHelper.e(TAG, null, e);
        }

        LogHelper.d(TAG, "JsonData=" + jsonData);

        JSONObject jObj;
        // getDir creates the directory when absent. Its absolute path tells the rule set where the
        // iptables binary lives.
        File binDir=mContext.getDir("bin", Context.MODE_PRIVATE);

        String binDirStr=binDir.getAbsolutePath();

        mRuleSet = new IptablesRuleSet(binDirStr);

        try {
            jObj = new JSONObject(jsonData);

            final String versionCode = jObj.getString(NAME_VERSION).trim();
            // A blank version returns with mIsSuccess still false, although mRuleSet already
            // exists and is empty.
            if (TextUtils.isEmpty(versionCode)) {
                LogHelper.e(TAG, "Could not find version, failed.");
                return;
            }
            mRuleSet.setVersion(versionCode);

            int interval = jObj.getInt(NAME_INTERVAL);
            // The interval is clamped to at least 1, so 0 or -5 both become 1.
            interval = interval < 1 ? 1 : interval;
            mRuleSet.setInterval(interval);

            int validTime = jObj.getInt(NAME_VALID_TIME);
            // A negative valid time becomes 0.
            validTime = validTime < 0 ? 0 : validTime;
            mRuleSet.setValidTime(validTime);

        } catch (JSONException e) {
            mIsSuccess = false;
            LogHelper.e(TAG, "Parse json error.", e);
            TraceHelper.traceException(e);
            return;
        }

        // A missing rules array, or a bad entry, is not treated as failure. The set keeps the
        // rules added before the exception and the parse still counts as a success.
        try {
            JSONArray array = jObj.getJSONArray(NAME_RULE);
            if (array != null && array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    parseRule(array.getJSONObject(i));
                }
            } else {
                LogHelper.d(TAG, "No rules found.");
            }
        } catch (JSONException e) {
            LogHelper.d(TAG, "No rules found.", e);
        }

        // setRuleBytes stores its own copy of the raw reply.
        mRuleSet.setRuleBytes(bytes);
        mIsSuccess = true;
    }
}
