/*
 * Handles taps on a FilesView's path list. The tapped position indexes the view's path items, and
 * that folder is opened through FilesView.navigateToFolder.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.anyshare.content.file.FilesView;

public class FilesItemClickListener implements AdapterView.OnItemClickListener {
    final FilesView view;

    public FilesItemClickListener(FilesView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position must fall inside the path items list, which FilesLoadTask.onLoadFinished
        // refills with the ancestor folders after each load.
        FilesView.navigateToFolder(this.view, (ContentContainer) FilesView.getPathItems(this.view).get(position));
    }
}
