/*
 * Shows an app category's subcategories as a four-column grid, fetched once per category.
 * setIntent gives the category id and the referer; initForLoad starts a LoadContentTask only after
 * setIntent received a non-null intent, and only once. The task builds a TypeListAdapterNew when
 * the fetched list is non-empty. updateUiAfterLoad then checks whether that adapter exists to
 * decide between the grid and an error page. The error page's refresh button starts a new task.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.adapter.TypeListAdapterNew;
import com.lenovo.leos.appstore.common.activities.interfaces.IViewLazyLoad;
import com.lenovo.leos.appstore.datacenter.db.entity.AppType5;
import com.lenovo.leos.appstore.datacenter.provider.CategoryDataProvidor5;
import com.lenovo.leos.appstore.utils.LeAsyncTask;

import java.util.List;

public class CategoryView extends RelativeLayout implements View.OnClickListener, IViewLazyLoad {
    private String requestID;
    private TypeListAdapterNew adapter;
    private Context mContext;
    private ViewGroup container;
    private View loadingPage, errorRefresh;
    /**
     * Keeps initForLoad from starting a second load once one has begun.
     */
    private volatile boolean isInited = false;
    /**
     * Set only by setIntent; until then initForLoad loads nothing, so setIntent must come first.
     */
    private volatile boolean intentNotNull = false;
    /**
     * Default referer without a category code; setIntent replaces it.
     */
    private String referer = "magicplus://ptn/apptypelist.do";
    private Button refreshButton;

    public CategoryView(Context context) {
        super(context);
        init(context);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	private void init(Context context) {
		this.mContext = context;
		// container is set by initUI, so this check keeps the layout from being inflated twice.
		if(container==null) {
			initUI();
		}
	}

	private void initUI() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setBackgroundResource(R.color.white);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_category_new, this, true);

		container = (ViewGroup) findViewById(R.id.category_container);
		errorRefresh = findViewById(R.id.refresh_page);
		refreshButton = (Button) errorRefresh.findViewById(R.id.guess);
		refreshButton.setOnClickListener(this);
		loadingPage = findViewById(R.id.page_loading);
		loadingPage.setVisibility(View.VISIBLE);
	}
	
    @Override
    public void destroy() {
        
    }

    @Override
    public void initForLoad() {
    	if(container==null){
    		initUI();
    	}
    	
        // Both flags are needed: no intent means no requestID to query, and isInited stops a
        // repeat fetch.
        if(intentNotNull && !isInited) {
            new LoadContentTask(mContext).execute("");
            isInited = true;
        }
        
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == refreshButton.getId()) {
            // The button is disabled while a fetch runs and is enabled again only if the fetch
            // leaves no adapter.
            refreshButton.setEnabled(false);
            new LoadContentTask(mContext).execute("");
            return;
        }
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void resume() {
        
    }

   
    public void setIntent(Intent intent) {
        if(intent != null) {          
            requestID = intent.getStringExtra("requestID");
            // If the extra is missing, requestID is null and string concatenation appends the text
            // "null".
            referer = "magicplus://ptn/apptypelist.do?code="+requestID;
            intentNotNull = true;
        }
    }

    protected class LoadContentTask extends LeAsyncTask<String, Void, Boolean> {
        private Context context;
        public LoadContentTask(Context context) {
            this.context = context;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            boolean success;
            try {
                CategoryDataProvidor5 provider = new CategoryDataProvidor5();
                // An exception from the fetch, or from building the adapter, makes the task return
                // false.
                List<AppType5> typelist = provider.getAppTypeFromHttp(context, requestID).getItemList();
                // An empty or null list leaves adapter unchanged but still counts as success. The
                // UI decides by whether adapter is null, not by this result.
                if (typelist != null && !typelist.isEmpty()) {
                    adapter = new TypeListAdapterNew(context, typelist);
                    adapter.setRefer(referer);
                }
                success = true;
            } catch (Exception e) {
                success = false;
            } 
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	// Exceptions thrown while updating the views are swallowed, so a failed update leaves
        	// the screen as it was.
        	try {
				updateUiAfterLoad();
			} catch (Exception e) {
			}
            super.onPostExecute(result);
        }

    }

    public void updateUiAfterLoad() {
        // Each call with an adapter adds a new grid to container rather than replacing an earlier
        // one.
        if( adapter != null ){
        	FourGridView typeGrids = new FourGridView(mContext, R.dimen.category_item_height);
        	typeGrids.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        	// Light grey background behind the grid cells.
        	typeGrids.setBackgroundColor(Color.parseColor("#f5f5f5"));
        	typeGrids.setAdapter(adapter);
            container.addView(typeGrids);
            container.setVisibility(View.VISIBLE);
            errorRefresh.setVisibility(View.GONE);
            loadingPage.setVisibility(View.GONE);
        } else {
            errorRefresh.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
            loadingPage.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
    }

    public void updateView() {
        if(adapter != null )
            adapter.notifyDataSetChanged();
    }

}
