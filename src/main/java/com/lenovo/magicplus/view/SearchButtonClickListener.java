/*
 * Starts an AppView search with the current text of AppView.searchInput when the search button is
 * clicked, logging the query first.
 */
package com.lenovo.magicplus.view;

import android.view.View;

import com.lenovo.magicplus.util.Logger;

class SearchButtonClickListener
    implements android.view.View.OnClickListener
{
    final AppView appView;

    SearchButtonClickListener(AppView appView)
    {
        this.appView = appView;
    }

    @Override
    public void onClick(View view)
    {
        Logger.debug("AppView", "mSearchBtn " + appView.searchInput.getText().toString());
        appView.startSearch(appView.searchInput.getText().toString());
    }
}
