/*
 * Serves content over HTTP from request parameters. handleRequest validates metadatatype and
 * metadataid, resolves either a File or in-memory thumbnail bytes through ContentFileLoader, picks
 * a MIME type and passes a stream to sendStream. sendStream applies an optional Range header, sets
 * the length and range headers and calls transferRange, which copies the bytes to the response.
 * Registered DownloadListener2 instances get start, progress and completion callbacks. Completion
 * is posted through the response as a DownloadCompleteTask.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadServlet extends BaseServlet
{
  /**
   * A copy-on-write list lets add and remove run while a notify loop iterates over its snapshot,
   * without a ConcurrentModificationException.
   */
  private final List<DownloadListener2> listeners = new CopyOnWriteArrayList();

  public DownloadServlet(Context context, String source) {
    super(context, source);
  }

  // Copies bytes [start, end] of the input to the output, reporting progress; completion is always posted.
  private void transferRange(WebServerRequest request, WebServerResponse response, OutputStream outputStream, InputStream inputStream, long total, long start, long end)
  {
    String url = request.getUrl().toString();

    SpeedTracker tracker = new SpeedTracker(total, start);

    // downloaded is an absolute offset into the content that begins at the range start, so
    // progress and completion values are positions in the whole content, not counts within the
    // range.
    long downloaded = start;
    try
    {
      inputStream.skip(start);
      byte[] buffer = new byte[65536];
      int len;
      // The loop stops once byte end has been written or the input reaches end of stream; a short
      // input leaves downloaded below end + 1, and completion reports that smaller value.
      while ((downloaded < end + 1L) && ((len = inputStream.read(buffer)) != -1)){
          if (len != 0) {
              // Clamps the last chunk to the range: with downloaded 100, end 149 and a 65536-byte
              // read, count is min(65536, 50) = 50.
              int count = (int) Math.min(len, end + 1L - downloaded);
              outputStream.write(buffer, 0, count);
              // downloaded is advanced inside this call; progress goes out only when the tracker
              // says so, and markReported records that position.
              if (tracker.shouldReport(downloaded = downloaded + count)) {
                  notifyProgress(request.id, url, total, downloaded);
                  tracker.markReported(downloaded);
              }
          }
      }

      Logger.info("DownloadServlet", ">> AVG: " + tracker.getAverageSpeed(downloaded) + " bytes/s, url=" + url);
    } catch (Exception e) {
      Logger.info("DownloadServlet", "failed: url = " + url + ", completed = " + downloaded + "/" + total, e);
    } finally {
      // Runs on success and on failure, so the input is closed and a completion task is posted
      // with however many bytes were reached.
      CommonUtils.closeQuietly(inputStream);
      response.post(new DownloadCompleteTask(this, request, url, total, downloaded));
    }
  }

  private void notifyStart(String id, String url, long totalLength) {
    // Each listener is called in its own try block, so one throwing listener does not stop the
    // rest; the other notify methods follow the same pattern.
    for (DownloadListener2 listener : this.listeners)
      try {
        listener.onStart(id, url, totalLength);
      } catch (Exception e) {
        Logger.warn("DownloadServlet", e.toString());
      }
  }

  void notifyProgress(String id, String url, long totalLength, long position)
  {
    for (DownloadListener2 listener : this.listeners)
      try {
        listener.onProgress(id, url, totalLength, position);
      } catch (Exception e) {
        Logger.warn("DownloadServlet", e.toString());
      }
  }

  final void notifyComplete(String id, String url, long totalLength, long completedLength)
  {
    for (DownloadListener2 listener : this.listeners)
      try {
        listener.onComplete(id, url, totalLength, completedLength);
      } catch (Exception e) {
        Logger.info("DownloadServlet", e.toString(), e);
      }
  }

  @Override
  protected void handleRequest(WebServerRequest request, WebServerResponse response)
    throws IOException
  {
    Map params = request.getParams();
    // Missing or empty query parameters get a 400 before any lookup.
    if ((params == null) || (params.size() == 0)) {
      Logger.warn("DownloadServlet", "bad request: " + request.getRequestUri());
      response.sendError(400, "Params Null");
      return;
    }
    String metadataType = (String)params.get("metadatatype");
    String id = (String)params.get("metadataid");
    String openModeStr = (String)params.get("filetype");

    if ((metadataType == null) || (id == null)) {
      Logger.warn("DownloadServlet", "bad request: " + request.getRequestUri());
      response.sendError(400, "Params invalid");
      return;
    }

    ContentType contentType = ContentType.fromLabel(metadataType);

    // For apps, a versionedid parameter replaces metadataid as the lookup key.
    if ((contentType == ContentType.APP) && (params.containsKey("versionedid"))) {
      id = (String)params.get("versionedid");
    }

    // A missing filetype parameter means the raw file.
    if (openModeStr == null) {
      openModeStr = "raw";
    }
    OpenMode openMode = OpenMode.fromName(openModeStr);
    // Only photos requested as thumbnails with a kind parameter take the sized-thumbnail path;
    // other thumbnail requests use the generic loader below.
    boolean isThumbnailRequest = (contentType == ContentType.PHOTO) && (openMode == OpenMode.THUMBNAIL) && (params.containsKey("kind"));

    int kind = 1;
    int width = 0;
    int height = 0;
    if (isThumbnailRequest) {
      String kindStr = (String)params.get("kind");
      // Parse failures are swallowed and leave the values reached so far: kind=2 with width=abc
      // keeps kind 2 but leaves width and height at 0.
      try {
        kind = Integer.parseInt(kindStr);
        if (kind == 2) {
          String widthStr = (String)params.get("width");
          String heightStr = (String)params.get("height");

          width = Integer.parseInt(widthStr);
          height = Integer.parseInt(heightStr);
        }
      } catch (Exception e) {
      }

    }

    String version = (String)params.get("version");
    File file = null;
    ByteArrayOutputStream bytes = null;

    if (isThumbnailRequest)
      file = ContentFileLoader.getThumbnailFile(this.context, id, kind, width, height);
    else {
      file = ContentFileLoader.getFile(this.context, contentType, openMode, id, version);
    }

    // When no file exists on disk, thumbnails are tried from memory; the answer is 404 only if
    // that yields neither bytes nor an existing file.
    if ((file == null) || (!file.exists())) {
      if (openMode == OpenMode.THUMBNAIL) {
        if (isThumbnailRequest) {
          bytes = ContentFileLoader.loadPhotoThumbnail(this.context, id, kind, width, height);

          // No generated thumbnail: fall back to the raw file
          if (bytes == null)
            file = ContentFileLoader.getFile(this.context, contentType, OpenMode.RAW, id, version);
        }
        else
        {
          bytes = ContentFileLoader.loadThumbnail(this.context, contentType, id);
        }
      }

      if ((bytes == null) && ((file == null) || (!file.exists()))) {
        Logger.warn("DownloadServlet", "not found: file = " + (file != null ? file.getAbsolutePath() : "") + ", url = " + request.getRequestUri());

        response.sendError(404, "target file is not found!");
        return;
      }
    }

    if (file != null) {
      Logger.debug("DownloadServlet", "file = " + file.getAbsolutePath());
    } else {
      Logger.debug("DownloadServlet", "thumbnail file is not exist, load bitmap directly!");
    }

    // With no File, only in-memory thumbnail bytes remain, so the type is taken as png.
    String extName = file != null ? EnvironmentUtils.getFileExtension(file.getName()) : "png";
    String mimeType = null;

    // HTML gets an explicit UTF-8 charset, other extensions go through the platform MIME map, and
    // an unknown extension leaves the content type unset.
    if (("html".equalsIgnoreCase(extName)) || ("htm".equalsIgnoreCase(extName)))
      mimeType = "text/html; charset=UTF-8";
    else {
      mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName);
    }

    Logger.debug("DownloadServlet", String.format("extName=%s, mimeType=%s", new Object[] { extName, mimeType }));

    if (mimeType != null) {
      response.setContentType(mimeType);
    }

    long total = 0L;
    InputStream inputStream = null;
    // Bytes win over the file when both exist, and total is the exact length of what is streamed,
    // which sendStream relies on for its range arithmetic.
    if (bytes != null) {
      byte[] contents = bytes.toByteArray();
      total = contents.length;
      inputStream = new ByteArrayInputStream(contents);
    } else {
      total = file.length();
      inputStream = new FileInputStream(file);
    }
    sendStream(request, response, inputStream, total);
  }

  /**
   * Sends the stream, honouring a single byte range; without a usable Range header, the whole
   * content is sent with start 0 and end total - 1.
   */
  public void sendStream(WebServerRequest request, WebServerResponse response, InputStream inputStream, long total) {
    String url = request.getUrl().toString();
    long start = 0L;
    long end = total - 1L;

    // Parses a "bytes=start-end" Range header
    String range = request.getHeader("Range");
    if (!TextUtils.isEmpty(range)) {
      range = range.trim();
      int pos = range.indexOf("bytes");
      // A header that does not start with bytes is logged and ignored, so the full body is sent
      // and the status stays unchanged.
      if (pos != 0) {
        Logger.error("DownloadServlet", "Range header[" + range + "] is wrong!");
      } else {
        pos = range.indexOf('=');
        if (pos >= 0) {
          range = range.substring(pos + 1);
        }
        pos = range.indexOf('-');
        String temp = pos >= 0 ? range.substring(0, pos) : range;
        // A leading dash followed by a number is a suffix range: bytes=-300 with total 1000 gives
        // start 700, end 999.
        if (pos == 0 && CommonUtils.isNumeric(range.substring(1))) {
          // Suffix range: the last N bytes
          start = Math.max(0L, total - Long.parseLong(range.substring(1)));
        } else {
          // Otherwise the text before the dash is the start, and a number after it sets end,
          // capped at total - 1: with total 1000, bytes=100-199 gives 100..199 and bytes=100-5000
          // gives 100..999.
          start = Long.parseLong(temp);

          temp = pos >= 0 ? range.substring(pos + 1) : null;
          if (CommonUtils.isNumeric(temp)) {
            end = Math.min(Long.parseLong(temp), total - 1L);
          }
        }
      }
    }
    response.setHeader("Accept-Ranges", "bytes");
    // Content-Length is the inclusive range size, so 100..199 gives 100.
    response.setContentLength(end - start + 1L);

    // Status 206 and Content-Range are set only when the range is narrower than the whole, for
    // example bytes 100-199/1000.
    if (start > 0L || end < total - 1L) {
      response.statusCode = 206;
      response.setHeader("Content-Range", String.format("bytes %d-%d/%d", new Object[] { Long.valueOf(start), Long.valueOf(end), Long.valueOf(total) }));
    }

    // Start is announced only for transfers from offset 0, so a resumed range reports progress and
    // completion without a new start.
    if (start == 0L)
      notifyStart(request.id, url, total);
    transferRange(request, response, response.getOutputStream(), inputStream, total, start, end);
  }

  public void addListener(DownloadListener2 listener)
  {
    this.listeners.add(listener);
  }

  public void removeListener(DownloadListener2 listener) {
    this.listeners.remove(listener);
  }
}
