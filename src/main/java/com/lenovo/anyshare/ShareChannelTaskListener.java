/*
 * Handles the lifecycle callbacks of a ShareChannel's download tasks: it decides whether a task
 * needs to run, tracks progress, retries failures and records outcomes. onTaskPrepare resolves the
 * peer address and checks the task cache. onTaskError either schedules a retry or gives up and
 * finishes the task as failed. onTaskComplete scans received media and then finishes the task as
 * successful. Each end path goes through onTaskFinished, which passes the task to an item or
 * collection handler that updates the channel's store and task cache, then notifies the channel.
 * Thumbnail tasks follow the same flow but skip status changes and receive statistics.
 */
package com.lenovo.anyshare;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

class ShareChannelTaskListener implements TaskListener {

    /**
     * The owning channel; its store, taskCache, downloadQueue, connectionManager and context are
     * read directly. store may be null, and every use here checks it first.
     */
    final ShareChannel channel;

    ShareChannelTaskListener(ShareChannel channel) {
        this.channel = channel;
    }

    @Override
    public boolean onTaskError(PackageBaseTask task, Exception e) {
        // Returns true to ask for another attempt and false once the task is given up.
        boolean retry = true;
        // The casts below rely on the task being a DownloadTask and the exception a
        // TransferException.
        ErrorLogger.checkArgument(e instanceof TransferException);
        DownloadTask downloadTask = (DownloadTask) task;
        TransferException exception = (TransferException) e;
        int errorCode = exception.getErrorCode();
        // up to three retries with a growing delay, except for error codes 5, 7 and 8
        if (downloadTask.getRetryCount() <= 3 && errorCode != 8 && errorCode != 7 && errorCode != 5) {
            // The delay grows linearly with the count: a retry count of 1 waits 2000 ms and 3
            // waits 6000 ms. Counts 0 to 3 pass, so a count of 4 ends retrying.
            downloadTask.setRetryDelay(2000L * downloadTask.getRetryCount());
            downloadTask.setRetry(true);
        } else {
            // Giving up finishes the task as failed, which removes it from the download queue.
            // Thumbnail failures are not passed to notifyTaskFailed.
            onTaskFinished(downloadTask, false, exception);
            if (!downloadTask.isThumbnail()) {
                channel.notifyTaskFailed(downloadTask.getTask(), exception.getErrorCode());
            }
            retry = false;
        }
        return retry;
    }

    @Override
    public boolean onTaskPrepare(PackageBaseTask task) {
        // Stays false when the task should not run, because preparation failed or there is nothing
        // to download.
        boolean result = false;
        DownloadTask downloadTask = (DownloadTask) task;
        TransferItem item = downloadTask.getTask();
        try {
            String address = SupportedTypes.getDeviceAddress(item.getDeviceId());
            // Fails when the device has no known address, or when a non-thumbnail task's item is
            // gone from the task cache. Thumbnail tasks skip the cache check because && binds
            // tighter than ||.
            if (TextUtils.isEmpty(address) || !downloadTask.isThumbnail() && !channel.taskCache.hasTask(item.getDeviceId(), item.getName())) {
                throw new TransferException(1, "record had removed from cache!");
            }
            downloadTask.setRemoteAddress(address);
        } catch (TransferException e) {
            // This failure is reported even for thumbnail tasks, unlike the give-up path in
            // onTaskError.
            onTaskFinished(downloadTask, false, e);
            channel.notifyTaskFailed(item, e.getErrorCode());
            return result;
        }
        if (!shouldDownload(downloadTask)) {
            // nothing to download, treat the task as done
            onTaskFinished(downloadTask, true, null);
            // A skipped non-thumbnail item or collection still adds a received record to the
            // tracker. Any other kind adds nothing.
            ReceiveTracker tracker = channel.connectionManager.getReceiveTracker();
            if (!downloadTask.isThumbnail() && tracker != null) {
                ReceivedRecord record;
                if (item.getKind() == ContentKind.ITEM) {
                    ContentItem contentItem = item.getContentItem();
                    record = new ReceivedRecord(item.getName(), contentItem.getContentType(), contentItem.getFileName());
                } else if (item.getKind() == ContentKind.COLLECTION) {
                    record = new ReceivedRecord(item.getName());
                } else {
                    record = null;
                }
                if (record != null) {
                    record.setDeviceId(item.getDeviceId());
                    tracker.add(record);
                }
            }
        } else {
            if (!downloadTask.isThumbnail()) {
                // The item is marked PROCESSING in memory and in the store before the download
                // begins.
                item.setStatus(TransferStatus.PROCESSING);
                if (channel.store != null) {
                    channel.store.updateStatus(item.getType(), item.getName(), item.getDeviceId(), item.getStatus());
                }
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onTaskProgress(PackageBaseTask task, long totalSize, long transferedSize) {
        DownloadTask downloadTask = (DownloadTask) task;
        if (!downloadTask.isThumbnail()) {
            // This is the share of bytes received so far; for example, 512 of 1024 gives 50.0. A
            // line is logged only when the value is exactly a multiple of ten. A zero totalSize
            // yields NaN, which never logs.
            double percent = (double) transferedSize / totalSize * 100.0;
            if (percent % 10.0 == 0.0) {
                Logger.verbose("ShareChannel", "download task " + downloadTask.getId() + " percent:" + percent);
            }
            // The tracker is refreshed only when the task says a notice is due, but the channel
            // gets a progress notice on every call.
            if (downloadTask.shouldNotifyProgress() && channel.connectionManager.getReceiveTracker() != null) {
                channel.connectionManager.getReceiveTracker().refresh(downloadTask.getTask().getDeviceId());
            }
            channel.notifyProgress(downloadTask.getTask(), totalSize, transferedSize);
        }
    }

    @Override
    public void onTaskComplete(PackageBaseTask task, int totalTaskCount) {
        DownloadTask downloadTask = (DownloadTask) task;
        Logger.debug("ShareChannel", "download task complete");
        if (!downloadTask.isThumbnail()) {
            // The media scan runs before onTaskFinished, so it comes ahead of the channel's
            // finished notice.
            scanMedia(downloadTask);
        }
        onTaskFinished(downloadTask, true, null);
        ReceiveTracker tracker = channel.connectionManager.getReceiveTracker();
        // The tracker is refreshed for thumbnail tasks too.
        if (tracker != null) {
            tracker.refresh(downloadTask.getTask().getDeviceId());
        }
        if (!downloadTask.isThumbnail()) {
            // UNKNOWN is reported when the channel has no connection manager.
            ConnectionType connectionType = channel.connectionManager == null ? ConnectionType.UNKNOWN : channel.connectionManager.getConnectionType();
            ShareChannel.collectReceiveStats(channel.context, downloadTask, connectionType);
        }
    }

    private void onTaskFinished(PackageBaseTask task, boolean success, TransferException e) {
        DownloadTask downloadTask = (DownloadTask) task;
        TransferItem item = downloadTask.getTask();
        // A TransferItem2 goes to the item handler. Anything else is treated as a
        // TransferCollection, and finishFileTask casts it to that type.
        if (item instanceof TransferItem2) {
            finishItemTask(downloadTask, success, e);
        } else {
            finishFileTask(downloadTask, success, e);
        }
        // only a failed task is dropped from the download queue here
        if (!success) {
            channel.downloadQueue.remove(downloadTask);
        }
        // The channel is notified only after the store and task cache are updated, and this
        // includes thumbnail tasks.
        channel.notifyFinished(item, success, e, downloadTask.isThumbnail());
    }

    private void finishItemTask(DownloadTask task, boolean success, TransferException e) {
        TransferItem2 item = (TransferItem2) task.getTask();
        ContentItem contentItem = item.getContentItem();
        // saveThumbnail is called after success and after failure alike, but the path is recorded
        // only when the file exists.
        if (task.isThumbnail()) {
            File file = task.getTargetFile();
            if (success && file.exists()) {
                contentItem.setThumbnailPath(file.getAbsolutePath());
            }
            if (channel.store != null) {
                channel.store.saveThumbnail(item.getDeviceId(), contentItem.getContentType(), contentItem.getId(), true);
            }
        } else {
            if (success) {
                contentItem.setExists(true);
                contentItem.setFilePath(task.getTargetFile().getAbsolutePath());
                if (channel.store != null) {
                    channel.store.saveItem(item.getDeviceId(), contentItem.getId(), contentItem.getContentType(), contentItem.getFilePath(), task.getTransferTime());
                    channel.store.addTransferSize(TransferDirection.RECEIVE, contentItem.getSize());
                    channel.store.increaseTransferCount(TransferDirection.RECEIVE);
                }
            } else if (channel.store != null) {
                // A failed item is stored with an empty path.
                channel.store.saveItem(item.getDeviceId(), contentItem.getId(), contentItem.getContentType(), "", task.getTransferTime());
            }
            item.setStatus(success ? TransferStatus.COMPLETED : TransferStatus.ERROR);
            if (channel.store != null) {
                channel.store.updateStatus(item.getType(), item.getName(), item.getDeviceId(), item.getStatus());
            }
            // Once the item leaves the cache, a later onTaskPrepare for the same name fails its
            // hasTask check.
            channel.taskCache.removeTask(item.getDeviceId(), item.getName());
        }
    }

    private void finishFileTask(DownloadTask task, boolean success, TransferException e) {
        TransferCollection collection = (TransferCollection) task.getTask();
        CollectionInfo info = collection.getCollectionInfo();
        if (!task.isThumbnail()) {
            File file = task.getTargetFile();
            // A missing target file is stored as an empty path.
            info.setPath(file == null ? "" : file.getAbsolutePath());
            collection.setStatus(success ? TransferStatus.COMPLETED : TransferStatus.ERROR);
            if (channel.store != null) {
                // The stats text combines transfer time, completed bytes and total bytes for the
                // stored collection record.
                String stats = TransferStatsFormatter.format(task.getTransferTime(), task.getCompletedLength(), task.getTotalLength());
                channel.store.saveCollection(collection.getDeviceId(), info.getId(), info.getName(), success, info.getItemCount(), stats);
                channel.store.updateStatus(collection.getType(), collection.getName(), collection.getDeviceId(), collection.getStatus());
                if (success) {
                    // The received size and count grow only on success.
                    channel.store.addTransferSize(TransferDirection.RECEIVE, info.getSize());
                    channel.store.increaseTransferCount(TransferDirection.RECEIVE);
                }
            }
            channel.taskCache.removeTask(collection.getDeviceId(), collection.getName());
        }
    }

    private boolean shouldDownload(DownloadTask task) {
        boolean result = true;
        TransferItem item = task.getTask();
        if (item instanceof TransferCollection) {
            CollectionInfo info = item.getCollectionInfo();
            // A collection's thumbnail is never downloaded, and a collection already in the
            // COMPLETED state is skipped.
            result = !task.isThumbnail() && info.getState() != CollectionState.COMPLETED;
        } else {
            TransferItem2 transferItem = (TransferItem2) item;
            ContentItem contentItem = transferItem.getContentItem();
            // An item is skipped when its file already exists. Its thumbnail is skipped when the
            // item has none or the store already holds it.
            if (!task.isThumbnail()) {
                if (contentItem.isExists()) {
                    result = false;
                }
            } else if (!contentItem.hasThumbnail()) {
                result = false;
            } else if (channel.store != null && channel.store.isThumbnailSaved(transferItem.getDeviceId(), contentItem.getContentType(), contentItem.getId())) {
                result = false;
            }
        }
        return result;
    }

    private void scanMedia(DownloadTask task) {
        TransferItem item = task.getTask();
        if (item.getKind() == ContentKind.ITEM) {
            File file = task.getTargetFile();
            if (file != null) {
                ContentItem contentItem = item.getContentItem();
                long modifiedTime;
                // only media files keep their original modification time
                if (contentItem.getContentType() != ContentType.PHOTO && contentItem.getContentType() != ContentType.MUSIC && contentItem.getContentType() != ContentType.VIDEO) {
                    modifiedTime = 0L;
                } else {
                    modifiedTime = contentItem.getDateModified();
                }
                // Zero, which non-media types always get, leaves the file's time unchanged.
                if (modifiedTime > 0L) {
                    file.setLastModified(modifiedTime);
                }
                String absolutePath = file.getAbsolutePath();
                Logger.debug("ShareChannel", "send media scan file:" + absolutePath);
                MediaScannerConnection.scanFile(channel.context, new String[]{absolutePath}, null, null);
            }
        } else if (item.getKind() == ContentKind.COLLECTION) {
            // Above API level 18 the received directory is scanned directly. Older versions
            // broadcast MEDIA_MOUNTED for the storage root instead.
            if (Build.VERSION.SDK_INT > 18) {
                String absolutePath = task.getTargetFile().getAbsolutePath();
                Logger.debug("ShareChannel", "send media scan dir: " + absolutePath);
                MediaScannerConnection.scanFile(channel.context, new String[]{absolutePath}, null, null);
            } else {
                File file = StorageHelper.getStorageRoot();
                if (file != null) {
                    Logger.debug("ShareChannel", "send media scan:" + file.getAbsolutePath());
                    Intent intent = new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(file));
                    try {
                        channel.context.sendBroadcast(intent);
                    } catch (Exception e) {
                        // the broadcast is best effort
                    }
                }
            }
        }
    }
}
