/*
 * Handles the delete-all tap on the received files screen by counting the received records, then
 * either reporting that there is nothing to delete or building and showing a confirmation dialog.
 * The dialog is stored in activity.dialog. Both button listeners receive this object so they can
 * reach the activity, and that dialog, through it.
 */
package com.lenovo.magicplus.ui;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.providers.ReceivedContract;

class DeleteConfirmClickListener implements View.OnClickListener {
        final FileActivity activity;

        DeleteConfirmClickListener(FileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The query is used only for its row count. The cursor is closed right away, and a
            // null cursor counts as zero records.
            Cursor cursor = activity.context.getContentResolver().query(
                    ReceivedContract.ReceivedColumns.CONTENT_URI, null, null, null,
                    "receivedTime DESC");
            int dataCount = 0;
            if (cursor != null) {
                dataCount = cursor.getCount();
                cursor.close();
            }
            // With no records, no dialog is built, so activity.dialog keeps whatever it held
            // before.
            if (dataCount == 0) {
                Toast.makeText(activity.context,
                        R.string.file_delete_null,
                        Toast.LENGTH_SHORT).show();
            } else {
                View contentView = LayoutInflater.from(activity.context).inflate(
                        R.layout.magicplus_file_delete_confirm, null);
                activity.dialog = new CustomDialog2.Builder(activity.context)
                                .setCustomView(contentView)
                                .setPositiveButton(
                                        R.string.alert_dialog_ok,
                                        new DeleteConfirmListener(this))
                                .setNegativeButton(
                                        R.string.alert_dialog_cancel,
                                        new DeleteCancelListener(this)).create();

                TextView text = (TextView) activity.dialog
                        .findViewById(R.id.delete_content);
                // The count is passed as a string format argument, so 7 records fill the message
                // with "7".
                text.setText(activity.context.getResources().getString(
                        R.string.file_delete_all_confirm, "" + dataCount));
                // The custom dialog's title bar is hidden, so only the message body and the two
                // buttons show.
                activity.dialog.findViewById(R.id.rel_title).setVisibility(View.GONE);
                activity.dialog.show();
            }

        }

    }
