/*
 * Runs gallery actions on an image: deleting it, setting a path as wallpaper and sharing a file.
 * Delete and wallpaper work go through GallerySyncTask. Its background step returns a CommandData
 * tagged with the command string and carrying a Boolean result. Its UI-thread step dispatches on
 * that tag to show toasts, close the progress dialog and, after a delete, notify the listener.
 * delete stores the image in mLocalImage before starting the task, and the task reads it from
 * there.
 */
package com.lenovo.leos.appstore.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.data.CommandData;
import com.lenovo.leos.appstore.gallery.data.LocalImage;
import com.lenovo.leos.appstore.utils.BitmapUtils;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.Tracer;

import java.io.File;

public class ActionHelper {
    private static final String TAG = "ActionHelper";
    private Context mContext;
    private LocalImage mLocalImage;
    private static final int DIALOG_DELETE = 0;
    private static final int DIALOG_SET_AS_WALLPAPER = 1;
    DialogTool dialogWallpaper, dialogDelete;
    /**
     * The worker thread sleeps this long after deleting, which delays both the result and the
     * dialog's dismissal.
     */
    private static final long DIALOG_SLEEP_WAIT = 200;//0.2s
    ActionHeplerListener mActionListener;

    public interface ActionHeplerListener {
        public void onDeleted();
    }

    public ActionHelper(Context context) {
        mContext = context;
    }

    /**
     * params[0] selects the command; "cmd.set.as.wallpaper" also needs the image path in
     * params[1].
     */
    protected class GallerySyncTask extends AsyncTask<String, Void, CommandData> {
        @Override
        protected CommandData doInBackground(String... params) {
            CommandData command = null;
            String cmd = params[0];
            if ("cmd.delete".equals(cmd)) {
                command = doDelete();
            } else if ("cmd.set.as.wallpaper".equals(cmd)) {
                command = doAsWallPapger(params[1]);
            }
            return command;
        }

        @Override
        protected void onPostExecute(CommandData result) {
            // getObj() holds a Boolean for both commands, and the casts here and in
            // updateWallPaperSetted rely on that.
            if ("cmd.delete".equals(result.getCmd())) {
                boolean success = (Boolean) result.getObj();
                refreshOnDeleted(success);
            } else if ("cmd.set.as.wallpaper".equals(result.getCmd())) {
                updateWallPaperSetted(result.getObj());
            }
        }
    }

    private CommandData doDelete() {
        CommandData command = new CommandData();
        command.setCmd("cmd.delete");
        try {
            // Success means delete() returned a positive value; any exception, including an
            // interrupted sleep, records failure instead.
            command.setObj(mLocalImage.delete() > 0);

            Thread.sleep(DIALOG_SLEEP_WAIT);

        } catch (Exception e) {
            Log.w(TAG, "delete fail,", e);
            command.setObj(false);
        }
        // Runs whether or not the deletion succeeded: asks the media scanner to rescan the parent
        // directory and removes the path's MediaStore row. Example: "/sdcard/pics/a.jpg" rescans
        // "/sdcard/pics". A path without a slash makes substring throw, which silently skips both
        // steps.
        try {
            ToolKit.scanPhotos(
                    mLocalImage.getFilePath().substring(
                            0,
                            mLocalImage.getFilePath().lastIndexOf("/")),
                    mContext);
            ToolKit.deleteFromGallery(mLocalImage.getFilePath(), mContext);
        } catch (Exception e) {
            // ignore exception
        }

        return command;
    }

    private CommandData doAsWallPapger(String _path) {
        ContentValues values = new ContentValues();
        values.put("path", _path);
        // Records the path as a user action before the wallpaper is set.
        Tracer.userAction("setWallPaper", values);
        CommandData command = new CommandData();
        command.setCmd("cmd.set.as.wallpaper");
        boolean setSuccess = false;
        try {
            // The Boolean from BitmapUtils becomes the command result; an exception records false.
            setSuccess = BitmapUtils.setWallpaper(mContext, _path);
            command.setObj(setSuccess);
        } catch (Exception e) {
            Log.e("ActionHelper", "exception happend！", e);
            command.setObj(false);
        }
        return command;
    }

    /**
     * The first request for a dialog only creates it through DialogTool.createDialog; later
     * requests show the stored instance again.
     */
    private void showDialogTool(int dialog) {
        if (DIALOG_SET_AS_WALLPAPER == dialog) {
            if (dialogWallpaper == null) {
                dialogWallpaper = DialogTool.createDialog(mContext, DialogTool.SAVE_WALLPAPER);
            } else {
                dialogWallpaper.show();
            }
        } else if (DIALOG_DELETE == dialog) {
            if (dialogDelete == null) {
                dialogDelete = DialogTool.createDialog(mContext,
                        mContext.getString(R.string.str_delete_inprogress));
            } else {
                dialogDelete.show();
            }
        }
    }

    private void updateWallPaperSetted(Object obj) {
        boolean setWallPaperSuccess = (Boolean) obj;
        // Only a failure is reported to the user; the wallpaper dialog is closed either way.
        if (!setWallPaperSuccess) {
            Toast.makeText(mContext, R.string.str_set_wallpaper_fail, Toast.LENGTH_LONG).show();
        }
        dialogWallpaper.cancel();
    }

    public void delete(LocalImage localImage, boolean forceShowProgress) {
        mLocalImage  = localImage;
        // Without forceShowProgress no delete dialog is shown here; refreshOnDeleted closes a
        // dialog only if one is showing.
        if (forceShowProgress) {
            showDialogTool(DIALOG_DELETE);
        }
        new GallerySyncTask().execute("cmd.delete");
    }

    /**
     * Shows a toast for the outcome and notifies the listener whether or not the deletion
     * succeeded.
     */
    public void refreshOnDeleted(boolean success) {
        if (success) {
            Toast.makeText(mContext, R.string.str_delete_result_successs, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.str_delete_result_fail, Toast.LENGTH_SHORT).show();
        }

        if (dialogDelete != null && dialogDelete.isShowing()) {
            dialogDelete.cancel();
        }

        if (mActionListener != null) {
            mActionListener.onDeleted();
        }
    }

    public void setActionListener(ActionHeplerListener listener){
        mActionListener = listener;
    }

    public void setAsWallpaper(String imagePath) {
        showDialogTool(DIALOG_SET_AS_WALLPAPER);
        new GallerySyncTask().execute(
                "cmd.set.as.wallpaper",
                imagePath);
    }

    /**
     * Does nothing when the file is missing; otherwise it sends the file URI with the given MIME
     * type through a system chooser.
     */
    public void share(String path, String contentType) {
        // prepare file that share.
        File file = new File(path);
        if (file.exists()) {
            String shareDialogTitle = mContext.getString(R.string.share_title);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(contentType);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT,
                    mContext.getString(R.string.str_photo_share_hint));
            mContext.startActivity(Intent.createChooser(intent, shareDialogTitle));
        }
    }
}
