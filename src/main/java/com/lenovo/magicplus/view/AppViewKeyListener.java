/*
 * Starts an AppView search from a text field when Enter is pressed, using the field's current text
 * as the query.
 */
package com.lenovo.magicplus.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.magicplus.util.Logger;

class AppViewKeyListener
    implements android.view.View.OnKeyListener
{
    final AppView appView;

    AppViewKeyListener(AppView appView)
    {
        this.appView = appView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        // Enter is consumed on both key down and key up, but the search runs only on ACTION_DOWN,
        // so one press gives one search. Other keys return false and keep their default handling.
        if(keyCode == KeyEvent.KEYCODE_ENTER)
        {
            consumed = true;
            if(view instanceof TextView && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                Logger.debug("AppView", "onKey " + ((TextView)view).getText());
                appView.startSearch(((TextView)view).getText().toString());
            }
        }
        return consumed;
    }
}
