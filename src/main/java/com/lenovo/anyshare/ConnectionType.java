/*
 * Enumerates connection kinds, each carrying a lower-case label that toString returns instead of
 * the constant name.
 */
package com.lenovo.anyshare;

import java.util.HashMap;
import java.util.Map;

public enum ConnectionType {
    UNKNOWN("unknown"),
    AP("ap"),
    LAN("lan"),
    WIDI("widi");

    private String label;
    private static final Map typeByName = new HashMap();

    static {
        // Runs after every constant exists, so each label maps to its own constant.
        for (ConnectionType t : ConnectionType.values()) {
            typeByName.put(t.label, t);
        }
    }

    ConnectionType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
