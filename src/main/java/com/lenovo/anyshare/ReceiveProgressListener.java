/*
 * Tracks incoming files for the receive activity. onReceiveFiles registers each source in the item
 * list, the all-items map and the receiving map, reusing any item whose source id is already
 * listed. onProgress updates transferred bytes. onFinished removes the item from the receiving
 * map, records its result, and runs the all-received handling once that map is empty. The
 * receiving map also marks a batch: if it is empty when onReceiveFiles starts, timing begins, and
 * when onFinished empties it, the duration is recorded.
 */
package com.lenovo.anyshare;

import android.os.Environment;

import com.lenovo.anyshare.apexpress.ReceiveProgressActivity;

import java.util.Collection;
import java.util.Iterator;

public class ReceiveProgressListener implements SendListener {

    final ReceiveProgressActivity activity;
    
    public ReceiveProgressListener(ReceiveProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(ContentSource2 source, long size, long transferred) {
        // Sources missing from the all-items map are ignored. A known item must report the size it
        // was registered with, or Preconditions.checkEquals objects.
        TransferItem item = (TransferItem) ReceiveProgressActivity.getAllItems(activity).get(source.getId());
        if (item != null) {
            Preconditions.checkEquals(Long.valueOf(size), Long.valueOf(item.size));

            item.transferred = transferred;

            ReceiveProgressActivity.setLastUpdateTime(activity, System.currentTimeMillis());

            ReceiveProgressActivity.updateItem(activity, item, true);

            // In the background a ProgressRefreshTask is queued on each progress event. In the
            // foreground, notifications are cancelled instead.
            if (ReceiveProgressActivity.isInBackground(activity)) {
                TaskExecutor.execute(new ProgressRefreshTask(this));
            } else {
                NotificationHelper.cancelNotifications(activity);
            }
        }
    }

    @Override
    public void onFinished(ContentSource2 source, boolean success, TransferException exception, boolean useNew) {
        Logger.debug("UI.Express.Receive",
                (new StringBuilder())
                        .append(useNew ? "thumbnail" : "raw file")
                        .append(success ? "complete" : "error")
                        .append(": ").append(source.toString()).toString());
        TransferItem item = (TransferItem) ReceiveProgressActivity
                .getAllItems(this.activity).get(source.getId());
        if (item != null) {
            // A thumbnail completion only notifies the activity and returns. The item therefore
            // stays in the receiving map until its raw file finishes.
            if (useNew) {
                ReceiveProgressActivity.onThumbnailReceived(activity, item);
                return;
            } else if ((TransferItem) ReceiveProgressActivity.getReceivingItems(activity)
                    .remove(source.getId()) != null) {
                // When the last pending file finishes, the all-received handling runs before this
                // item's own result is written below.
                if (ReceiveProgressActivity.getReceivingItems(activity).size() == 0) {
                    ReceiveProgressActivity.setAllReceived(activity, true);
                    ReceiveProgressActivity.onAllReceived(activity);
                    TaskExecutor.execute(new AllReceivedTask(this));

                }
                // On success, selection is cleared and transferred is set to the full size, so the
                // item shows as complete even if the last progress event reported less.
                if (success) {
                    item.selected = false;
                    item.transferred = item.size;
                    if (ReceiveProgressActivity.isInBackground(activity))
                        TaskExecutor.execute(new FileReceivedTask(this));

                } else {
                    // A failed item is selected again, and its name is replaced by an error string
                    // chosen from the exception code.
                    item.selected = true;
                    // pick the error message shown for the failed file
                    switch (exception.getCode()) {
                    case 7: // '\007'
                        item.name = this.activity
                                .getString(ResourceHelper
                                        .getIdentifier(this.activity,
                                                "string",
                                                "anyshare_receive_not_enough_space"));
                        break;

                    case 8: // '\b'
                        item.name = this.activity
                                .getString(ResourceHelper
                                        .getIdentifier(this.activity,
                                                "string",
                                                "anyshare_receive_canceled"));
                        break;

                    // This code depends on external storage state. If Environment reports
                    // "mounted", the cannot-create-file string is used; otherwise the
                    // sdcard-unavailable string is used.
                    case 5: // '\005'
                        if ("mounted".equals(Environment
                                .getExternalStorageState()))
                            item.name = this.activity
                                .getString(ResourceHelper
                                        .getIdentifier(this.activity,
                                                "string",
                                                "anyshare_receive_cannot_created_file"));
                        else
                            item.name = this.activity
                                    .getString(ResourceHelper
                                            .getIdentifier(this.activity,
                                                    "string",
                                                    "anyshare_content_sdcard_unavailable"));
                        break;
                        
                    case 11: // '\013'
                        item.name = this.activity
                                .getString(ResourceHelper
                                        .getIdentifier(this.activity,
                                                "string",
                                                "anyshare_receive_apple_error"));
                        break;
                        
                    // Any code not listed above gets the generic express_progress_failed string.
                    default:
                        item.name = this.activity
                                .getString(ResourceHelper
                                        .getIdentifier(this.activity,
                                                "string",
                                                "express_progress_failed"));
                        break;

                    }
                }
                ReceiveProgressActivity.setLastUpdateTime(activity, System.currentTimeMillis());

                // If this finish emptied the receiving map, the batch time from start to last
                // update is recorded, and both clocks are reset for the next batch. For example,
                // start 1000 and last update 6000 record 5000.
                if (ReceiveProgressActivity.getReceivingItems(activity).size() == 0) {
                    ReceiveProgressActivity.recordDuration(activity,
                            ReceiveProgressActivity.getLastUpdateTime(activity)
                            - ReceiveProgressActivity.getStartTime(activity));
                    ReceiveProgressActivity.setStartTime(activity,
                            System.currentTimeMillis());
                    ReceiveProgressActivity.setLastUpdateTime(activity,
                            System.currentTimeMillis());
                }

                // The item is redrawn after its fields change. The analytics event then logs
                // either success or the exception's error key.
                ReceiveProgressActivity.updateItem(activity, item, true);
                if (success) {
                    Analytics.getInstance().onEvent(this.activity, "ReceiveFileResult",
                            "success");
                } else {

                    Analytics.getInstance().onEvent(this.activity, "ReceiveFileResult",
                            exception.getErrorKey());
                }
            }
        }
    }

    @Override
    public void onReceiveFiles(Collection sources) {
        Logger.debug("UI.Express.Receive",
                (new StringBuilder()).append("receiving ").append(sources.size()).append(" new files").toString());
        // Timing restarts only when nothing is in flight, so files added to a running batch keep
        // the earlier start time.
        if (ReceiveProgressActivity.getReceivingItems(activity).size() == 0) {
            ReceiveProgressActivity.onReceiveStarted(activity);
            ReceiveProgressActivity.setStartTime(activity, System.currentTimeMillis());
            ReceiveProgressActivity.setLastUpdateTime(activity, System.currentTimeMillis());
        }
        for (ContentSource2 source : (Collection<ContentSource2>) sources) {
            TransferItem item = null;
            // Each source must carry a file path. This is checked before any item is looked up or
            // created.
            Preconditions.checkNotNull((Object) source.getFilePath());

            // reuse an existing entry for a file that is sent again
            for (Iterator iterator1 = ReceiveProgressActivity.getItemList(activity)
                    .iterator(); iterator1.hasNext();) {
                TransferItem localItem = (TransferItem) iterator1.next();
                if (localItem.source.getId().equals(source.getId())) {
                    item = localItem;
                    break;
                }
            }

            // A reused item has its selection and error name cleared and goes back into the
            // receiving map. It is not added to the list or the all-items map again, which keeps
            // one list entry per source id.
            if (item != null) {
                item.selected = false;
                item.name = null;
                ReceiveProgressActivity.getReceivingItems(activity).put(source.getId(), item);
            } else {
                // A new source gets a TransferItem entered in all three collections.
                item = new TransferItem(source);
                ReceiveProgressActivity.getItemList(activity).add(item);
                ReceiveProgressActivity.getReceivingItems(activity).put(source.getId(), item);
                ReceiveProgressActivity.getAllItems(activity).put(source.getId(), item);
            }
        }

        // The first batch initializes the list once. Later non-empty batches set the idle flag
        // from the receiving map's size before the sources are added.
        if (!ReceiveProgressActivity.isListInitialized(activity)) {
            ReceiveProgressActivity.initList(activity);
            ReceiveProgressActivity.setListInitialized(activity, true);
            ReceiveProgressActivity.addReceivedItems(activity, sources);
        } else {
            if (sources.size() > 0)
                if (ReceiveProgressActivity.getReceivingItems(activity).size() == 0)
                    ReceiveProgressActivity.setIdle(activity, true);
                else
                    ReceiveProgressActivity.setIdle(activity, false);
            ReceiveProgressActivity.addReceivedItems(activity, sources);
        }
    }
}
