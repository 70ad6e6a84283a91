/*
 * Pairs an emulated flag with a path as given to the constructor; isFuse returns (false, null)
 * when it finds no emulated volume.
 */
package com.lenovo.cleanmanager.filesystem;

public class myStorageVolume {
    private boolean isfuse = false;
    String path = null;
    
    public myStorageVolume(boolean isfuse,String path) {
    	this.isfuse = isfuse;
    	this.path = path;
    }

    public boolean fuse() {
    	return isfuse;
    }
    
    public String getPath() {
    	return path;
    }
}
