/*
 * Loads photo albums and recent photos for a PhotosView and shows them in its expandable list.
 * execute() fetches or reloads the album and item containers through the view's content source and
 * builds the category list with a leading recent folder. callback() feeds the categories to the
 * view and adapter and switches between the list and an info message. If refreshPending became
 * true while the task ran, callback posts the view's refreshRunnable after clearing loading.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;

import com.lenovo.anyshare.content.photo.PhotosView;

import java.util.ArrayList;
import java.util.List;

public class PhotosLoadTask extends BaseTask {
    final PhotosView view;

    final boolean refresh;

    public PhotosLoadTask(PhotosView photosView, boolean refreshing) {
        this.view = photosView;
        this.refresh = refreshing;
    }

    @Override
    public void execute() {
        // Clearing refreshPending at the start means only requests made during this run trigger
        // the follow-up post in callback.
        this.view.refreshPending = false;
        this.view.loading = true;
        try {
            // The first run fetches the albums container; later runs reuse it and reload it only
            // when refresh is true.
            if (PhotosView.getAlbumsContainer(this.view) == null) {
                PhotosView.setAlbumsContainer(this.view,
                    PhotosView.getContentSource(this.view).getContainer(ContentType.PHOTO, "albums"));
            } else if (refresh) {
                PhotosView.getContentSource(this.view).loadContainer(PhotosView.getAlbumsContainer(this.view));
            }
            // Load items in categories.
            for (ContentContainer category : PhotosView.getAlbumsContainer(this.view).getContainers()) {
                // Without refresh, albums already loaded are skipped, so a first open loads each
                // album once and a refresh reloads all of them.
                if (category.isLoaded() && !refresh) {
                    continue;
                }
                PhotosView.getContentSource(this.view).loadContainer(category);
            }

            PhotosView.setCategories(this.view, PhotoHelper.buildCategories(
                PhotosView.getHostContext(this.view), PhotosView.getAlbumsContainer(this.view)));

            if (PhotosView.getItemsContainer(this.view) == null) {
                PhotosView.setItemsContainer(this.view,
                    PhotosView.getContentSource(this.view).getContainer(ContentType.PHOTO, "items"));
            } else if (refresh) {
                PhotosView.getContentSource(this.view).loadContainer(PhotosView.getItemsContainer(this.view));
            }
            
            // Recent Folder.
            List<MediaItem> recentFiles = new ArrayList<MediaItem>();
            // Takes the first non-excluded photos, up to two rows of the adapter's grid: with 4
            // columns the loop stops after 8 photos. Because count is checked only after
            // incrementing, a column count of 0 never matches and every non-excluded photo is
            // taken.
            int count = 0;
            for (MediaItem photo : PhotosView.getItemsContainer(this.view).getItems()) {
                if (PhotoHelper.isExcluded(photo)) {
                    continue;
                }
                recentFiles.add(photo);
                ++count;
                if (count == (PhotosView.getAdapter(this.view).getColumnCount() * 2)) {
                    break;
                }
            }
            if (recentFiles != null && !recentFiles.isEmpty()) {
                // add recent folder.
                PropertyBag meta = new PropertyBag();
                // The recent folder gets category id -1 and an empty path, and is inserted at
                // index 0 so it comes first.
                meta.put("category_id", Integer.valueOf(-1));
                meta.put("name", (Object) PhotosView.getHostContext(this.view).getString(
                    ResourceHelper.getIdentifier(this.view.getContext(), "string", "anyshare_content_recent_photo")));
                meta.put("category_path", (Object) "");
                AppFolder recentFolder = new AppFolder(ContentType.PHOTO, meta);
                recentFolder.setChildren(null, recentFiles);
                PhotosView.getCategories(this.view).add(0, recentFolder);
            }

        } catch (ContentException e) {
            // A content failure drops the albums container so the next run fetches it anew, and
            // makes categories an empty list so callback shows the empty state.
            AppLog.d("UI", e.toString());
            PhotosView.setAlbumsContainer(this.view, null);
            PhotosView.setCategories(this.view, new ArrayList<ContentContainer>());
        }
    }

    @Override
    public void callback(Exception error) {
        // Every category's items are registered with the view before the categories go to the
        // adapter.
        for (ContentContainer category : PhotosView.getCategories(this.view)) {
            this.view.addItems(category.getItems());
        }
        PhotosView.getAdapter(this.view).setData(PhotosView.getCategories(this.view));
        // The empty message depends on storage: unavailable storage shows the sdcard text,
        // otherwise the generic photo info text.
        if (PhotosView.getAdapter(this.view).isEmpty()) {
            String string = "anyshare_content_photo_info";
            Context context = PhotosView.getHostContext(this.view);
            if (!ContentActions.isStorageAvailable(context)) {
                string = "anyshare_content_sdcard_unavailable";
            }
            PhotosView.getInfoView(this.view).setText(
            ResourceHelper.getIdentifier(this.view.getContext(), "string", string));
            PhotosView.getInfoView(this.view).setVisibility(View.VISIBLE);
            PhotosView.getPinnedListView(this.view).setVisibility(View.INVISIBLE);
        } else {
            PhotosView.getInfoView(this.view).setText("");
            PhotosView.getInfoView(this.view).setVisibility(View.INVISIBLE);
            PhotosView.getPinnedListView(this.view).setVisibility(View.VISIBLE);
        }
        PhotosView.getProgressView(this.view).setVisibility(View.GONE);
        // Only a first load auto-expands and selects the first group; a refresh does not touch
        // group selection here.
        if (!refresh) {
            if (PhotosView.getCategories(this.view).size() > 0) {
                // Auto expand first category if not refreshing.
                PhotosView.getPinnedListView(this.view).selectGroup(0);
                PhotosView.getPinnedListView(this.view).getListView().expandGroup(0);
                PhotosView.getPinnedListView(this.view).getListView().setSelectedGroup(0);
            }
        }
        // loading is cleared before refreshPending is checked, so the view is already marked idle
        // when the follow-up refresh is posted.
        this.view.loading = false;
        if (this.view.refreshPending) {
            this.view.handler.post(this.view.refreshRunnable);
        }
    }

}
