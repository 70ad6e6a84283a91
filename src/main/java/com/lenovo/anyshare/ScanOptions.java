/*
 * Immutable holder for three scan settings, enabled, secure and a label, all fixed at
 * construction.
 */
package com.lenovo.anyshare;

class ScanOptions {
    final boolean enabled;
    final boolean secure;
    final String label;

    public ScanOptions(boolean enabled, boolean secure, String label) {
        this.enabled = enabled;
        this.secure = secure;
        this.label = label;
    }
}
