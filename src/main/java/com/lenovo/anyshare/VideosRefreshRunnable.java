/*
 * Runnable, posted through the videos view's handler, that reloads the view's content by calling
 * loadContent with true.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.video.VideosView;

public class VideosRefreshRunnable
  implements Runnable
{
  final VideosView videosView;
  
  public VideosRefreshRunnable(VideosView videosView)
  {
    this.videosView = videosView;
  }
  
  @Override
  public void run()
  {
    this.videosView.loadContent(true);
  }
}
