/*
 * Holds one downloaded rule set and renders it as a shell script that runs an iptables binary from
 * the app's bin directory. toIptablesCommand sets the shell variables, then flushes and deletes
 * every badboy chain. It then rebuilds the output chains for block rules and the input chains for
 * bandwidth rules, and ends by echoing exit 0. toClearCommand emits only the variables and the
 * teardown. Guarded build steps echo and exit with a code from 2 to 7 that marks the failing
 * stage. The version, interval, valid time and raw bytes travel with the rules as metadata.
 */
package com.lenovo.leos.appstore.badboy.iptables;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class IptablesRuleSet implements IptablesRule {
    private static final String TAG = "IptablesRuleSet";

    /**
     * A trailing + is an iptables wildcard, so wlan+ matches wlan0, wlan1 and so on.
     */
    private static final String[] ITFS_WIFI = {"tiwlan+","wlan+","eth+","ra+"};
    private static final String[] ITFS_3G = {"rmnet+","pdp+","ppp+","uwbr+","wimax+","vsnet+","ccmni+","usb+"};

    /**
     * These are only initial StringBuilder capacities; the builders grow past them as needed.
     */
    private static final int INIT_CLEAN_COMMAND_LENGTH = 512;
    private static final int INIT_APPLY_COMMAND_LENGTH = 4096;

    private String mVersion;
    private int mInterval;
    private int mValidTime;

    private List<BlockIptablesRule> mBlockRules = new ArrayList<BlockIptablesRule>();
    private List<BandwidthIptablesRule> mBandWidthRules = new ArrayList<BandwidthIptablesRule>();

    private String mBinDir;

    /**
     * Stays null until setRuleBytes is called, which must happen before getRuleBytes.
     */
    private byte[] ruleBytes;

    public IptablesRuleSet(String binDir) {
        mBinDir = binDir;
    }

    /**
     * Flushes before deleting, because iptables -X refuses a chain that still holds rules or is
     * still referenced. The chains are therefore emptied and unhooked from INPUT and OUTPUT first.
     * Unlike the build steps, these lines carry no exit guard.
     */
    private void cleanRules(StringBuilder builder) {
        builder.append("# Flush existing rules\n")
                .append("$IPTABLES -F badboy\n")
                .append("$IPTABLES -F badboy-3g-in\n")
                .append("$IPTABLES -F badboy-wifi-in\n")
                .append("$IPTABLES -F badboy-3g-out\n")
                .append("$IPTABLES -F badboy-wifi-out\n")
                .append("$IPTABLES -F badboy-reject\n")
                        // Remove the badboy chains from the INPUT and OUTPUT chains
                .append("$IPTABLES -D OUTPUT -j badboy\n")
                .append("$IPTABLES -D INPUT -j badboy\n")
                        // Delete the badboy chains
                .append("$IPTABLES -X badboy\n")
                .append("$IPTABLES -X badboy-3g-in\n")
                .append("$IPTABLES -X badboy-wifi-in\n")
                .append("$IPTABLES -X badboy-3g-out\n")
                .append("$IPTABLES -X badboy-wifi-out\n")
                .append("$IPTABLES -X badboy-reject\n");
    }

    /**
     * Runs only when bandwidth rules exist. It creates badboy and the two input chains and inserts
     * a jump to badboy at the top of INPUT (exit 2). It then routes each 3G and Wi-Fi interface to
     * its input chain (exit 3) and appends each rule's lines. The --new lines are unguarded, so
     * --new badboy failing after the block section made that chain does not trigger an exit code.
     */
    private StringBuilder generateBandwidthCommand(StringBuilder builder) {
        if (mBandWidthRules.size() == 0) {
            // no bandwidth rules
            return builder;
        }

        builder.append("# Create the badboy chains if necessary\n")
                .append("$IPTABLES --new badboy\n")
                .append("$IPTABLES --new badboy-3g-in\n")
                .append("$IPTABLES --new badboy-wifi-in\n")
                .append("# Add badboy chain to OUTPUT and INPUT chain if necessary\n")
                .append("$IPTABLES -I INPUT -j badboy || ($ECHO exit 2 && exit 2)\n");

        builder.append("# INPUT rules (per interface)\n");

        for (String itf : ITFS_3G) {
            builder.append("$IPTABLES -A badboy -i ").append(itf)
                    .append(" -j badboy-3g-in || ($ECHO exit 3 && exit 3)\n");
        }

        for (String itf : ITFS_WIFI) {
            builder.append("$IPTABLES -A badboy -i ").append(itf)
                    .append(" -j badboy-wifi-in || ($ECHO exit 3 && exit 3)\n");
        }

        builder.append("# bandwidth rules \n");
        for (BandwidthIptablesRule rule : mBandWidthRules) {
            String command = rule.toIptablesCommand();
            if (command != null) {
                builder.append(command);
            }
        }

        return builder;
    }

    /**
     * The output counterpart, using exit codes 5 and 6 plus 7 from the rules themselves. The
     * badboy-reject chain holds a single REJECT target, and every block rule jumps to it.
     */
    private StringBuilder generateBlockCommand(StringBuilder builder) {
        if (mBlockRules.size() == 0) {
            // no block rules
            return  builder;
        }

        builder.append("# Create the badboy chains if necessary\n")
                .append("$IPTABLES --new badboy\n")
                .append("$IPTABLES --new badboy-3g-out\n")
                .append("$IPTABLES --new badboy-wifi-out\n")
                .append("$IPTABLES --new badboy-reject\n")
                .append("# Add badboy chain to OUTPUT and INPUT chain if necessary\n")
                .append("$IPTABLES -I OUTPUT -j badboy || ($ECHO exit 5 && exit 5)\n");

        builder.append("# Create the reject rule \n")
                .append("$IPTABLES -A badboy-reject -j REJECT || ($ECHO exit 5 && exit 5)\n");

        builder.append("# OUTPUT rules (per interface)\n");


        for (String itf : ITFS_3G) {
            builder.append("$IPTABLES -A badboy -o ").append(itf)
                    .append(" -j badboy-3g-out || ($ECHO exit 6 && exit 6)\n");
        }

        for (String itf : ITFS_WIFI) {
            builder.append("$IPTABLES -A badboy -o ").append(itf)
                    .append(" -j badboy-wifi-out || ($ECHO exit 6 && exit 6)\n");
        }

        builder.append("# block rules \n");
        for (BlockIptablesRule rule : mBlockRules) {
            String command = rule.toIptablesCommand();
            if (command != null) {
                builder.append(command);
            }

        }
        return builder;
    }

    /**
     * Written first so every later line can use $IPTABLES and $ECHO. For example, a bin dir of
     * /x/app_bin gives IPTABLES=/x/app_bin/iptables_armv5.
     */
    private StringBuilder generateEnvironment(StringBuilder builder) {
        String iptablePath = mBinDir + "/iptables_armv5";
        LogHelper.d(TAG, "iptablePath: " + iptablePath);

        builder.append("IPTABLES=" + iptablePath + "\n")
                .append("ECHO=echo\n");

        return builder;
    }

    public void addBandWidthRule(BandwidthIptablesRule rule) {
        mBandWidthRules.add(rule);
    }

    public void addBlockRule(BlockIptablesRule rule) {
        mBlockRules.add(rule);
    }

    public int getInterval() {
        return mInterval;
    }

    public byte[] getRuleBytes() {
        // Returns a copy, so callers cannot change the stored bytes.
        return ruleBytes.clone();
    }

    public int getValidTime() {
        return mValidTime;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * RuleResponse clamps the interval to at least 1 before calling this; the setter itself checks
     * nothing.
     */
    public void setInterval(int seconds) {
        mInterval = seconds;
    }

    /**
     * Stores a copy of the given bytes. A null argument throws NullPointerException.
     */
    public void setRuleBytes(byte[] bytes) {
        ruleBytes = bytes.clone();
    }

    public void setValidTime(int timestamp) {
        mValidTime = timestamp;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Builds the teardown script on its own. Use it to remove rules, since toIptablesCommand
     * returns null for an empty set.
     */
    public String toClearCommand() {
        StringBuilder clearBuilder = new StringBuilder(INIT_CLEAN_COMMAND_LENGTH);

        generateEnvironment(clearBuilder);
        cleanRules(clearBuilder);
        clearBuilder.append("$ECHO exit 0\n");
        return clearBuilder.toString();
    }

    @Override
    public String toIptablesCommand() {
        // With no rules of either kind there is nothing to apply, so no script is built.
        if (mBlockRules.size() == 0 && mBandWidthRules.size() == 0) {
            LogHelper.d(TAG, "Not found any rules.");
            return null;
        }

        StringBuilder builder = new StringBuilder(INIT_APPLY_COMMAND_LENGTH);

        generateEnvironment(builder);
        cleanRules(builder);
        // The block section runs before the bandwidth section, so when both exist the chain badboy
        // is created by the first and shared by the second.
        generateBlockCommand(builder);
        generateBandwidthCommand(builder);
        builder.append("$ECHO exit 0\n");

        return builder.toString();
    }

}
