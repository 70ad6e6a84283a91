/*
 * Debounces content changes for a VideosView into one delayed run of the view's refreshRunnable on
 * its handler.
 */
package com.lenovo.anyshare;

import android.database.ContentObserver;
import android.os.Handler;

import com.lenovo.anyshare.content.video.VideosView;

public class VideosObserver extends ContentObserver
{
  final VideosView videosView;
  
  public VideosObserver(VideosView videosView, Handler handler)
  {
    super(handler);
    this.videosView = videosView;
  }
  
  @Override
  public void onChange(boolean selfChange)
  {
    // Each change cancels the pending refresh and reposts it 3000 ms later, so changes at 0, 1 and
    // 2 seconds lead to one refresh at 5 seconds.
    this.videosView.handler.removeCallbacks(this.videosView.refreshRunnable);
    this.videosView.handler.postDelayed(this.videosView.refreshRunnable, 3000L);
  }
}
