package com.lenovo.anyshare;

import android.content.Context;
import android.os.Environment;

public class StorageManager2 {

    public static StorageInfo getStorageInfo(Context context) {
        return new StorageInfo(Environment.getExternalStorageDirectory().getName());
    }
}
