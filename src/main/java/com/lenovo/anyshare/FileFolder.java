package com.lenovo.anyshare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A folder of this phone's storage; its folders and files are read from disk each time they are asked for. */
public class FileFolder extends ContentContainer {
    private final File dir;

    public FileFolder(File dir) {
        super(dir.getPath().equals("/") ? "/" : dir.getName(), new ArrayList<MediaItem>());
        this.dir = dir;
    }

    @Override
    public List<ContentContainer> getContainers() {
        List<ContentContainer> folders = new ArrayList<ContentContainer>();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                folders.add(new FileFolder(files[i]));
            }
        }
        return folders;
    }

    @Override
    public List<MediaItem> getItems() {
        List<MediaItem> items = new ArrayList<MediaItem>();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                items.add(new MediaItem(ContentType.FILE, files[i].getName(), files[i].getPath(), files[i].length()));
            }
        }
        return items;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.FILE;
    }

    public boolean isRoot() {
        return dir.getParentFile() == null;
    }

    public boolean isUnderRoot() {
        return !isRoot() && dir.getParentFile().getParentFile() == null;
    }

    public String getParentPath() {
        return dir.getParent();
    }
}
