/*
 * Dialog-style activity that hosts the history screen: onCreate inflates the layout, sets the
 * title, gives the right title button a background and empty text, marks the embedded
 * HistoryFragment as clearing and queues a storage info task. clearEnabled gates the clear
 * confirmation dialog, and static accessors let holders of the activity read and change it.
 */
package com.lenovo.anyshare.history;

import android.os.Bundle;
import android.widget.Button;

import com.lenovo.anyshare.BaseDialogActivity;
import com.lenovo.anyshare.StorageInfoTask;
import com.lenovo.anyshare.ClearHistoryTask;
import com.lenovo.anyshare.AccountProfile;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.BaseDialogFragment;
import com.lenovo.anyshare.Logger;
import com.lenovo.anyshare.TaskExecutor;

/**
 * 历史记录界面
 */
public class HistoryActivity extends BaseDialogActivity
{

    /**
     * Starts true; while false, showClearDialog does nothing.
     */
    private boolean clearEnabled = true;

    /**
     * getClearButton and getClearButtonView both return the same right title button.
     */
    public static Button getClearButton(HistoryActivity activity)
    {
        return activity.getRightButton();
    }

    public static boolean setClearEnabled(HistoryActivity activity, boolean enabled)
    {
        activity.clearEnabled = enabled;
        return activity.clearEnabled;
    }

    public static AccountProfile getService(HistoryActivity activity)
    {
        return activity.service;
    }

    public static boolean isClearEnabled(HistoryActivity activity)
    {
        return activity.clearEnabled;
    }

    public static Button getClearButtonView(HistoryActivity activity)
    {
        return activity.getRightButton();
    }

    @Override
    public void onDataChanged()
    {
    }

    @Override
    protected void showClearDialog()
    {
        if (clearEnabled)
        {
            // The dialog message is the resolved title string stored under the key msg, and the
            // dialog is shown under the tag clearhistory.
            Bundle arg = new Bundle();
            arg.putString("msg", getString(ResourceHelper.getIdentifier(this, "string",
                    "anyshare_clear_history_dialog_title")));
            BaseDialogFragment clearHistoryTask = new ClearHistoryTask(this);
            clearHistoryTask.setArguments(arg);
            clearHistoryTask.show(getSupportFragmentManager(), "clearhistory");
        }
    }

    @Override
    protected void closeHistory()
    {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.verbose("UI.HistoryActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout",
                "apexpress_activity_history"));

        setTitleText(ResourceHelper.getIdentifier(this, "string", "anyshare_history_title_text"));

        getRightButton().setBackgroundResource(ResourceHelper.getIdentifier(this,
                "drawable", "anyshare_common_button_clear_history_bg"));

        getRightButton().setText("");

        HistoryFragment fragment;
        // The cast expects the layout to provide a HistoryFragment under this id; if the lookup
        // returns null, setClearing throws.
        fragment = (HistoryFragment) getSupportFragmentManager()
                .findFragmentById(
                        ResourceHelper.getIdentifier(this, "id",
                                "historyfragment"));
        fragment.setClearing(true);

        // Queued after the view setup above, with 100 as the second argument.
        TaskExecutor.execute(new StorageInfoTask(this), 100L);

    }
}
