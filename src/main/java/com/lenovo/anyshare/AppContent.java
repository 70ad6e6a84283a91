package com.lenovo.anyshare;

/** An app as content: its APK file with the package name and version it holds. */
public class AppContent extends MediaItem {
    private final String packageName;
    private final int versionCode;

    public AppContent(String name, String path, long size, String packageName, int versionCode) {
        super(ContentType.APP, name, path, size);
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getId() {
        return packageName;
    }
}
