/*
 * Loads a folder into a FilesView in two phases that share the fields files and loadedItems.
 * loadFiles picks the current folder, asks the view's content source to load its children, and
 * collects the folder's ancestors for the path menu. onLoadFinished then copies those results into
 * the view's lists and adapters and sets the info, progress and menu views. onLoadFinished only
 * reads what loadFiles stored, so it depends on loadFiles having run first. A null target means
 * the root folder: with refresh set, packages are reloaded and the root is fetched again; without
 * it, the cached root is reused.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

import com.lenovo.anyshare.content.file.FilesView;

import java.util.ArrayList;
import java.util.List;

public class FilesLoadTask extends BaseTask {
    final FilesView filesView;
    final ContentContainer target;
    /**
     * When true, the root is fetched again and the root's children are reloaded. When false, the
     * cached root is reused and loadChildren is skipped for the root.
     */
    final boolean refresh;
    /**
     * Rows for the file list. loadFiles takes them from the view's list items, or empties them
     * after a ContentException.
     */
    List files;
    /**
     * The ancestors of the current folder, outermost first, which become the path menu entries.
     * The current folder itself is not included.
     */
    List loadedItems;
    /**
     * The list position selected once the load has finished.
     */
    final int position;

    public FilesLoadTask(FilesView filesView, ContentContainer target, boolean refresh, int position) {
        this.filesView = filesView;
        this.target = target;
        this.refresh = refresh;
        this.position = position;
    }

    @Override
    public void loadFiles() {
        try {
            // A null target asks for the root folder, not for a specific folder.
            if (this.target == null) {
                if (this.refresh) {
                    FilePackageLoader.loadPackages(this.filesView.getContext());
                    // Queries the content source for the "/" folder of type FILE and stores it as
                    // the root, so that later non-refresh root loads can reuse it.
                    FilesView.setCurrentFolder(this.filesView, FilesView.getContentSource(this.filesView).getFolder(ContentType.FILE, "/"));
                    FilesView.setRootFolder(this.filesView, FilesView.getCurrentFolder(this.filesView));
                } else {
                    // Takes the cached root without querying the source. It can be null if no
                    // refresh load has ever set it, in which case the block below is skipped.
                    FilesView.setCurrentFolder(this.filesView, FilesView.getRootFolder(this.filesView));
                }
            } else {
                FilesView.setCurrentFolder(this.filesView, this.target);
            }
            if (FilesView.getCurrentFolder(this.filesView) != null) {
                // Children are loaded for any folder other than the root, but for the root only
                // when refresh is set, so a plain return to the root makes no loadChildren call.
                if (!FilesView.getCurrentFolder(this.filesView).isRootFolder() || this.refresh) {
                    FilesView.getContentSource(this.filesView).loadChildren(FilesView.getCurrentFolder(this.filesView));
                }
                this.loadedItems = new ArrayList();
                // Walk up the folder chain until the storage root to build the path items.
                FileFolder folder = (FileFolder) FilesView.getCurrentFolder(this.filesView);
                // The loop stops at a storage root or an unavailable folder. Example: the current
                // folder is b inside a inside storage root r. The first step reaches a and gives
                // [a]; the second reaches r and gives [r, a]; r then ends the loop. If the current
                // folder is itself a storage root, the list stays empty.
                while (!(folder.isStorageRoot() || folder.isUnavailable())) {
                    // The lookup passes the current folder's path and the parent path of the
                    // folder reached so far. The result is cast to FileFolder for the next loop
                    // test.
                    folder = (FileFolder) FilesView.getContentSource(this.filesView).findFolder(FilesView.getCurrentFolder(this.filesView).getPath(), folder.getParentPath());
                    this.loadedItems.add(0, folder);
                }
                this.files = FilesView.getListItems(this.filesView);
            }
        } catch (ContentException e) {
            AppLog.d("UI.FilesView", e.toString());
            FilesView.setCurrentFolder(this.filesView, null);
            if (this.files == null) {
                this.files = new ArrayList();
            }
            if (this.loadedItems == null) {
                this.loadedItems = new ArrayList();
            }
            this.files.clear();
        }
    }

    @Override
    public void onLoadFinished(Exception e) {
        // Replaces the adapter's backing list with the loaded rows and then notifies the adapter,
        // so the list redraws from the new contents.
        FilesView.getFileItems(this.filesView).clear();
        FilesView.getFileItems(this.filesView).addAll(this.files);
        FilesView.getFileAdapter(this.filesView).notifyDataSetChanged();
        // The info text is visible (0) only when the adapter holds no rows; otherwise it is gone
        // (8).
        FilesView.getInfoView(this.filesView).setVisibility(FilesView.getFileAdapter(this.filesView).isEmpty() ? 0 : 8);
        // Only true when the current folder is a FileFolder marked unavailable and the list is
        // empty. A null folder, a folder of another type, or an available folder gives false.
        boolean showInfo = (FilesView.getCurrentFolder(this.filesView) == null || !(FilesView.getCurrentFolder(this.filesView) instanceof FileFolder) || !((FileFolder) FilesView.getCurrentFolder(this.filesView)).isUnavailable()) ? false : FilesView.getFileAdapter(this.filesView).isEmpty();
        if (showInfo) {
            TextView infoView = FilesView.getInfoView(this.filesView);
            int i;
            // Picks the message text. The anyshare_content_file_info string is used when
            // ContentActions.isAvailable returns true, otherwise the sdcard-unavailable string.
            // The two lookups resolve against different contexts of the view.
            if (ContentActions.isAvailable(FilesView.getViewContext(this.filesView))) {
                i = ResourceHelper.getResId(FilesView.getHostContext(this.filesView), "string", "anyshare_content_file_info");
            } else {
                i = ResourceHelper.getResId(FilesView.getParentContext(this.filesView), "string", "anyshare_content_sdcard_unavailable");
            }
            infoView.setText(i);
        }
        FilesView.getProgressView(this.filesView).setVisibility(8);
        // Restores the list position passed in at construction.
        FilesView.getFileListView(this.filesView).setSelection(this.position);
        // Replaces the path items with the ancestor chain and hands that same list to the menu
        // adapter, which FilesItemClickListener then indexes by tapped position.
        FilesView.getPathItems(this.filesView).clear();
        FilesView.getPathItems(this.filesView).addAll(this.loadedItems);
        FilesView.getMenuAdapter(this.filesView).setItems(FilesView.getPathItems(this.filesView));
        FilesView.getMenuAdapter(this.filesView).notifyDataSetChanged();
        // The path menu is hidden (8) after each load; the path display and file list are then
        // refreshed from the new state.
        FilesView.getMenuListView(this.filesView).setVisibility(8);
        FilesView.refreshPath(this.filesView);
        FilesView.refreshFileListFor(this.filesView, true);
    }
}
