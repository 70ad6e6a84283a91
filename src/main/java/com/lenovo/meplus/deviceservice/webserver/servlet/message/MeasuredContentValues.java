/*
 * Wraps a ContentValues and keeps a running size estimate beside it, so measure() returns the
 * total without walking the entries. Each put adds the key and value cost for a new key, or the
 * difference between the new and old value cost for an existing key. Changes made directly through
 * getValues() do not update the estimate.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import android.content.ContentValues;

public class MeasuredContentValues {

    private final ContentValues mContentValues;

    /**
     * Starts at 4 with no entries, and clear() resets it to 4.
     */
    private int mParcelSize;

    public MeasuredContentValues() {
        this(8);
    }

    public MeasuredContentValues(int size) {
        mContentValues = new ContentValues(size);
        mParcelSize = 4;
    }

    public void clear() {
        mContentValues.clear();
        mParcelSize = 4;
    }

    public ContentValues getValues() {
        return mContentValues;
    }

    public int measure() {
        return mParcelSize;
    }

    public int measureValue(Integer value) {
        return value == null ? 4 : 8;
    }

    public int measureValue(Long value) {
        return value == null ? 4 : 12;
    }

    public int measureValue(String value) {
        // Example: a five-character string gives (5 / 2 + 3) * 4 = (2 + 3) * 4 = 20, because
        // integer division drops the half; null gives 4.
        return value == null ? 4 : (((value.length() / 2) + 3) * 4);
    }

    public int measureValue(byte[] value) {
        // Example: a 10-byte array gives 8 + 10 = 18.
        return value == null ? 4 : (8 + value.length);
    }

    public void put(String key, Integer value) {
        // A new key also pays for the key string, measured like a string value; an existing key
        // only swaps the old value's cost for the new one.
        if (!mContentValues.containsKey(key)) {
            mParcelSize += measureValue(key) + measureValue(value);
        } else {
            Integer oldValue = mContentValues.getAsInteger(key);
            mParcelSize += (measureValue(value) - measureValue(oldValue));
        }
        // The estimate is adjusted before this put so the old value can still be read for the
        // difference.
        mContentValues.put(key, value);
    }

    public void put(String key, Long value) {
        if (!mContentValues.containsKey(key)) {
            mParcelSize += measureValue(key) + measureValue(value);
        } else {
            Long oldValue = mContentValues.getAsLong(key);
            mParcelSize += (measureValue(value) - measureValue(oldValue));
        }
        mContentValues.put(key, value);
    }

    public void put(String key, String value) {
        if (!mContentValues.containsKey(key)) {
            mParcelSize += measureValue(key) + measureValue(value);
        } else {
            String oldValue = mContentValues.getAsString(key);
            mParcelSize += (measureValue(value) - measureValue(oldValue));
        }
        mContentValues.put(key, value);
    }

    public void put(String key, byte[] value) {
        if (!mContentValues.containsKey(key)) {
            mParcelSize += measureValue(key) + measureValue(value);
        } else {
            byte[] oldValue = mContentValues.getAsByteArray(key);
            mParcelSize += (measureValue(value) - measureValue(oldValue));
        }
        mContentValues.put(key, value);
    }
}
