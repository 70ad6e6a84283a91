/*
 * Deferred end-of-transfer callback that captures the servlet, request and byte counts at
 * construction and reports them when run.
 */
package com.lenovo.anyshare;

class DownloadCompleteTask
  implements Runnable
{
  final WebServerRequest request;
  final String url;
  final long totalLength;
  final long completedLength;
  final DownloadServlet servlet;

  DownloadCompleteTask(DownloadServlet servlet, WebServerRequest request, String url, long totalLength, long completedLength)
  {
    this.servlet = servlet;
    this.request = request;
    this.url = url;
    this.totalLength = totalLength;
    this.completedLength = completedLength;
  }

  @Override
  public void run()
  {
    this.servlet.notifyProgress(this.request.id, this.url, this.totalLength, this.completedLength);
    // Progress goes out first with the final count, so listeners see the last position even if the
    // transfer loop's tracker never reported it.
    this.servlet.notifyComplete(this.request.id, this.url, this.totalLength, this.completedLength);
  }
}
