/*
 * Shows the gift bags offered for one app as a tab of the app detail screen. initForLoad starts
 * the single "querygamecard" command through the inherited runCommand. processData fetches the
 * gift bags for mPackageName and stores the reply in mGiftBagApp. updateUiAfterLoad reads that
 * field to pick one of three states: the gift bag panel, an empty-content hint, or an error page
 * with a retry. setPackageName has to be called before loading, because the query is built from
 * that value.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.leos.ams.GiftBagForAppRequest;
import com.lenovo.leos.ams.GiftBagListRequest;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;

import java.util.List;

public class AppDetailGiftBagView extends AppDetailAbstractTabView implements View.OnClickListener {
    /**
     * The one command this view knows; runCommand, processData and the retry listener must all use
     * this same string, or processData loads nothing and still returns true.
     */
    private final String CMD_QUERY_GAMECARD = "querygamecard";
    
    private GiftBagPannelView mGiftBagPannelView;
    View mPageLoading;
    TextView mLoadingText;
    View mErrorRefresh;
    private Button mRefreshButton;
    private Context mContext;

    private String mPackageName = null;
    private View mRootView;
    
    /**
     * Set after the first initForLoad, so showing the tab again does not repeat the query.
     */
    private boolean loaded = false;

    private GiftBagListRequest.GiftBagApp mGiftBagApp;
    
    public AppDetailGiftBagView(Context context) {
        super(context);
        mContext = context;
        initUi(context);
    }

    public AppDetailGiftBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUi(context);
    }

    public AppDetailGiftBagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUi(context);
    }

    @Override
    public void initForLoad() {
        if(loaded) 
            return;
        runCommand(CMD_QUERY_GAMECARD);
        loaded = true;
    }

    public void initUi(Context context) {
    	// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. The layout is
    	// inflated into this view, so the lookups below search the tab's own subtree.
    	LayoutInflater flater = (LayoutInflater) context.getSystemService("layout_inflater");
        mRootView = flater.inflate(R.layout.app_detail_giftbag_tab, this, true);
        mGiftBagPannelView = (GiftBagPannelView) mRootView.findViewById(R.id.gift_bag_pannel);
        mGiftBagPannelView.setBackgroundResource(R.drawable.main_category_bg);
        
        mErrorRefresh = mRootView.findViewById(R.id.refresh_page);
        mRefreshButton = (Button) mErrorRefresh.findViewById(R.id.guess);
        // The listener set here has an empty onClick; the retry button does nothing until the
        // failure branch of updateUiAfterLoad replaces the listener.
        mRefreshButton.setOnClickListener(this);
        mPageLoading = mRootView.findViewById(R.id.page_loading);
        mLoadingText = (TextView) mRootView.findViewById(R.id.loading_text);
		mLoadingText.setText(R.string.loading);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected boolean processData(String command) {
        if(CMD_QUERY_GAMECARD.equals(command)) {
            CategoryDataProvidor5 cdp = new CategoryDataProvidor5();
            
            // With mPackageName still null, the request carries no package.
            GiftBagForAppRequest.GiftBagForAppResponse response = cdp.getGiftBagForApp(mContext, mPackageName);
            
            // On failure mGiftBagApp keeps its previous value and false is returned; only a
            // successful reply overwrites it.
            if(!response.isSuccess())
            	return false;
            mGiftBagApp = response.getGiftBagApp();
        }
        
        return true;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    protected void updateUiAfterLoad(String command, boolean updateSuccess) {
        if (updateSuccess) {
        	// mGiftBagApp here is whatever processData stored for this command.
        	List<GiftBagListRequest.GiftBagItem> giftBags = mGiftBagApp.getGiftBags();
            
            if (giftBags != null && giftBags.size() > 0) {
                // Passes the server's current time and the obtain time along with the list, so the
                // panel works from the server clock rather than the device clock.
                mGiftBagPannelView.setGiftBags(giftBags, mPackageName, mGiftBagApp.getSysCurTime(), mGiftBagApp.getObatinTime());

                mGiftBagPannelView.setVisibility(View.VISIBLE);
                mPageLoading.setVisibility(View.GONE);
            } else {
                mErrorRefresh.setVisibility(View.VISIBLE);
                // When the list is empty there is nothing to retry, so the retry button is hidden
                // and only the hint is shown.
                mErrorRefresh.findViewById(R.id.guess).setVisibility(View.GONE);
                View v = mErrorRefresh.findViewById(R.id.hint);
                // The hint text is changed only when the view found is a TextView; any other view
                // type is left as it is.
                if(v != null && (v instanceof TextView))
                    ((TextView) v).setText(R.string.app_detail_tab_empty_content);
                mPageLoading.setVisibility(View.GONE);
            }
        } else {
            mErrorRefresh.setVisibility(View.VISIBLE);
            mPageLoading.setVisibility(View.GONE);
            // A fresh listener is set on every failure. A click hides the error page, shows the
            // loading view and runs the same query again.
            mErrorRefresh.findViewById(R.id.guess).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    mErrorRefresh.setVisibility(View.GONE);
                    mPageLoading.setVisibility(View.VISIBLE);
                    runCommand(CMD_QUERY_GAMECARD);
                }
            });
        }
    }
}
