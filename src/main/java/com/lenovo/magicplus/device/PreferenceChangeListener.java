/*
 * Holds a DeviceHelper reference and implements the preference change callback, but the callback
 * body is empty, so a preference change has no effect through this class.
 */
package com.lenovo.magicplus.device;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        final DeviceHelper listener;

        PreferenceChangeListener(DeviceHelper listener)
        {
            this.listener = listener;
        }
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences prefs,
                String key
        )
        {
        }
    }
