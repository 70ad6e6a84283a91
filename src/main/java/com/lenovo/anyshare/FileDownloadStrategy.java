/*
 * Downloads a single item into a temp file named by the MD5 of its source id, media id, content
 * type and an optional thumbnail suffix, so repeated attempts for the same item find the same
 * partial file. The length of an existing temp file becomes the resume offset, and on completion
 * the file is renamed to the task's target file. Timing and speed figures are copied back to the
 * task only when the download returns without throwing.
 */
package com.lenovo.anyshare;

import java.io.File;

class FileDownloadStrategy extends DownloadStrategy {
    FileDownloadStrategy(DownloadExecutor executor) {
        super(executor);
    }

    private File buildLocalFile(TransferItem item, boolean thumbnail) {
        MediaItem mediaItem = item.getMediaItem();
        String suffix = thumbnail ? "_thumbnail" : "";
        // The "_thumbnail" suffix keeps the thumbnail and the full content of one item in separate
        // temp files.
        String md5 = HashUtils.md5(new StringBuilder().append(item.getSourceId()).append("_").append(mediaItem.getId()).append("_").append(mediaItem.getContentType()).append(suffix).toString());
        File file = new File(FileHelper.getTempDir(), md5);
        return file;
    }

    @Override
    void execute(DownloadTask downloadTask) {
        long startOffset = 0;

        // Only a positive known size overrides the task's total.
        if (downloadTask.fileSize > 0) {
            downloadTask.setTotalSize(downloadTask.fileSize);
        }

        File file = buildLocalFile(downloadTask.getTask(), downloadTask.isThumbnail());
        if (file.exists()) {
            startOffset = file.length();
        }

        // Seeding the completed size with the offset makes progress reports include bytes fetched
        // by earlier attempts.
        downloadTask.setCompletedSize(startOffset);

        HttpDownloader downloader = new HttpDownloader(file, downloadTask.getUrl(), startOffset);

        // Only full downloads are marked resumable and given a cache file; thumbnails skip both
        // settings.
        if (!downloadTask.isThumbnail()) {
            downloader.setResumable(true);
            downloader.setCacheFile(file);
        }
        try {
            downloader.download(getHttpClient(), downloadTask, new DownloadTaskListener(this, downloadTask), downloadTask.isFinished());
        } finally {
            // Runs even when download throws, so the next attempt knows how far this one got.
            downloadTask.setStartOffset(downloadTask.getCompletedSize());
            if (downloader.isCompleted()) {
                file.renameTo(downloadTask.getFile());
            }
        }

        long offset = downloadTask.getBytesDownloaded();
        // Adds this run's bytes to any earlier total: with offset 100, completed size 400 and a
        // prior count of 50, the result is 50 + 300 = 350.
        downloadTask.setBytesDownloaded(downloadTask.getCompletedSize() - startOffset + offset);
        long lWaitTime = downloader.getWaitTime();
        downloadTask.setWaitTime(lWaitTime);
        long lConnectTime = downloader.getConnectTime();
        downloadTask.setConnectTime(lConnectTime);
        long lReadTime = downloader.getReadTime();
        downloadTask.setReadTime(lReadTime);
        long lWriteTime = downloader.getWriteTime();
        downloadTask.setWriteTime(lWriteTime);
        float speed = downloader.getSpeed();
        downloadTask.setSpeed(speed);
    }
}
