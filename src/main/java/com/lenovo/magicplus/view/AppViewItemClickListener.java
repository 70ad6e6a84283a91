/*
 * Runs a search in the owning AppView with the text of a clicked list item, and ignores items
 * whose view is not a TextView.
 */
package com.lenovo.magicplus.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lenovo.magicplus.util.Logger;

class AppViewItemClickListener implements AdapterView.OnItemClickListener {
    final AppView appView;

    AppViewItemClickListener(AppView appView) {
        this.appView = appView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows that are not TextViews carry no query text, so clicking them does nothing.
        if(view instanceof TextView)
        {
            Logger.debug("AppView", "onItemClick " + ((TextView)view).getText());
            appView.startSearch(((TextView)view).getText().toString());
        }
    }
}
