/*
 * Renders iptables lines that send outgoing traffic to the badboy-reject chain. The traffic is
 * matched either by one app's uid or by one remote address, on 3G, Wi-Fi or both. The uid is
 * resolved from the package name through AppUidTable when the rule is constructed, so the table
 * must already be initialised. A found uid takes precedence over an address.
 */
package com.lenovo.leos.appstore.badboy.iptables;

import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.LogHelper;

public class BlockIptablesRule implements IptablesRule {
    private static final String TAG = "BlockIptablesRule";
    /**
     * Shared line ending: jump to badboy-reject, and if that command fails, echo and exit with
     * status 7.
     */
    private static final String COMMAND_REJECT = " -j badboy-reject || ($ECHO exit 7 && exit 7)\n";
    private Integer mUid;
    private String mIp;
    private String mMode;

    /**
     * The uid lookup runs even when only an address is given. A null name simply finds no uid, but
     * an empty table is still reloaded first.
     */
    public BlockIptablesRule(String packageName, String remoteAddress, String mode) {
        mUid = AppUidTable.getInstance().lookupUid(packageName);
        LogHelper.d(TAG, "found uid: " + mUid + " for package name: " + packageName);
        mIp = remoteAddress;
        mMode = mode;
    }

    /**
     * Wraps the address in single quotes, escaping inner quotes, so the shell reads it as one
     * word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Matches by destination with -d. For example, mode 3G gives a single line appended to
     * badboy-3g-out.
     */
    private String ipToCommand() {
        String ip = shellQuote(mIp);

        StringBuilder _3gBuilder = new StringBuilder();
        _3gBuilder.append("$IPTABLES -A badboy-3g-out -d ")
                .append(ip)
                .append(COMMAND_REJECT);

        StringBuilder wifiBuilder = new StringBuilder();
        wifiBuilder.append("$IPTABLES -A badboy-wifi-out -d ")
                .append(ip)
                .append(COMMAND_REJECT);

        if (mMode.equals(MODE_WIFI)) {
            return wifiBuilder.toString();
        } else if (mMode.equals(MODE_3G)) {
            return _3gBuilder.toString();
        } else if (mMode.equals(MODE_ALL)) {
            _3gBuilder.append(wifiBuilder);
            return _3gBuilder.toString();
        }

        return null;
    }

    /**
     * Matches by socket owner with --uid-owner. The uid is a number, so it is not quoted. An
     * unknown mode returns null.
     */
    private String packageToCommand() {
        StringBuilder _3gBuilder = new StringBuilder();
        _3gBuilder.append("$IPTABLES -A badboy-3g-out ")
                .append("-m owner --uid-owner ").append(mUid)
                .append(COMMAND_REJECT);

        StringBuilder wifiBuilder = new StringBuilder();
        wifiBuilder.append("$IPTABLES -A badboy-wifi-out ")
                .append("-m owner --uid-owner ").append(mUid)
                .append(COMMAND_REJECT);

        if (mMode.equals(MODE_WIFI)) {
            return wifiBuilder.toString();
        } else if (mMode.equals(MODE_3G)) {
            return _3gBuilder.toString();
        } else if (mMode.equals(MODE_ALL)) {
            _3gBuilder.append(wifiBuilder);
            return _3gBuilder.toString();
        }

        return null;
    }

    /**
     * A rule is valid when a uid was found or an address is set. RuleResponse drops package rules
     * that fail this check.
     */
    public boolean isValid() {
        return mUid != null || TextUtils.isEmpty(mIp) == false;
    }

    @Override
    public String toIptablesCommand() {
        // The uid is checked first, so a rule with both a uid and an address blocks only the app.
        if (mUid != null) {
            return packageToCommand();
        } else if (!TextUtils.isEmpty(mIp)) {
            return ipToCommand();
        }

        return null;
    }
}
