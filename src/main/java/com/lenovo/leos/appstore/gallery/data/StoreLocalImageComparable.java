/*
 * Wraps a StoreLocalImage so a list of them can be sorted by last-modified time and searched by
 * equality, with equals and hashCode delegating to the wrapped image.
 */
package com.lenovo.leos.appstore.gallery.data;

class StoreLocalImageComparable implements Comparable<StoreLocalImageComparable> {

    final StoreLocalImage storeLocalImage;

    StoreLocalImageComparable(StoreLocalImage storeLocalImage) {
        this.storeLocalImage = storeLocalImage;
    }

    // newest first
    @Override
    public int compareTo(StoreLocalImageComparable another) {
        // A null other, or one wrapping nothing, sorts after this one; a null wrapped image here
        // sorts this one after the other.
        if (another == null || another.storeLocalImage == null) {
            return -1;
        }
        int compare = 1;
        long diff;
        if (storeLocalImage != null) {
            diff = storeLocalImage.getLastModified()
                    - another.storeLocalImage.getLastModified();
            // Maps the long difference to its sign rather than casting it to int, which could
            // overflow. Example: 2000 against 1000 gives -1, which puts the newer one first.
            if (diff > 0) {
                compare = -1;
            } else if (diff < 0) {
                compare = 1;
            } else {
                compare = 0;
            }
        }
        return compare;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof StoreLocalImageComparable) {
            StoreLocalImage other = ((StoreLocalImageComparable) o).getWallpaper();
            return storeLocalImage == null ? other == null : storeLocalImage.equals(other);
        }
        return false;
    }

    public StoreLocalImage getWallpaper() {
        return storeLocalImage;
    }

    @Override
    public int hashCode() {
        if (storeLocalImage == null) {
            return 0;
        }
        return storeLocalImage.hashCode();
    }

}
