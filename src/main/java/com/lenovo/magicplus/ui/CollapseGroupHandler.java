/*
 * On message code 1, reloads the file activity's file list and then collapses every group of its
 * expandable list, one index at a time up to the adapter's group count.
 */
package com.lenovo.magicplus.ui;

import android.os.Handler;
import android.os.Message;

class CollapseGroupHandler extends Handler
{
    final FileActivity activity;
    
    CollapseGroupHandler(FileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 1:
                activity.loadFiles(activity.context);
                for (int i = 0; i < activity.adapter.getGroupCount(); i++)
                {
                    activity.listView.collapseGroup(i);
                }
                break;
        }

    }
}
