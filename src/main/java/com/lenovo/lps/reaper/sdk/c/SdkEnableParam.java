/*
 * Holds the SDKEnable flag, which is true by default and after reset.
 */
package com.lenovo.lps.reaper.sdk.c;

import com.lenovo.lps.reaper.sdk.f.Logger2;

class SdkEnableParam implements ConfigItem {

    private static final String tag = SdkEnableParam.class.getSimpleName();

    private boolean enabled = true;

    @Override
    public void reset() {
        enabled = true;
    }

    @Override
    public void update(String key, String value) {
        try {
            // Only the string true, ignoring case, keeps the flag on. Every other value, null
            // included, sets it to false, so a malformed value turns it off instead of being
            // ignored.
            enabled = Boolean.parseBoolean(value);
            Logger2.info(tag, key + ":" + enabled);
        } catch (Exception e) {
            Logger2.error(tag, e.getMessage(), e);
        }
    }

    @Override
    public boolean handlesKey(String key) {
        return "SDKEnable".equals(key);
    }

    public boolean getEnabled() {
        return enabled;
    }
}
