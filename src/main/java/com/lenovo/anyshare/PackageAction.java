/*
 * Lists the kinds of package operation, each with an int code. When the enum loads, a static map
 * keyed by those codes is filled from values() in declaration order.
 */
package com.lenovo.anyshare;

import android.util.SparseArray;

public enum PackageAction {
    NONE(0),
    INSTALL(0),
    UNINSTALL(1),
    RUNCOMMAND(2);

    private int code;

    private static SparseArray codeMap = new SparseArray();

    static {
        for (PackageAction act : values()) {
            codeMap.put(act.code, act);
        }
    }

    PackageAction(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
