/*
 * Wraps a WallPaper so collections can sort it by download date, newest first; equality and hash
 * code come from the wrapped wallpaper.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import com.lenovo.leos.appstore.wallpaper.WallPaper;

/**
 * Orders wallpapers by download date, newest first.
 */
class WallPaperDownloadDateComparable implements Comparable<WallPaperDownloadDateComparable> {

    final WallPaper wallPaper;

    WallPaperDownloadDateComparable(WallPaper wallPaper) {
        this.wallPaper = wallPaper;
    }

    /**
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(WallPaperDownloadDateComparable another) {
        // A null other side, or another with no wallpaper, sorts after this one; a null wallpaper
        // here sorts after any non-null other.
        if (another == null || another.wallPaper == null)
            return -1;

        if (wallPaper != null) {
            long lhs = wallPaper.getDownloadDate();
            long rhs = another.wallPaper.getDownloadDate();

            // Reverses the natural order: lhs 200 and rhs 100 give temp 100 and return -1, so the
            // later date sorts first.
            long temp = lhs - rhs;
            return (temp > 0 ? -1 : (temp < 0 ? 1 : 0));
        }
        return 1;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another)
            return true;

        return (another instanceof WallPaperDownloadDateComparable ? wallPaper
                .equals(((WallPaperDownloadDateComparable) another).getWallPaper())
                : false);
    }

    @Override
    public int hashCode() {
        return wallPaper == null ? 0 : wallPaper.hashCode();
    }

    public WallPaper getWallPaper() {
        return wallPaper;
    }

}
