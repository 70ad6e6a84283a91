/*
 * Declares string key-value settings access: read, write or remove one key, or fetch all.
 */
package org.velverex;

import java.util.Map;

public interface SettingsStore {

    String getSetting(String key);

    void putSetting(String key, String value);

    void removeSetting(String key);

    Map<String, String> getSettings();
}
