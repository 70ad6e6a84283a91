/*
 * Submitted by loadAppDrawable to the single-thread app pool. It drops the pool thread to priority
 * 1 (Thread.MIN_PRIORITY), and the thread stays at that priority for later tasks. It then loads
 * the installed app's icon and posts a result message, so imageLoaded runs on the main thread with
 * the icon (or null) and the package name as the URL.
 */
package com.lenovo.leos.appstore.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;

final class AsyncImageLoader$5 implements Runnable {
    final Context context;
    final String packageName;
    final AsyncImageLoader.ImageCallback callback;

    AsyncImageLoader$5(Context context, String packageName, AsyncImageLoader.ImageCallback callback)
    {
      this.context = context;
      this.packageName = packageName;
      this.callback = callback;
    }

    @Override
    public void run() {
      Thread.currentThread().setPriority(1);
      Drawable drawable = AsyncImageLoader.loadImageFromApp(this.context, this.packageName);
      Message message = AsyncImageLoader.handler.obtainMessage(0);
      message.obj = new AsyncImageLoader.MessageObject(this.callback, this.packageName, drawable);
      AsyncImageLoader.handler.sendMessage(message);
    }
  }
