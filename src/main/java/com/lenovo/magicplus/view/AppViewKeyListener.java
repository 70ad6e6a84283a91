package com.lenovo.magicplus.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.magicplus.util.Logger;

class AppViewKeyListener
    implements android.view.View.OnKeyListener
{
    final AppView appView;

    AppViewKeyListener(AppView appview)
    {
        appView = appview;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent)
    {
        // Enter is consumed even when the view is not a TextView; every other key passes through.
        boolean flag = false;
        if(i == KeyEvent.KEYCODE_ENTER)
        {
            flag = true;
            if(view instanceof TextView && keyevent.getAction() == KeyEvent.ACTION_DOWN)
            {
                Logger.debug("AppView", "onKey " + ((TextView)view).getText());
                appView.startSearch(((TextView)view).getText().toString());
            }
        }
        return flag;
    }
}
