/*
 * Loads video albums for a VideosView and shows them in its expandable list. execute() fetches the
 * albums container on the first run, loads each album not yet loaded or every album on refresh,
 * then builds and sorts the categories. callback() hands the categories to the view and adapter
 * and chooses between the list and an info message.
 */
package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.content.video.VideosView;

import java.util.Collections;

public class VideosLoadTask extends BaseTask
{
  final VideosView view;
  final boolean refresh;
  
  public VideosLoadTask(VideosView videosView, boolean refreshing)
  {
    this.view = videosView;this.refresh = refreshing;
  }
  
  @Override
  public void execute()
  {
    try
    {
      if (VideosView.getAlbumsContainer(this.view) == null) {
        VideosView.setAlbumsContainer(this.view, VideosView.getContentSource(this.view).getContainer(ContentType.VIDEO, "albums"));
      } else if (this.refresh) {
        VideosView.getContentSource(this.view).loadContainer(VideosView.getAlbumsContainer(this.view));
      }
      for (ContentContainer category : VideosView.getAlbumsContainer(this.view).getContainers())
      {
        // On refresh every album is reloaded; otherwise only albums not yet loaded.
        if ((!category.isLoaded()) || (this.refresh)) {
          VideosView.getContentSource(this.view).loadContainer(category);
        }
      }
      VideosView.setCategories(this.view, VideoHelper.buildCategories(this.view.getContext(), VideosView.getAlbumsContainer(this.view).getContainers()));
      // The list order comes from ContentActions' category comparator, not from the album
      // container.
      Collections.sort(VideosView.getCategories(this.view), ContentActions.getCategoryComparator());
    }
    catch (ContentException e)
    {
      AppLog.d("UI", e.toString());
      // A content failure drops the albums container so the next run refetches it, and empties the
      // existing category list in place.
      VideosView.setAlbumsContainer(this.view, null);
      VideosView.getCategories(this.view).clear();
    }
  }
  
  @Override
  public void callback(Exception error)
  {
    for (ContentContainer category : VideosView.getCategories(this.view)) {
      this.view.addItems(category.getItems());
    }
    VideosView.getAdapter(this.view).setData(VideosView.getCategories(this.view));
    // Unavailable storage takes priority: the sdcard message replaces the list even if categories
    // were loaded, and only with storage available is an empty adapter shown as the video info
    // text.
    if (!ContentActions.isStorageAvailable(VideosView.getHostContext(this.view)))
    {
      VideosView.getInfoView(this.view).setText(ResourceHelper.getIdentifier(this.view.getContext(), "string", "anyshare_content_sdcard_unavailable"));
      VideosView.getInfoView(this.view).setVisibility(View.VISIBLE);
      VideosView.getPinnedListView(this.view).setVisibility(View.INVISIBLE);
    }
    else if (VideosView.getAdapter(this.view).isEmpty())
    {
      VideosView.getInfoView(this.view).setText(ResourceHelper.getIdentifier(this.view.getContext(), "string", "anyshare_content_video_info"));
      VideosView.getInfoView(this.view).setVisibility(View.VISIBLE);
      VideosView.getPinnedListView(this.view).setVisibility(View.INVISIBLE);
    }
    else
    {
      VideosView.getInfoView(this.view).setText("");
      VideosView.getInfoView(this.view).setVisibility(View.INVISIBLE);
      VideosView.getPinnedListView(this.view).setVisibility(View.VISIBLE);
    }
    // 8 is View.GONE.
    VideosView.getProgressView(this.view).setVisibility(8);
    // Only a first load with at least one category auto-expands and selects group 0.
    if ((!this.refresh) && 
      (VideosView.getCategories(this.view).size() > 0))
    {
      VideosView.getPinnedListView(this.view).selectGroup(0);
      VideosView.getPinnedListView(this.view).getListView().expandGroup(0);
      VideosView.getPinnedListView(this.view).getListView().setSelectedGroup(0);
    }
  }
}
