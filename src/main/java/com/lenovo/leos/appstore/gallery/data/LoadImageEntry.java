/*
 * Mutable holder pairing an image file path string with a rotation value; both are given to the
 * constructor and can be replaced later through setters.
 */
package com.lenovo.leos.appstore.gallery.data;

public class LoadImageEntry {

    private String filePath;

    private int rotation;

    public LoadImageEntry(String filePath, int rotation) {
        this.rotation = rotation;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRotation() {
        return rotation;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
