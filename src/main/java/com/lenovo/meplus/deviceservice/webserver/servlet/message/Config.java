/*
 * Holds app-wide constants (version string and code, Android API levels) and one direct byte
 * buffer that every caller shares.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import android.content.Context;
import android.os.Build;

import java.nio.ByteBuffer;

public abstract class Config {
    
    public final static String VERSION_STRING = "2.1221.0";
    
    public final static int VERSION_CODE = 1221;

    public final static int ANDROID_2_3_3 = 10;

    public final static int ANDROID_4_0 = 14;
    
    public final static int ANDROID_4_1 = 16;
    
    public final static int ANDROID_4_2 = 17;
    
    public final static int SDK_VERSION = Build.VERSION.SDK_INT;
    
    public final static int DEFAULT_BUFFER_SIZE = 800000;
    
    public static Context sContext = null;
    
    /**
     * Allocated once, at class load, as 800000 direct bytes; every caller gets this same instance,
     * so they share its position and limit.
     */
    private static ByteBuffer sByteBuffer = ByteBuffer.allocateDirect(DEFAULT_BUFFER_SIZE);
    
    public static ByteBuffer getByteBuffer() {
        return sByteBuffer;
    }
}
