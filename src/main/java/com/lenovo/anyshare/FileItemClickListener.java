package com.lenovo.anyshare;

import android.view.View;
import android.widget.AdapterView;

/** A folder tapped in the file browser opens in it; a file opens in the app that views it. */
class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileBrowserDialog dialog;

    FileItemClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Object item = dialog.files.get(position);
        if (item instanceof ContentContainer) {
            ContentContainer folder = (ContentContainer) item;
            FileBrowserDialog.showFolder(dialog, folder, 0, folder.getContentType());
        } else {
            MediaItem media = (MediaItem) item;
            ContentActions.open(dialog.getActivity(), media.getContentType(), OpenMode.RAW, media.getId());
        }
    }
}
