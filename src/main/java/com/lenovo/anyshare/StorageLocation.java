/*
 * Maps fixed integer codes to storage locations and back through a SparseArray filled once when
 * the enum class initializes.
 */
package com.lenovo.anyshare;

import android.util.SparseArray;

public enum StorageLocation {
    UNKNOWN(0),
    SYSTEM(1),
    SDCARD(2),
    ZIP(3);

    private static SparseArray codeToLocation;
    private int code;

    StorageLocation(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public static StorageLocation fromCode(int code) {
        // Codes outside 0 to 3 return null, not UNKNOWN.
        return (StorageLocation) codeToLocation.get(code);
    }

    static {
        codeToLocation = new SparseArray();
        for (StorageLocation location : values()) {
            codeToLocation.put(location.code, location);
        }
    }
}
