/*
 * Holds the state of one download of a transfer record's payload, either the full content or a
 * thumbnail: the file it is written to, the URL it is fetched from, the resume offset and the
 * per-phase timings. prepare resolves the local file and the URL before a strategy runs the task,
 * and the strategy then fills in byte counts, offsets and timings through the setters. startTiming
 * and stopTiming bracket a run, and computeRate derives an average rate from their result.
 */
package com.lenovo.anyshare;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadTask extends PackageBaseTask implements Stoppable {
    /**
     * Zero means the size is unknown; FileDownloadStrategy copies only a positive value into the
     * total size.
     */
    protected long fileSize = 0;
    protected final boolean thumbnail;
    protected boolean cancelled = false;
    private File file;
    private int retryCount = 0;
    private String url;
    private long startOffset = 0;
    private long bytesDownloaded = 0;
    /**
     * Holds the start timestamp after startTiming and the elapsed milliseconds after stopTiming.
     */
    private long timer = 0;
    private long waitTime = 0;
    private long connectTime = 0;
    private long readTime = 0;
    private long writeTime = 0;
    private float speed = 0;
    private boolean paused = false;
    private boolean prepared;
    private boolean finished;
    /**
     * Zero means no refresh has been granted yet.
     */
    private long lastRefreshTime;

    /**
     * Calls the base bindTask directly and skips this class's override, which reads a previously
     * bound record; prepared starts out false.
     */
    public DownloadTask(boolean thumbnail, TransferItem transferItem) {
        this.thumbnail = thumbnail;
        super.setId(transferItem.getId());
        super.setItemSize(transferItem.getSize());
        super.bindTask(transferItem);
        this.prepared = false;
        this.finished = false;
        this.lastRefreshTime = 0;
    }

    /**
     * Places the collection under the download directory for its content type, using the escaped
     * name but without the normalization that resolveItemFile applies.
     */
    public static File resolveCollectionFile(CollectionItem collectionItem) {
        File file = FileHelper.getDownloadDir(collectionItem.getContentType(), "");
        File newFile = new File(EnvironmentUtils.combinePath(file.getAbsolutePath(), EnvironmentUtils.escapeFileName(collectionItem.getName())));
        return newFile;
    }

    /**
     * Picks the file name by content type: contacts get ".vcf" and apps get ".apk" appended to the
     * item name, files use the name as it is, and other types take the name part of their file
     * path.
     */
    public static File resolveItemFile(MediaItem mediaItem) {
        String objectName;
        switch (mediaItem.getContentType()) {
            case CONTACT:
                objectName = mediaItem.getName() + ".vcf";
                break;
            case APP:
                objectName = mediaItem.getName() + ".apk";
                break;
            case FILE:
                objectName = mediaItem.getName();
                break;
            default:
                objectName = EnvironmentUtils.getFileName(mediaItem.getFilePath());
        }

        String objectId = mediaItem.getFilePath();
        if (TextUtils.isEmpty(objectId) || objectId.startsWith("assets-library://")) {
            objectName = mediaItem.getName();
        }
        File file = FileHelper.getDownloadDir(mediaItem.getContentType(), mediaItem.getName());
        // The name is escaped first and then normalized before it is joined to the directory.
        File newFile = new File(EnvironmentUtils.combinePath(file.getAbsolutePath(), EnvironmentUtils.normalizeFileName(EnvironmentUtils.escapeFileName(objectName))));
        return newFile;
    }

    /**
     * Appends query parameters to the base URL. The record id fills both recordid and msgid, and
     * filetype is "raw" or "thumbnail". For base "B", record id "7" and media id "a b", the result
     * is "B?recordid=7&metadatatype=<type>&metadataid=a+b&filetype=raw&msgid=7". Returns null if
     * the encoding step throws.
     */
    private String buildUrl(String url) {
        TransferItem2 item = (TransferItem2) getTask();
        Preconditions.checkNotNull(item);
        // The record must be a TransferItem2 with a non-empty source id and a media item;
        // otherwise the cast or a precondition fails.
        Preconditions.checkNotEmpty(item.getSourceId());
        MediaItem mediaItem = item.getMediaItem();
        Preconditions.checkNotNull(mediaItem);
        String resourceType = "raw";
        if (thumbnail) {
            resourceType = "thumbnail";
        }
        String resourceClass = mediaItem.getContentType().toString();
        String builtUrl = null;
        try {
            builtUrl = String.format("%s?recordid=%s&metadatatype=%s&metadataid=%s&filetype=%s&msgid=%s", new Object[]{url, item.getId(), resourceClass, URLEncoder.encode(mediaItem.getId(), "UTF-8"), resourceType, item.getId()});
        } catch (UnsupportedEncodingException e) {
            Logger.warn("Task.Download", e.toString());
        }
        return builtUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * When rebinding to a TransferItem2, the previous record must also be one, and its thumbnail
     * path is carried over if the new media item has none.
     */
    public void bindTask(TransferItem transferItem) {
        this.prepared = true;
        reset();
        if (transferItem instanceof TransferItem2) {
            TransferItem2 item = (TransferItem2) transferItem;
            Preconditions.checkState(super.getRecord() instanceof TransferItem2);
            TransferItem2 previous = (TransferItem2) super.getRecord();
            if (TextUtils.isEmpty(item.getMediaItem().getThumbnailPath())) {
                item.getMediaItem().setThumbnailPath(previous.getMediaItem().getThumbnailPath());
            }
        }
        super.bindTask(transferItem);
    }

    /**
     * Resolves the local file only once but always resets the URL, so a second call refreshes the
     * URL and keeps the earlier file.
     */
    public void prepare(String url) throws TransferException {
        TransferItem item = getTask();
        if (this.file == null) {
            // Thumbnails get a file only for ITEM records; for any other type the file stays null.
            if (this.thumbnail) {
                if (item.getType() == ItemType.ITEM) {
                    this.file = FileHelper.getThumbnailFile(item.getSourceId(), item.getMediaItem().getContentType(), item.getMediaItem().getThumbnailId());
                }
            } else {
                // Full downloads check free space first and fail with TransferException code 7
                // before any path is chosen.
                if (!FileHelper.hasEnoughSpace(item.getSize())) {
                    throw new TransferException(7, "not enough space!");
                }
                if (item.getType() == ItemType.ITEM) {
                    MediaItem mediaItem = item.getMediaItem();
                    // A completed item, or a collection past PREPARE, reuses its stored path;
                    // otherwise a fresh path is resolved.
                    if (item.getStatus() == TransferStatus.COMPLETED) {
                        this.file = new File(mediaItem.getFilePath());
                    } else {
                        this.file = resolveItemFile(mediaItem);
                    }
                } else if (item.getType() == ItemType.COLLECTION) {
                    CollectionItem collectionItem = item.getCollection();
                    if (collectionItem.getStatus() != CollectionStatus.PREPARE) {
                        this.file = new File(collectionItem.getFilePath());
                    } else {
                        this.file = resolveCollectionFile(collectionItem);
                    }
                }
            }
        }

        this.url = url;
        // Only TransferItem2 records get the query-built URL; other records keep the given URL
        // unchanged.
        if (item instanceof TransferItem2) {
            this.url = buildUrl(url);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public File getFile() {
        return file;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setWriteTime(long writeTime) {
        this.writeTime = writeTime;
    }

    public boolean isFinished() {
        return finished;
    }

    // Allows a refresh at most once every 10 seconds.
    public boolean shouldRefresh() {
        // The first call always succeeds because lastRefreshTime is zero, and every success stamps
        // the current time. After a grant at 1000 ms, a call at 11000 is refused and a call at
        // 11001 is granted.
        boolean result = true;
        long now = System.currentTimeMillis();
        if ((lastRefreshTime != 0) && (now - lastRefreshTime <= 10000)) {
            result = false;
        }
        if (result) {
            lastRefreshTime = now;
        }
        return result;
    }

    public TransferItem getTask() {
        return (TransferItem) super.getRecord();
    }

    @Override
    public boolean isStopped() {
        return super.isCanceled();
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public long getTimer() {
        return timer;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public long getWriteTime() {
        return writeTime;
    }

    public void startTiming() {
        Logger.debug("Task.Download", "Start timing...");
        timer = System.currentTimeMillis();
    }

    /**
     * Must follow startTiming, because it overwrites the start timestamp with the elapsed time.
     */
    public void stopTiming() {
        timer = System.currentTimeMillis() - timer;
        Logger.debug("Task.Download", "Finish timing! elapsed time:" + timer);
    }

    /**
     * Returns bytes per second, rounded, or 0 when no time was recorded: 1,000,000 bytes over a
     * timer of 2000 ms gives 500000.
     */
    public long computeRate() {
        long rate = 0;
        if (timer != 0) {
            double dur = timer / 1000.0;
            double d = bytesDownloaded / dur;
            Logger.debug("Task.Download", "Completed download task, rate:" + d);
            rate = Math.round(d);
        }
        return rate;
    }

    public float getSpeed() {
        return this.speed;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" + [url = ").append(this.url);
        sb.append(", file = ").append(this.file != null ? this.file.getAbsolutePath() : "").append("]");

        return sb.toString();
    }
}
