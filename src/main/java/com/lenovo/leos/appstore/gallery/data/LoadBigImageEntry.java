/*
 * Mutable holder pairing an image Path with a rotation value; both are given to the constructor
 * and can be replaced later through setters.
 */
package com.lenovo.leos.appstore.gallery.data;

public class LoadBigImageEntry {

    private Path filePath;

    private int rotation;

    public LoadBigImageEntry(Path filePath, int rotation) {
        this.rotation = rotation;
        this.filePath = filePath;
    }

    public Path getPath() {
        return filePath;
    }

    public int getRotation() {
        return rotation;
    }

    public void setPath(Path filePath) {
        this.filePath = filePath;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
