package com.lenovo.anyshare;

public interface IconCallback {
    
    /**
     * 
     * @param path the loaded icon, or null if none was loaded
     * @param iconMD5 the icon's hash in upper case, or null
     */
    void onIconLoaded(String path, String iconMD5);
}
