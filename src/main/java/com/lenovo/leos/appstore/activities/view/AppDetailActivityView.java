/*
 * Tab view that lists activity entries for one app. On the "init" command, processData fetches
 * them through CategoryDataProvidor5.getAppGameActivity for the inherited mPackageName and stores
 * the list in the inherited mStrategyList. Item clicks are forwarded to the inherited
 * onItemClicked handler.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.leos.ams.AppGameStrategyRequest;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;

public class AppDetailActivityView extends AppDetailStrategyView {

    public AppDetailActivityView(Context context) {
        super(context);
    }

    public AppDetailActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDetailActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Only the clicked view is passed on; position and id are ignored.
        onItemClicked(view);
    }

    public String getTitle(){
        return mContext.getResources().getString(R.string.app_detail_title_activity);
    }

    @Override
    protected boolean processData(String cmd) {
        // Any command other than "init" reports success without loading anything.
        if ("init".equals(cmd)) {
            CategoryDataProvidor5 dp = new CategoryDataProvidor5();
            AppGameStrategyRequest.AppGameStrategyResponse response = dp.getAppGameActivity(mContext, this.mPackageName);
            // On failure mStrategyList keeps its previous contents and the base task receives
            // false.
            if (!response.isSuccess()) {
                return false;
            }
            this.mStrategyList = response.getStrategyList();
        }
        return true;
    }
}
