/*
 * Listener for a served download's start, progress and completion, keyed by request id and URL.
 */
package com.lenovo.anyshare;

public abstract interface DownloadListener2
{
  public abstract void onStart(String id, String url, long totalLength);

  public abstract void onProgress(String id, String url, long totalLength, long position);

  public abstract void onComplete(String id, String url, long totalLength, long completedLength);
}
