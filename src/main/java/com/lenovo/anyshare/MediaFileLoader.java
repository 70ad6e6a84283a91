/*
 * Runnable that registers each file's absolute path with ShareManager under the given category,
 * for photo, music or video only.
 */
package com.lenovo.anyshare;

import java.io.File;

class MediaFileLoader implements Runnable {
    final ShareManager manager;
    final ContentType category;
    final File[] files;

    MediaFileLoader(ShareManager manager, ContentType category, File[] files) {
        this.manager = manager;
        this.category = category;
        this.files = files;
    }

    @Override
    public void run() {
        // Any other category does nothing; for these three, files must be non-null and paths are
        // added in array order.
        if (category == ContentType.PHOTO
                || category == ContentType.MUSIC
                || category == ContentType.VIDEO) {
            for (File f : files) {
                ShareManager.addPath(manager, category, f.getAbsolutePath());
            }
        }
    }

}
