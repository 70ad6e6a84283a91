package com.lenovo.lps.reaper.sdk.api;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Numbered event parameters (slot to key and value) plus named extras. */
public class ParamMap {

    private final TreeMap<Integer, String[]> params = new TreeMap<Integer, String[]>();
    private final Map<String, String> extras = new HashMap<String, String>();

    public boolean put(int index, String key, String value) {
        if (key == null) {
            return false;
        }
        params.put(index, new String[] {key, value});
        return true;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : params.values()) {
            sb.append(kv[0]).append('=').append(kv[1]).append(';');
        }
        return sb.append(extras).toString();
    }
}
