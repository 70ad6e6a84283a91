package com.lenovo.leos.appstore.badboy.iptables;

/**
 * Renders a rule as shell iptables lines; the accepted modes are WIFI, 3G and ALL.
 */
public interface IptablesRule {
    String MODE_WIFI = "WIFI";
    String MODE_3G = "3G";
    String MODE_ALL = "ALL";

    String toIptablesCommand();
}
