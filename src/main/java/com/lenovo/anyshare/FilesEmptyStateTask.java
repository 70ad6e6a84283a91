/*
 * An error callback that switches a FilesView between its file content and its progress indicator,
 * based on the empty flag fixed at construction.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.file.FilesView;

public class FilesEmptyStateTask extends ErrorCallback {
    final FilesView view;
    final boolean empty;

    public FilesEmptyStateTask(FilesView view, boolean empty) {
        this.view = view;
        this.empty = empty;
    }

    @Override
    public void applyEmptyState(Exception e) {
        // When empty is true, the file_content view is shown (0 is VISIBLE) and progress is hidden
        // (8 is GONE); false does the reverse. The exception argument is not read.
        this.view.findViewById(ResourceHelper.getResId(FilesView.getAppContext(this.view), "id", "file_content")).setVisibility(this.empty ? 0 : 8);
        FilesView.getProgressView(this.view).setVisibility(this.empty ? 8 : 0);
    }
}
