/*
 * Installs the APK at AppView.downloadPath by running pm install -r through ShellCommand, then
 * cleans up according to the command's output. DownloadCompleteReceiver posts it to a background
 * handler, so its UI changes go through appButton.post.
 */
package com.lenovo.magicplus.view;

import android.widget.Toast;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.shell.ShellCommand;
import com.lenovo.magicplus.util.AppUtil2;

import java.io.File;

class InstallApkRunnable implements Runnable {
    final AppView appView;

    InstallApkRunnable(AppView appView) {
        this.appView = appView;
    }

    @Override
    public void run()
    {
        ShellCommand shellCommand = ShellCommand.getInstance(appView.context);
        String output = shellCommand.execAndGetOutput("pm install -r " + quoteArgument(appView.downloadPath));
        File file = new File(appView.downloadPath);
        // Output containing Success deletes the APK. Output containing Failure deletes it and
        // restores the download button. Any other output opens the file through
        // AppUtil2.openLocalFile instead.
        if(output.contains("Success"))
        {
            file.delete();
        } else
        {
            if(output.contains("Failure"))
            {
                if(file.exists())
                {
                    file.delete();
                }
                appView.appButton.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        appView.appButton.setEnabled(true);
                        appView.appButton.setText(R.string.download_appstore);
                        Toast.makeText(appView.context, R.string.download_app_fail_toast, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
            AppUtil2.openLocalFile(appView.context, appView.downloadPath);
        }
    }

    /**
     * Wraps s in single quotes for the shell and rewrites each quote inside it, so a'b becomes
     * 'a'\''b'.
     */
    private static String quoteArgument(String s)
    {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
