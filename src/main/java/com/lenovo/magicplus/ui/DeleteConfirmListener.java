/*
 * Carries out the delete-all once it is confirmed. It pauses the activity's content observer,
 * optionally deletes the file behind each received record, switches the list UI to its empty
 * state, deletes every record, and then registers the observer again. If the dialog's checkbox is
 * unchecked, only the records are removed and the files stay on storage.
 */
package com.lenovo.magicplus.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.providers.ReceivedContract;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
        final DeleteConfirmClickListener owner;

        DeleteConfirmListener(DeleteConfirmClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Unregistering first keeps the observer from reacting to the deletions made below. It
            // is registered again at the end on the same URI, with descendants included.
            owner.activity.context.getContentResolver().unregisterContentObserver(
                    owner.activity.observer);

            CheckBox checkBox = (CheckBox) owner.activity.dialog
                    .findViewById(R.id.can_delete_file);
            // The checkbox state decides whether files are removed along with the records.
            boolean isCanDeleteFile = checkBox.isChecked();
            if (isCanDeleteFile) {

                Cursor cursor = owner.activity.context.getContentResolver().query(
                        ReceivedContract.ReceivedColumns.CONTENT_URI, null, null, null,
                        "receivedTime DESC");
                String[] savePathes = null;
                // moveToFirst returns false on an empty result, so the loop body runs only when at
                // least one record exists.
                if (cursor != null && cursor.moveToFirst()) {
                    savePathes = new String[cursor.getCount()];
                    do {
                        String savePath = cursor.getString(cursor
                                .getColumnIndex("savedPath"));
                        File file = new File(savePath);
                        // A file that no longer exists is skipped, but the media scan and
                        // MediaStore cleanup still run for its saved path.
                        if (file.exists()) {
                            file.delete();
                        }

                        Uri data = Uri.fromFile(file);
                        // The scan broadcast lets the media scanner notice that the file at this
                        // path is gone.
                        owner.activity.context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

                        Uri uri_music = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        Uri uri_image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        Uri uri_video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                        // Each of the three external MediaStore tables (audio, images, video)
                        // drops any row whose _data equals the saved path, so a removed file no
                        // longer shows up in media lists.
                        owner.activity.context.getContentResolver().delete(uri_music, "_data=?",
                                new String[]{
                                        savePath
                                });
                        owner.activity.context.getContentResolver().delete(uri_image, "_data=?",
                                new String[]{
                                        savePath
                                });
                        owner.activity.context.getContentResolver().delete(uri_video, "_data=?",
                                new String[]{
                                        savePath
                                });

                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            // The adapter is emptied and the empty-state view shown before the provider rows are
            // deleted.
            owner.activity.adapter.clear();
            owner.activity.adapter.notifyDataSetChanged();
            owner.activity.noDataView.setVisibility(View.VISIBLE);
            owner.activity.listView.setVisibility(View.GONE);
            // The selection "_id>=0" matches every record with a non-negative id, which clears the
            // received table.
            owner.activity.context.getContentResolver().delete(
                    ReceivedContract.ReceivedColumns.CONTENT_URI, "_id>=0",
                    null);
            owner.activity.context.getContentResolver().registerContentObserver(
                    ReceivedContract.ReceivedColumns.CONTENT_URI, true,
                    owner.activity.observer);

        }
    }
