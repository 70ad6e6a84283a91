/*
 * Shows the game strategy articles for one app as a list tab on the app detail screen. initForLoad
 * runs the "init" command. processData fetches the strategies for mPackageName into mStrategyList,
 * and updateUiAfterLoad either binds that list to an AppDetailStrategyAdapter or shows an empty
 * hint or an error page with a retry. A tap on a row reads the AppGameStrategy stored as that
 * row's tag and opens its URL. Depending on the URL, it goes either to an intent that views the
 * URI or to the app's web activity.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.ams.AppGameStrategyRequest;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.AppDetailStrategyAdapter;
import com.lenovo.leos.appstore.datacenter.db.entity.AppGameStrategy;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeApp;

import java.util.List;

public class AppDetailStrategyView extends AppDetailAbstractTabView implements View.OnClickListener, AdapterView.OnItemClickListener{
    
    private View mRootView;
    private ListView mListView;

    protected String mPackageName = null;
    View mPageLoading;
    TextView mLoadingText;
    View mErrorRefresh;
    /**
     * Filled by processData on a successful "init" and read by updateUiAfterLoad; null until the
     * first successful fetch.
     */
    protected List<AppGameStrategy> mStrategyList = null;
    private AppDetailStrategyAdapter adapter = null;

    private Button mRefreshButton;
    protected Context mContext;
    
    boolean loaded = false;
    
    /**
     * Passed as the "updateTitle" extra, so the page opened from a row is titled with the strategy
     * tab name.
     */
    public String getTitle() {
		return mContext.getResources().getString(R.string.app_detail_title_strategy);
    }
    
    public AppDetailStrategyView(Context context) {
        super(context);
        mContext = context;
        initUi(context);
    }

    public AppDetailStrategyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUi(context);
    }

    public AppDetailStrategyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUi(context);
    }

    /**
     * Needs mRootView to be inflated already, which is why initUi calls it last.
     */
    private void initViews() {
        mErrorRefresh = mRootView.findViewById(R.id.refresh_page);
        mRefreshButton = (Button) mErrorRefresh.findViewById(R.id.guess);
        mRefreshButton.setOnClickListener(this);
        mPageLoading = mRootView.findViewById(R.id.page_loading);
        mLoadingText = (TextView) mRootView.findViewById(R.id.loading_text);
		mLoadingText.setText(R.string.loading);
    }
    
    
    @Override
    public void initForLoad() {
        // Returns early only when loaded is true. Nothing in this class sets the flag, so each
        // call runs "init" again.
        if(loaded) {
            return;
        }
        runCommand("init");
    }

    public void initUi(Context context) {
        // "layout_inflater" is the string behind Context.LAYOUT_INFLATER_SERVICE.
        final LayoutInflater flater = (LayoutInflater) context.getSystemService("layout_inflater");
        Resources resources = context.getResources();
        
        mRootView = flater.inflate(R.layout.xiao_bian_list, this, true);
        mRootView.setBackgroundColor(resources.getColor(R.color.main_category_bg_color));
        mListView = (ListView) mRootView.findViewById(R.id.xiaobianlist);
        
        // A 1-pixel transparent header and footer (width -1 means MATCH_PARENT) add a
        // divider-height gap above the first row and below the last.
        View header = new View(context);
        header.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
        header.setBackgroundColor(resources.getColor(android.R.color.transparent));
        mListView.addHeaderView(header);
        
        View footer = new View(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
        footer.setBackgroundColor(resources.getColor(android.R.color.transparent));
        mListView.addFooterView(footer);
        
        int paddingLeft = resources.getDimensionPixelSize(R.dimen.localmanage_update_top_paddingLeft);
        mListView.setPadding(paddingLeft, 0, paddingLeft, 0);
        // With the divider drawable removed but a divider height set, rows are separated by blank
        // space equal to the item margin instead of a drawn line.
        mListView.setDivider(null);
        mListView.setDividerHeight(resources.getDimensionPixelSize(R.dimen.app_detail_strategy_item_margin));
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(0);
        // Child views of a row cannot take focus, so the row itself gets the tap and onItemClick
        // fires.
        mListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        mListView.setBackgroundDrawable(null);
        mListView.setClickable(false);
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent selector means rows show no press highlight.
        mListView.setSelector(drawable);
        mListView.setOnItemClickListener(this);

        initViews();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(view);
    }
    
    public void onItemClicked(View view) {
        // The row's tag under R.id.strategy_time must be an AppGameStrategy; rows without such a
        // tag are ignored.
        Object obj = view.getTag(R.id.strategy_time);
        if(obj != null) {
            AppGameStrategy item = (AppGameStrategy) obj;
            String url = item.getUrl();
            if(url.contains("magicplus://ptn")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.putExtra("updateTitle", getTitle());
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, LeApp.getLeWebActionActivityClass());
                intent.putExtra("Url", url);
                intent.putExtra("updateTitle", getTitle());
                intent.putExtra("checklpsust", true);
                intent.putExtra("web.uri.key", url);
                mContext.startActivity(intent);
                
            }
        }
    }

    @Override
    protected boolean processData(String command) {
        if("init".equals(command)) {
            CategoryDataProvidor5 dp = new CategoryDataProvidor5();
            
            AppGameStrategyRequest.AppGameStrategyResponse response = dp.getAppGameStrategy(mContext, mPackageName);
            // On failure mStrategyList keeps its earlier contents and false is returned.
            if(!response.isSuccess())
            	return false;
            
            mStrategyList = response.getStrategyList();
        }
        return true;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    protected void updateUiAfterLoad(String command, boolean updateSuccess) {
        if (updateSuccess) {
            // A null list and an empty list both lead to the empty-content hint.
            if (mStrategyList != null && mStrategyList.size() > 0) {
                // A new adapter is built on every successful load, replacing any previous one.
                adapter = new AppDetailStrategyAdapter(mContext, mStrategyList);
                mListView.setAdapter(adapter);
                mListView.setVisibility(View.VISIBLE);
                mErrorRefresh.setVisibility(View.GONE);
                mPageLoading.setVisibility(View.GONE);
            } else {
                mErrorRefresh.setVisibility(View.VISIBLE);
                // Empty data hides the retry button, since retrying would return the same nothing.
                mErrorRefresh.findViewById(R.id.guess).setVisibility(View.GONE);
                View v = mErrorRefresh.findViewById(R.id.hint);
                if(v != null && (v instanceof TextView))
                    ((TextView) v).setText(R.string.app_detail_tab_empty_content);
                mPageLoading.setVisibility(View.GONE);
            }
        } else {
            mPageLoading.setVisibility(View.GONE);
            mErrorRefresh.setVisibility(View.VISIBLE);
            // Replaces the empty listener set in initViews. A click hides the error page, shows
            // loading and runs "init" again.
            mErrorRefresh.findViewById(R.id.guess).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    mErrorRefresh.setVisibility(View.GONE);
                    mPageLoading.setVisibility(View.VISIBLE);
                    runCommand("init");
                }
            });
        }
    }
}
