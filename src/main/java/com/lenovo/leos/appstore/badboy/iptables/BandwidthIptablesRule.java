/*
 * Renders one server address and rate as iptables lines. They accept packets from that address up
 * to the rate and drop the rest, on the 3G input chain, the Wi-Fi input chain, or both.
 */
package com.lenovo.leos.appstore.badboy.iptables;

public class BandwidthIptablesRule implements IptablesRule {
    private String mIp;
    private int mBandwidth;
    private String mMode;

    public BandwidthIptablesRule(String ip, int bandwidth, String mode) {
        mIp = ip;
        mBandwidth = bandwidth;
        mMode = mode;
    }

    /**
     * Wraps the value in single quotes and rewrites each inner quote as '\'' so the shell reads
     * the address as one literal word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public String toIptablesCommand() {
        String ip = shellQuote(mIp);

        // Each ACCEPT line is appended before its DROP line. Because -A adds at the end, packets
        // within the limit match first and only the excess falls through to DROP. For example, a
        // rate of 50 yields "--limit 50 --limit-burst 50".
        StringBuilder _3gBuilder = new StringBuilder();
        _3gBuilder.append("$IPTABLES -A badboy-3g-in")
                .append(" -s ").append(ip)
                .append(" -m limit --limit ").append(mBandwidth)
                .append(" --limit-burst ").append(mBandwidth)
                .append(" -j ACCEPT || ($ECHO exit 4 && exit 4)\n");

        _3gBuilder.append("$IPTABLES -A badboy-3g-in")
                .append(" -s ").append(ip)
                .append(" -j DROP || ($ECHO exit 4 && exit 4)\n");

        StringBuilder wifiBuilder = new StringBuilder();
        wifiBuilder.append("$IPTABLES -A badboy-wifi-in")
                .append(" -s ").append(ip)
                .append(" -m limit --limit ").append(mBandwidth).append("/s")
                .append(" --limit-burst ").append(mBandwidth)
                .append(" -j ACCEPT || ($ECHO exit 4 && exit 4)\n");

        wifiBuilder.append("$IPTABLES -A badboy-wifi-in")
                .append(" -s ").append(ip)
                .append(" -j DROP || ($ECHO exit 4 && exit 4)\n");

        // The mode must be WIFI, 3G or ALL. Any other value returns null, which the rule set
        // skips.
        if (mMode.equals(MODE_WIFI)) {
            return wifiBuilder.toString();
        } else if (mMode.equals(MODE_3G)) {
            return _3gBuilder.toString();
        } else if (mMode.equals(MODE_ALL)) {
            // ALL emits the 3G lines first, then the Wi-Fi lines.
            _3gBuilder.append(wifiBuilder);
            return _3gBuilder.toString();
        }

        return null;
    }
}
