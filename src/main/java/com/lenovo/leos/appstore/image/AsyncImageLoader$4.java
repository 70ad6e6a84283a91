/*
 * Writes downloaded image bytes to CacheManager under their URL; loadImageFromUrl submits it to
 * the shared pool, so the write runs on a pool thread.
 */
package com.lenovo.leos.appstore.image;

import com.lenovo.leos.appstore.utils.CacheManager;

final class AsyncImageLoader$4 implements Runnable {
    final String url;
    final byte[] datas;

    AsyncImageLoader$4(String url, byte[] datas)
    {
      this.url = url;
      this.datas = datas;
    }

    @Override
    public void run() {
      CacheManager.writeCacheData(this.url, this.datas);
    }
  }
