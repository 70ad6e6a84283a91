package com.lenovo.anyshare;

import java.io.File;
import java.util.List;

/** Reads a folder for the file browser, then lists it from the given position. */
class LoadFolderTask extends AsyncTask2 {
    final FileBrowserDialog dialog;
    final ContentContainer folder;
    final int position;
    List items;

    LoadFolderTask(FileBrowserDialog dialog, ContentContainer folder, int position) {
        this.dialog = dialog;
        this.folder = folder;
        this.position = position;
    }

    @Override
    public void doInBackground() {
        dialog.currentFolder = folder;
        items = dialog.buildItems();
    }

    @Override
    public void callback(Exception error) {
        dialog.files.clear();
        if (items != null) {
            dialog.files.addAll(items);
        }
        dialog.fileAdapter.notifyDataSetChanged();
        dialog.list.setSelection(position);
        if (dialog.history != null && folder instanceof FileFolder) {
            // The path bar names the folders from the top down to this one.
            dialog.history.clear();
            String parent = ((FileFolder) folder).getParentPath();
            for (File dir = parent == null ? null : new File(parent); dir != null && dir.getParentFile() != null;
                    dir = dir.getParentFile()) {
                dialog.history.add(0, new FileFolder(dir));
            }
            dialog.updatePathLabel();
        }
    }
}
