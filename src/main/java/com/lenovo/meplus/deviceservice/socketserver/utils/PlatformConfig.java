/*
 * Probes the device once, at class initialization, for vendor platform classes and feature
 * switches and exposes the results as constants. Each probe loads a class by name and, for Gemini
 * and EMMC, reads a static boolean field from it; a missing class or field is logged and yields
 * false. The four feature flags are plain mutable switches that start false.
 */
package com.lenovo.meplus.deviceservice.socketserver.utils;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

public abstract class PlatformConfig {
    /**
     * Must stay declared first: static initializers run in textual order, so the probes below read
     * sdkVersion and would see 0 if it came after them.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final boolean mtkPlatform = hasMtkPlatform();
    public static final boolean mtkGemini = hasMtkGemini();
    public static final boolean mtkEmmc = hasMtkEmmc();
    public static final boolean mtkStorageEx = hasMtkStorageEx();

    public static boolean featureFlagOne = false;
    public static boolean featureFlagTwo = false;
    public static boolean featureFlagThree = false;
    public static boolean featureFlagFour = false;

    public static boolean hasMtkStorageEx() {
        boolean ret = false;
        try {
            // Class.forName throws rather than returning null, so a missing class reaches the
            // catch and the result stays false.
            Class<?> mtkStorageExClass = Class.forName("com.mediatek.storage.StorageManagerEx");
            if (mtkStorageExClass != null) {
                ret = true;
            } else {
                ret = false;
            }
            Log.i("PlatformConfig", "getMTKStorageManagerExSupport result:" + ret);
        } catch (Exception e) {
            Log.i("PlatformConfig", "getMTKStorageManagerExSupport Not Find Class");
            Log.i("PlatformConfig", e.toString());
        }
        return ret;
    }

    private static boolean hasMtkPlatform() {
        boolean ret = false;
        try {
            Class<?> featureOptionClass = null;
            // The feature-option class is loaded from a different package below SDK 16.
            if (sdkVersion >= 16) {
                featureOptionClass = Class
                        .forName("com.mediatek.common.featureoption.FeatureOption");
            } else {
                featureOptionClass = Class.forName("com.mediatek.featureoption.FeatureOption");
            }
            if (featureOptionClass != null) {
                ret = true;
            } else {
                ret = false;
            }
            Log.i("PlatformConfig", "getMTKPlatformSupport result:" + ret);
        } catch (Exception e) {
            Log.i("PlatformConfig", "getMTKPlatformSupport Not Find Class");
            Log.i("PlatformConfig", e.toString());
        }
        return ret;
    }

    private static boolean hasMtkGemini() {
        boolean ret = false;
        try {
            // From SDK 19 on the probe is skipped and Gemini support is reported as false.
            if (sdkVersion < 19) {
                Class<?> featureOptionClass = null;
                if (sdkVersion >= 16) {
                    featureOptionClass = Class
                            .forName("com.mediatek.common.featureoption.FeatureOption");
                } else {
                    featureOptionClass = Class.forName("com.mediatek.featureoption.FeatureOption");
                }
                Field field = featureOptionClass
                        .getField("MTK_GEMINI_SUPPORT");
                // The field is static, so the object passed to getBoolean is ignored.
                ret = field.getBoolean(featureOptionClass);
                Log.i("PlatformConfig", "getMTKGeminiSupport result:" + ret);
            }
        } catch (Exception e) {
            Log.i("PlatformConfig", "getMTKGeminiSupport Not Find Class");
            Log.i("PlatformConfig", e.toString());
        }
        return ret;
    }

    private static boolean hasMtkEmmc() {
        boolean ret = false;
        try {
            Class<?> featureOptionClass = null;
            if (sdkVersion >= 16) {
                featureOptionClass = Class
                        .forName("com.mediatek.common.featureoption.FeatureOption");
            } else {
                featureOptionClass = Class.forName("com.mediatek.featureoption.FeatureOption");
            }
            Field field = featureOptionClass
                    .getField("MTK_EMMC_SUPPORT");
            // A class without MTK_EMMC_SUPPORT throws NoSuchFieldException, which also gives
            // false.
            ret = field.getBoolean(featureOptionClass);
            Log.i("PlatformConfig", "getMTKEMMCSupport result:" + ret);
        } catch (Exception e) {
            Log.i("PlatformConfig", "getMTKEMMCSupport Not Find Class");
            Log.i("PlatformConfig", e.toString());
        }
        return ret;
    }
}
